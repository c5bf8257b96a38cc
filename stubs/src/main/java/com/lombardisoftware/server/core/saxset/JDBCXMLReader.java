// Stand-in for the host process server's JDBC XML reader; the host itself is not rebuilt.
package com.lombardisoftware.server.core.saxset;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Reads the rows of a JDBCInputSource's result set as
 * &lt;resultSet&gt;&lt;record&gt;&lt;LABEL&gt;value&lt;/LABEL&gt;...&lt;/record&gt;...&lt;/resultSet&gt;.
 */
public class JDBCXMLReader extends XMLFilterImpl
{
    public void parse(InputSource input) throws SAXException, IOException
    {
        try
        {
            ResultSet rows = ((JDBCInputSource) input).getResultSet();
            ResultSetMetaData meta = rows.getMetaData();
            startDocument();
            startElement("resultSet");
            while (rows.next())
            {
                startElement("record");
                for (int i = 1; i <= meta.getColumnCount(); i++)
                {
                    startElement(meta.getColumnLabel(i));
                    String value = rows.getString(i);
                    if (value != null)
                        characters(value.toCharArray(), 0, value.length());
                    endElement("", meta.getColumnLabel(i), meta.getColumnLabel(i));
                }
                endElement("", "record", "record");
            }
            endElement("", "resultSet", "resultSet");
            endDocument();
        }
        catch (SQLException e)
        {
            throw new SAXException(e);
        }
    }

    private void startElement(String name) throws SAXException
    {
        startElement("", name, name, new AttributesImpl());
    }
}
