// Stand-in for the host process server's JDBC input source; the host itself is not rebuilt.
package com.lombardisoftware.server.core.saxset;

import java.sql.ResultSet;

import org.xml.sax.InputSource;

public class JDBCInputSource extends InputSource
{
    private final ResultSet resultSet;

    public JDBCInputSource(ResultSet resultSet)
    {
        this.resultSet = resultSet;
    }

    public ResultSet getResultSet()
    {
        return resultSet;
    }
}
