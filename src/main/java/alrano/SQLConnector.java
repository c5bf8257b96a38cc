/*
 * Runs SQL through anonymous SQLExecutor subclasses, each built with a data source name and handed
 * a Connection in its execute(Connection) method. The Flat variants first pack their loose
 * arguments into a SQLStatement with statement(). Single statements and calls then go through
 * statementExecutor, lists go through multiple and its executeInTransaction, and file transfers go
 * through lobToFile and fileToLob. Inside, prepare builds and binds the JDBC statement, and run
 * executes it, copies OUT values back into the caller's SQLParameter objects and passes the raw
 * result to map, which shapes it by the return type. The class keeps no per-instance state; only
 * the logger is shared.
 */
package alrano;

import alrano.sql.SQLExecutor;

import com.ibm.bpm.logging.LoggerHelper;
import com.lombardisoftware.logger.WLELoggerConstants;
import com.lombardisoftware.server.core.saxset.JDBCInputSource;
import com.lombardisoftware.server.core.saxset.JDBCXMLReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;

import org.jdom.Element;
import org.jdom.transform.JDOMResult;

/**
 * Runs SQL statements, scripts and stored procedures against a JNDI data source. A statement is a
 * SQLStatement: sql, parameters (plain values, or SQLParameter objects with value, type and mode)
 * and maxRows. Results are mapped by the return type: SQLResult, XMLElement, or the name of a
 * complex type made once per row.
 */
public class SQLConnector
{
    /**
     * Messages are looked up in the WLEPIIMessages resource bundle, and the static block below
     * adds this logger to the host's logger group.
     */
    private final static Logger logger = Logger.getLogger(SQLConnector.class.getName(), "WLEPIIMessages");
    /**
     * Passed as the source class to logp, so FINE records name this class without stack
     * inspection.
     */
    private static final String CLASS_NAME = SQLConnector.class.getName();
    static { LoggerHelper.addLoggerToGroup(logger, WLELoggerConstants.WLE_LOGGER); }

    public String getDatabaseType(String dataSourceName) throws Exception
    {
        // Reads the product name from the connection's metadata; against the test data source this
        // is "HSQL Database Engine".
        return new SQLExecutor<String>(dataSourceName)
        {
            protected String execute(Connection connection) throws Exception
            {
                return connection.getMetaData().getDatabaseProductName();
            }
        }.execute();
    }

    /**
     * Not callable, so prepareStatement is used and OUT modes are neither registered nor read
     * back.
     */
    public Object execute(TWObject sqlStatement, String dataSourceName, String returnType) throws Exception
    {
        return statementExecutor(sqlStatement, dataSourceName, returnType, false).execute();
    }

    /**
     * Parameters and maxRows may be null: prepare then binds nothing and leaves the driver's row
     * limit untouched.
     */
    public Object executeFlat(String sql, TWList parameters, Integer maxRows, String dataSourceName, String returnType) throws Exception
    {
        return execute(statement(sql, parameters, maxRows), dataSourceName, returnType);
    }

    public TWList executeMultiple(TWList sqlStatements, String dataSourceName, String returnType) throws Exception
    {
        return multiple(sqlStatements, dataSourceName, returnType, false);
    }

    /**
     * All pieces run in one transaction through executeMultiple, and the returned list holds one
     * mapped result per non-blank piece, in script order.
     */
    public TWList executeScript(String script, String separator, String dataSourceName, String returnType) throws Exception
    {
        TWList sqlStatements = new TWList();
        // Pattern.quote makes the separator literal, so a separator such as "/" or "." is not read
        // as a regex; "a / b / " splits into "a ", " b " and " ".
        for (String sql : script.split(Pattern.quote(separator)))
        {
            // Blank pieces, such as the one after a trailing separator, are skipped so they don't
            // run as empty statements.
            if (sql.trim().length() > 0)
                sqlStatements.add(statement(sql.trim(), null, null));
        }
        return executeMultiple(sqlStatements, dataSourceName, returnType);
    }

    /**
     * Callable, so prepareCall is used, OUT and INOUT parameters are registered, and their values
     * are written back into the SQLParameter objects after execution.
     */
    public Object call(TWObject sqlStatement, String dataSourceName, String returnType) throws Exception
    {
        return statementExecutor(sqlStatement, dataSourceName, returnType, true).execute();
    }

    public Object callFlat(String sql, TWList parameters, Integer maxRows, String dataSourceName, String returnType) throws Exception
    {
        return call(statement(sql, parameters, maxRows), dataSourceName, returnType);
    }

    public TWList callMultiple(TWList sqlStatements, String dataSourceName, String returnType) throws Exception
    {
        return multiple(sqlStatements, dataSourceName, returnType, true);
    }

    public void blobToFile(TWObject sqlStatement, int blobOutputIndex, String outputFilePath, boolean append, String dataSourceName, boolean allowDirectoriesCreation) throws Exception
    {
        // A null encoding is what makes lobToFile read the column as bytes instead of characters.
        lobToFile(sqlStatement, blobOutputIndex, outputFilePath, null, append, dataSourceName, allowDirectoriesCreation);
    }

    public void blobToFileFlatAllowDirectoriesCreation(String sql, TWList parameters, Integer maxRows, int blobOutputIndex, String outputFilePath, boolean append, String dataSourceName, boolean allowDirectoriesCreation) throws Exception
    {
        // Passing true creates any missing parent folders of the output file before the query
        // runs.
        blobToFile(statement(sql, parameters, maxRows), blobOutputIndex, outputFilePath, append, dataSourceName, allowDirectoriesCreation);
    }

    public void blobToFileFlat(String sql, TWList parameters, Integer maxRows, int blobOutputIndex, String outputFilePath, boolean append, String dataSourceName) throws Exception
    {
        // With directory creation off, a missing parent folder makes FileOutputStream throw
        // FileNotFoundException after the query has run.
        blobToFileFlatAllowDirectoriesCreation(sql, parameters, maxRows, blobOutputIndex, outputFilePath, append, dataSourceName, false);
    }

    public int fileToBlob(TWObject sqlStatement, int blobParameterIndex, String inputFilePath, String dataSourceName) throws Exception
    {
        // The index is the placeholder that receives the file; prepare binds the statement's own
        // parameters first, so whatever they put at that index is replaced by the stream.
        return fileToLob(sqlStatement, blobParameterIndex, inputFilePath, null, dataSourceName);
    }

    public int fileToBlobFlat(String sql, TWList parameters, Integer maxRows, int blobParameterIndex, String inputFilePath, String dataSourceName) throws Exception
    {
        return fileToBlob(statement(sql, parameters, maxRows), blobParameterIndex, inputFilePath, dataSourceName);
    }

    public void clobToFile(TWObject sqlStatement, int clobOutputIndex, String outputFilePath, String characterEncoding, boolean append, String dataSourceName) throws Exception
    {
        // Unlike the blob variant, this one never creates folders.
        lobToFile(sqlStatement, clobOutputIndex, outputFilePath, characterEncoding, append, dataSourceName, false);
    }

    public void clobToFileFlat(String sql, TWList parameters, Integer maxRows, int clobOutputIndex, String outputFilePath, String characterEncoding, boolean append, String dataSourceName) throws Exception
    {
        clobToFile(statement(sql, parameters, maxRows), clobOutputIndex, outputFilePath, characterEncoding, append, dataSourceName);
    }

    public int fileToClob(TWObject sqlStatement, int clobParameterIndex, String inputFilePath, String characterEncoding, String dataSourceName) throws Exception
    {
        return fileToLob(sqlStatement, clobParameterIndex, inputFilePath, characterEncoding, dataSourceName);
    }

    public int fileToClobFlat(String sql, TWList parameters, Integer maxRows, int clobParameterIndex, String inputFilePath, String characterEncoding, String dataSourceName) throws Exception
    {
        return fileToClob(statement(sql, parameters, maxRows), clobParameterIndex, inputFilePath, characterEncoding, dataSourceName);
    }

    private static TWObject statement(String sql, TWList parameters, Integer maxRows)
    {
        // The parameters and maxRows keys are stored even when null, and prepare treats null as
        // "none".
        TWObject sqlStatement = new TWObject("SQLStatement");
        sqlStatement.put("sql", sql);
        sqlStatement.put("parameters", parameters);
        sqlStatement.put("maxRows", maxRows);
        return sqlStatement;
    }

    private static SQLExecutor<Object> statementExecutor(final TWObject sqlStatement, String dataSourceName, final String returnType, final boolean callable)
    {
        // The executor is returned unrun; the caller must call execute() on it, so each call gets
        // its own connection.
        return new SQLExecutor<Object>(dataSourceName)
        {
            protected Object execute(Connection connection) throws Exception
            {
                return run(connection, sqlStatement, returnType, callable);
            }
        };
    }

    /** Runs every statement in one transaction: when one fails, none of them stays. */
    private static TWList multiple(final TWList sqlStatements, String dataSourceName, final String returnType, final boolean callable) throws Exception
    {
        // Statements share the one connection and run in list order; each element is cast to
        // TWObject, so a plain value in the list fails with ClassCastException.
        return new SQLExecutor<TWList>(dataSourceName)
        {
            protected TWList execute(Connection connection) throws Exception
            {
                TWList results = new TWList();
                for (Object sqlStatement : sqlStatements)
                    results.add(run(connection, (TWObject) sqlStatement, returnType, callable));
                return results;
            }
        }.executeInTransaction();
    }

    /** Prepares the statement and binds its parameters; OUT and INOUT ones are registered on a call. */
    private static PreparedStatement prepare(Connection connection, TWObject sqlStatement, boolean callable) throws Exception
    {
        String sql = (String) sqlStatement.get("sql");
        if (logger.isLoggable(Level.FINE))
        {
            logger.logp(Level.FINE, CLASS_NAME, "prepare", "SQL: " + sql);
        }
        // Choosing prepareCall here is what makes the later casts to CallableStatement in this
        // method and in run valid.
        PreparedStatement statement = callable ? connection.prepareCall(sql) : connection.prepareStatement(sql);
        Integer maxRows = (Integer) sqlStatement.get("maxRows");
        // setMaxRows caps the rows the result set returns; in the tests maxRows 1 leaves only the
        // first of two matching rows.
        if (maxRows != null)
            statement.setMaxRows(maxRows);
        TWList parameters = (TWList) sqlStatement.get("parameters");
        // JDBC placeholders count from 1 while the list counts from 0, so placeholder i takes
        // element i-1.
        for (int i = 1; parameters != null && i <= parameters.size(); i++)
        {
            Object parameter = parameters.get(i - 1);
            // A plain value is bound with setObject and its SQL type is left to the driver.
            if (!(parameter instanceof TWObject))
            {
                statement.setObject(i, parameter);
                continue;
            }
            TWObject sqlParameter = (TWObject) parameter;
            String typeName = (String) sqlParameter.get("type");
            // The type name is read reflectively as a field of java.sql.Types, for example
            // "INTEGER" gives Types.INTEGER; an unknown name throws NoSuchFieldException, and no
            // name gives Types.OTHER, which is only used for registration.
            int type = typeName == null ? Types.OTHER : Types.class.getField(typeName).getInt(null);
            // Only mode "OUT" skips binding, so IN, INOUT and missing modes all send the value; a
            // reused OUT parameter still holding an earlier result is therefore not sent.
            if (!"OUT".equals(sqlParameter.get("mode")))
            {
                if (typeName == null)
                    statement.setObject(i, sqlParameter.get("value"));
                else
                    statement.setObject(i, sqlParameter.get("value"), type);
            }
            // Registration uses the same index as binding, so an INOUT parameter is both bound and
            // registered.
            if (callable && isOut(sqlParameter))
                ((CallableStatement) statement).registerOutParameter(i, type);
        }
        return statement;
    }

    private static Object run(Connection connection, TWObject sqlStatement, String returnType, boolean callable) throws Exception
    {
        PreparedStatement statement = prepare(connection, sqlStatement, callable);
        try
        {
            // execute() returns true when the first result is a result set; then -1 stands in for
            // the update count, otherwise rows is null and the real count is passed.
            Object result = statement.execute()
                ? map(statement.getResultSet(), -1, returnType)
                : map(null, statement.getUpdateCount(), returnType);
            TWList parameters = (TWList) sqlStatement.get("parameters");
            // OUT values are read only after execution and only for calls, and they overwrite
            // "value" in the caller's own SQLParameter object.
            for (int i = 1; callable && parameters != null && i <= parameters.size(); i++)
            {
                Object parameter = parameters.get(i - 1);
                if (isOut(parameter))
                    ((TWObject) parameter).put("value", ((CallableStatement) statement).getObject(i));
            }
            return result;
        }
        finally
        {
            // Closing the statement also closes its result set, which is safe because map has read
            // every row before returning.
            statement.close();
        }
    }

    /** An OUT or INOUT SQLParameter. */
    private static boolean isOut(Object parameter)
    {
        // String.valueOf turns a missing mode into "null", which is not OUT; "OUT" and "INOUT"
        // both end with "OUT" and qualify.
        return parameter instanceof TWObject && String.valueOf(((TWObject) parameter).get("mode")).endsWith("OUT");
    }

    /** Maps a result set, or an update count where rows is null, by the return type. */
    private static Object map(ResultSet rows, int updateCount, String returnType) throws Exception
    {
        // For XMLElement, an update count yields an empty resultSet element and the count itself
        // is dropped.
        if ("XMLElement".equals(returnType))
        {
            if (rows == null)
                return new Element("resultSet");
            JDOMResult result = new JDOMResult();
            // newTransformer() with no stylesheet is an identity transform, so the SAX events that
            // JDBCXMLReader produces from the rows are copied into the JDOM result unchanged.
            TransformerFactory.newInstance().newTransformer().transform(
                new SAXSource(new JDBCXMLReader(), new JDBCInputSource(rows)), result);
            // The root is detached so that it has no parent and can be returned on its own or
            // added to another document.
            return result.getDocument().detachRootElement();
        }
        TWList columns = new TWList();
        TWList values = new TWList();
        if (rows != null)
        {
            ResultSetMetaData meta = rows.getMetaData();
            // Column labels are used, so an AS alias becomes the column name and later the record
            // key.
            for (int i = 1; i <= meta.getColumnCount(); i++)
                columns.add(meta.getColumnLabel(i));
            while (rows.next())
            {
                TWList row = new TWList();
                // Each row becomes a TWList of values in column order, matching the order of
                // columns.
                for (int i = 1; i <= columns.size(); i++)
                    row.add(rows.getObject(i));
                values.add(row);
            }
        }
        // A query gives updateCount -1 with its columns and rows; an update gives empty columns
        // and rows with its count, for example 1.
        if ("SQLResult".equals(returnType))
        {
            TWObject result = new TWObject("SQLResult");
            result.put("columns", columns);
            result.put("rows", values);
            result.put("updateCount", updateCount);
            return result;
        }
        // Any other return type is used as the type name of one TWObject per row, keyed by column
        // label; duplicate labels keep the last column's value, and an update yields an empty
        // list.
        TWList records = new TWList();
        for (Object row : values)
        {
            TWObject record = new TWObject(returnType);
            for (int i = 0; i < columns.size(); i++)
                record.put((String) columns.get(i), ((TWList) row).get(i));
            records.add(record);
        }
        return records;
    }

    /** Streams the column at the index of the query's first row into the file; a character column when encoding is set. */
    private static void lobToFile(final TWObject sqlStatement, final int index, String outputFilePath, final String encoding, final boolean append, String dataSourceName, boolean allowDirectoriesCreation) throws Exception
    {
        // Making the path absolute ensures that a bare file name still has a parent folder for
        // mkdirs.
        final File file = new File(outputFilePath).getAbsoluteFile();
        if (allowDirectoriesCreation)
            file.getParentFile().mkdirs();
        new SQLExecutor<Object>(dataSourceName)
        {
            protected Object execute(Connection connection) throws Exception
            {
                // Prepared as a plain statement, so OUT parameters are neither registered nor
                // read.
                PreparedStatement statement = prepare(connection, sqlStatement, false);
                try
                {
                    ResultSet rows = statement.executeQuery();
                    // Only the first row is read; any further rows are ignored.
                    rows.next();
                    // The file is opened only after the query has succeeded, so a failing query
                    // leaves an existing file as it was; with append false it is truncated.
                    try (OutputStream out = new FileOutputStream(file, append))
                    {
                        if (encoding == null)
                        {
                            InputStream in = rows.getBinaryStream(index);
                            // A SQL NULL column gives a null stream, so the file is still created
                            // or truncated but receives no bytes.
                            if (in != null)
                                in.transferTo(out);
                        }
                        else
                        {
                            Reader in = rows.getCharacterStream(index);
                            // The column's characters are encoded with the given charset, so the
                            // file's bytes match the encoding used by fileToClob.
                            Writer writer = new OutputStreamWriter(out, encoding);
                            if (in != null)
                                in.transferTo(writer);
                            // The writer buffers encoded bytes and is never closed itself, because
                            // try-with-resources closes only out; without this flush the tail of
                            // the text could be lost.
                            writer.flush();
                        }
                    }
                }
                finally
                {
                    statement.close();
                }
                return null;
            }
        }.execute();
    }

    /** Binds the statement's parameters, then the file at the index, and returns the update count. */
    private static int fileToLob(final TWObject sqlStatement, final int index, final String inputFilePath, final String encoding, String dataSourceName) throws Exception
    {
        return new SQLExecutor<Integer>(dataSourceName)
        {
            protected Integer execute(Connection connection) throws Exception
            {
                PreparedStatement statement = prepare(connection, sqlStatement, false);
                // The file stream stays open until executeUpdate has read it; a missing file
                // throws FileNotFoundException after prepare, and the finally block still closes
                // the statement.
                try (InputStream in = new FileInputStream(inputFilePath))
                {
                    // With no encoding the file is sent as raw bytes; otherwise its bytes are
                    // decoded into characters with that charset, for example ISO-8859-1 turns byte
                    // E9 into "é".
                    if (encoding == null)
                        statement.setBinaryStream(index, in);
                    else
                        statement.setCharacterStream(index, new InputStreamReader(in, encoding));
                    // Returns the number of affected rows, for example 1 when updating a single
                    // row by id.
                    return statement.executeUpdate();
                }
                finally
                {
                    statement.close();
                }
            }
        }.execute();
    }
}
