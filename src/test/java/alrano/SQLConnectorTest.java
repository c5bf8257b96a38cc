/*
 * Runs SQLConnector against the data source jdbc/example, which the test expects to be HSQLDB.
 * Before each test, createTables rebuilds table item with rows 1 "pen" and 2 "ink" and recreates
 * procedure twice, so tests don't depend on one another. Files go in a temporary folder, and the
 * pooling test drives SQLConnectionManager and SQLExecutor directly.
 */
package alrano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import alrano.sql.SQLConnectionManager;
import alrano.sql.SQLExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SQLConnectorTest
{
    /**
     * The same name serves both InitialContext lookups and SQLExecutor.
     */
    private static final String DS = "jdbc/example";
    private final SQLConnector connector = new SQLConnector();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void createTables() throws Exception
    {
        // Splitting on "/" gives six statements; the whitespace after the last separator is
        // skipped. The procedure body contains "*", not "/", so it stays in one piece.
        TWList results = connector.executeScript("DROP TABLE item IF EXISTS / CREATE TABLE item(id INT PRIMARY KEY, name VARCHAR(20), data BLOB, text CLOB)"
            + " / INSERT INTO item(id, name) VALUES (1, 'pen') / INSERT INTO item(id, name) VALUES (2, 'ink') / DROP PROCEDURE twice IF EXISTS"
            + " / CREATE PROCEDURE twice(IN a INT, OUT b INT) BEGIN ATOMIC SET b = a * 2; END / ", "/", DS, "SQLResult");
        assertEquals(6, results.size());
        // Index 2 is the first INSERT, which adds one row.
        assertEquals(1, ((TWObject) results.get(2)).get("updateCount"));
    }

    @Test
    public void executeMapsResultsByReturnType() throws Exception
    {
        assertEquals("HSQL Database Engine", connector.getDatabaseType(DS));
        // The parameter 0 matches both rows, but maxRows 1 keeps only id 1.
        TWObject result = (TWObject) connector.executeFlat("SELECT id, name FROM item WHERE id > ? ORDER BY id", list(0), 1, DS, "SQLResult");
        assertEquals(list("ID", "NAME"), result.get("columns"));
        assertEquals(list(list(1, "pen")), result.get("rows"));
        // A query reports -1 as its update count.
        assertEquals(-1, result.get("updateCount"));

        TWObject statement = new TWObject("SQLStatement");
        statement.put("sql", "SELECT name FROM item ORDER BY id");
        // The statement has no parameters or maxRows keys, which prepare treats as none.
        TWList records = (TWList) connector.execute(statement, DS, "Item");
        assertEquals("Item", ((TWObject) records.get(1)).getTypeName());
        assertEquals("ink", ((TWObject) records.get(1)).get("NAME"));
        // Both rows appear as record elements under a single resultSet root.
        assertEquals("<resultSet><record><NAME>pen</NAME></record><record><NAME>ink</NAME></record></resultSet>",
            new XMLOutputter().outputString((Element) connector.execute(statement, DS, "XMLElement")));

        result = (TWObject) connector.executeFlat("UPDATE item SET name = ? WHERE id = ?", list("cap", 1), null, DS, "SQLResult");
        assertEquals(1, result.get("updateCount"));
    }

    @Test
    public void executeMultipleKeepsNoneWhenOneFails() throws Exception
    {
        // The second insert repeats primary key 1 and fails.
        TWList statements = list(statement("INSERT INTO item(id, name) VALUES (3, 'nib')"), statement("INSERT INTO item(id, name) VALUES (1, 'pen')"));
        try
        {
            connector.executeMultiple(statements, DS, "SQLResult");
            fail();
        }
        catch (SQLException expected)
        {
        }
        statements.remove(1);
        // This succeeds with count 1 only because id 3 from the failed run was rolled back;
        // otherwise its key would clash.
        assertEquals(1, ((TWObject) connector.executeMultiple(statements, DS, "SQLResult").get(0)).get("updateCount"));
        assertEquals(3, ((TWList) ((TWObject) connector.executeFlat("SELECT id FROM item", null, null, DS, "SQLResult")).get("rows")).size());
    }

    @Test(expected = SQLException.class)
    public void invalidSQLReachesTheCaller() throws Exception
    {
        // The syntax error surfaces as the driver's SQLException, not wrapped in another
        // exception.
        connector.executeFlat("SELEC name FROM item", null, null, DS, "SQLResult");
    }

    @Test
    public void callWritesOutParametersBack() throws Exception
    {
        // No value is set, because an OUT parameter is only registered and never bound.
        TWObject out = new TWObject("SQLParameter");
        out.put("type", "INTEGER");
        out.put("mode", "OUT");
        connector.callFlat("{call twice(?, ?)}", list(20, out), null, DS, "SQLResult");
        // The procedure doubles 20, and run writes 40 into the caller's parameter object.
        assertEquals(40, out.get("value"));

        TWObject statement = statement("{call twice(?, ?)}");
        // The same out object still holds 40, but mode OUT keeps that value from being sent.
        statement.put("parameters", list(3, out));
        connector.call(statement, DS, "SQLResult");
        assertEquals(6, out.get("value"));
        statement.put("parameters", list(4, out));
        // The call goes through the transactional path and yields one result per statement.
        assertEquals(1, connector.callMultiple(list(statement), DS, "SQLResult").size());
        assertEquals(8, out.get("value"));
    }

    @Test
    public void poolHandsOutAReturnedConnectionUntilItIsIdle() throws Exception
    {
        SQLConnectionManager manager = SQLConnectionManager.getInstance();
        DataSource dataSource = (DataSource) new InitialContext().lookup(DS);
        // The key "pool" keeps this connection apart from those pooled under DS.
        Connection connection = manager.getConnection("pool", dataSource);
        manager.returnConnection("pool", connection);
        Thread.sleep(50);
        // A connection returned 50 ms ago is handed out again.
        assertSame(connection, manager.getConnection("pool", dataSource));
        manager.returnConnection("pool", connection);
        Thread.sleep(1100);
        Connection fresh = manager.getConnection("pool", dataSource);
        // After 1.1 s idle, the test expects a new connection and the old one closed.
        assertNotSame(connection, fresh);
        assertTrue(connection.isClosed());
        fresh.close();

        SQLExecutor<Boolean> executor = new SQLExecutor<Boolean>(DS)
        {
            protected Boolean execute(Connection connection) throws SQLException
            {
                return connection.isClosed();
            }
        };
        assertFalse(executor.execute());
        // Two extra connections are returned under DS, and the executor must still receive an open
        // one.
        manager.returnConnection(DS, dataSource.getConnection());
        manager.returnConnection(DS, dataSource.getConnection());
        assertFalse(executor.execute());
    }

    @Test
    public void blobRoundTripAppendsAndCreatesFolders() throws Exception
    {
        File in = folder.newFile("in.bin");
        Files.write(in.toPath(), new byte[] { 1, 2, 3 });
        // The null at placeholder 1 is replaced by the file stream; id 1 stays at placeholder 2.
        assertEquals(1, connector.fileToBlobFlat("UPDATE item SET data = ? WHERE id = ?", list(null, 1), null, 1, in.getPath(), DS));
        String query = "SELECT name, data FROM item WHERE id = 1";
        File out = new File(folder.getRoot(), "new/out.bin");
        try
        {
            // Folder "new" doesn't exist and creation is off, so opening the output file fails.
            connector.blobToFileFlat(query, null, null, 2, out.getPath(), false, DS);
            fail();
        }
        catch (FileNotFoundException expected)
        {
        }
        connector.blobToFileFlatAllowDirectoriesCreation(query, null, null, 2, out.getPath(), false, DS, true);
        // Appending adds the same 3 bytes again, giving 6.
        connector.blobToFile(statement(query), 2, out.getPath(), true, DS, false);
        assertArrayEquals(new byte[] { 1, 2, 3, 1, 2, 3 }, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void clobRoundTripKeepsTheEncoding() throws Exception
    {
        File in = folder.newFile("in.txt");
        // In ISO-8859-1 the é is one byte, so the file holds 4 bytes.
        Files.write(in.toPath(), "caf\u00e9".getBytes("ISO-8859-1"));
        TWObject update = statement("UPDATE item SET text = ? WHERE id = ?");
        update.put("parameters", list(null, 2));
        assertEquals(1, connector.fileToClob(update, 1, in.getPath(), "ISO-8859-1", DS));
        File out = new File(folder.getRoot(), "out.txt");
        connector.clobToFileFlat("SELECT text FROM item WHERE id = ?", list(2), null, 1, out.getPath(), "ISO-8859-1", false, DS);
        // The same charset on the way in and out gives back the exact text.
        assertEquals("caf\u00e9", new String(Files.readAllBytes(out.toPath()), "ISO-8859-1"));
        assertEquals(1, connector.fileToClobFlat("UPDATE item SET text = ? WHERE id = ?", list(null, 1), null, 1, in.getPath(), "ISO-8859-1", DS));
        connector.clobToFile(statement("SELECT text FROM item WHERE id = 1"), 1, out.getPath(), "ISO-8859-1", true, DS);
        // Appending writes the same text again after the first copy.
        assertEquals("caf\u00e9caf\u00e9", new String(Files.readAllBytes(out.toPath()), "ISO-8859-1"));
    }

    /**
     * A SQLStatement with only sql set.
     */
    private static TWObject statement(String sql)
    {
        TWObject statement = new TWObject("SQLStatement");
        statement.put("sql", sql);
        return statement;
    }

    /**
     * Collects the given values, nulls included, into a TWList in argument order.
     */
    private static TWList list(Object... values)
    {
        TWList list = new TWList();
        list.addAll(Arrays.asList(values));
        return list;
    }
}
