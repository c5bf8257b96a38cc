/*
 * Fills a person table through SQLConnector on the data source jdbc/example, then checks the text
 * TransformedQueries produces from a query and its refusal of a statement that is not a query.
 */
package alrano;

import static org.junit.Assert.assertEquals;

import com.lombardisoftware.core.AlraNoException;

import org.junit.Test;

public class TransformedQueriesTest
{
    @Test
    public void transformsTheRowsOfAQuery() throws Exception
    {
        // The table is dropped and recreated first so that exactly these two rows exist on every
        // run; ';' is the separator that splits the script into statements.
        new SQLConnector().executeScript("DROP TABLE person IF EXISTS; CREATE TABLE person(name VARCHAR(20));"
            + "INSERT INTO person VALUES ('Ann'); INSERT INTO person VALUES ('Bob')", ";", "jdbc/example", "SQLResult");
        // Rows is the heading the stylesheet gives when no title parameter is passed, as
        // XSLConnectorTest also expects.
        assertEquals("Rows;Ann;Bob", TransformedQueries.transformResultsToString(
            "SELECT name FROM person ORDER BY name", "jdbc/example", "src/test/resources/records.xsl"));
    }

    @Test(expected = AlraNoException.class)
    public void aStatementThatIsNotAQueryIsRefused() throws Exception
    {
        TransformedQueries.transformResultsToString("CREATE TABLE IF NOT EXISTS other(id INT)", "jdbc/example",
            "src/test/resources/records.xsl");
    }
}
