package alrano;

import com.ibm.bpm.logging.LoggerHelper;
import com.lombardisoftware.core.AlraNoException;
import com.lombardisoftware.logger.WLELoggerConstants;
import com.lombardisoftware.server.core.saxset.JDBCInputSource;
import com.lombardisoftware.server.core.saxset.JDBCXMLReader;

import java.io.IOException;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Runs one query against a JNDI data source and returns its rows rendered through an XSL template.
 */
public class TransformedQueries {
    private final static Logger logger = Logger.getLogger(TransformedQueries.class.getName(), "WLEPIIMessages");
    private static final String CLASS_NAME = TransformedQueries.class.getName();

    static {
        LoggerHelper.addLoggerToGroup(logger, WLELoggerConstants.WLE_LOGGER);
    }

    /**
     * transformResultsToString()
	 * Given a query, this function runs the query & transforms the 
	 * results via the specified XSL transform template. 
     * 
     * @param script - A query, preferably a SELECT statement, 
     * to use to get records from the database. If your statement is 
     * not a query, it will error.
     * 
     * @param dataSource - The JNDI name used to access the database. 
     * 
     * @param xslTransformTemplate - Name of the XSL template to use.
     * 
     * @return the transformed result
     * @throws NamingException
     * @throws SQLException
     * @throws IOException
     * @throws AlraNoException 
     */
    public static String transformResultsToString(String script, String dataSource, String xslTransformTemplate) throws NamingException,  SQLException, IOException, AlraNoException {

    	Connection c=null;
    	Statement s = null;
    	ResultSet results = null;
    	StringWriter transformed = null;
        try {
    	    Context ctx = new InitialContext();
            DataSource ds = (DataSource) ctx.lookup(dataSource);
            ctx.close();
            c = ds.getConnection();
    		s=c.createStatement();
    		// execute returns true only when the first result is a ResultSet. Updates and other
    		// non-query statements take the exception branch.
    		boolean hasResults = s.execute(script);
    		if (hasResults)
    	    	results = s.getResultSet();
    		else
    			throw new AlraNoException("TransformedQueries.not_a_select_statement", new Object[] {});

            // Wire the JDBC result set to a SAX source.
            SAXSource source = new SAXSource(new JDBCXMLReader(), new JDBCInputSource(results));                
    		
            // Here, we're transforming the result set directly to its final form, with any field renaming, 
            // nesting to child elements, etc.
            
			transformed = new StringWriter();
    		// The transform reads rows straight from the open ResultSet, so it must finish before
    		// the finally block closes the result set, statement and connection.
    		StreamResult sr = new StreamResult(transformed);
			com.lombardisoftware.core.XSLTransformations.transform(source, new String[]{xslTransformTemplate}, sr);
 
    	} finally {
    		// Closes in reverse order of opening. Each one is null-checked because a failure can
    		// occur before it was assigned.
    		if (results!=null) results.close();
    		if (s!=null) s.close();
    		if (c!=null) c.close();
		}  
        
        // Return the transformed result.
		return transformed.toString();

    }
    
    
}
