/*
 * Exercises XSLConnector's transform, which returns text, and transformToXML, which returns a JDOM
 * Document. The XML and the XSL are each given either as a file path or as a parsed Document. The
 * files are read from src/test/resources relative to the working directory, and read parses them
 * with a plain SAXBuilder.
 */
package alrano;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.transform.TransformerException;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class XSLConnectorTest
{
    private static final String XML = "src/test/resources/records.xml";
    private final XSLConnector connector = new XSLConnector();

    @Test
    public void transformGivesTheTextWithItsParameters() throws Exception
    {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("title", "People");
        String xsl = "src/test/resources/records.xsl";
        // The title parameter replaces the stylesheet's default heading Rows; a null or empty map
        // keeps that default, as the next two lines expect.
        assertEquals("People;Ann;Bob", connector.transform(XML, xsl, parameters));
        assertEquals("Rows;Ann;Bob", connector.transform(read(XML), xsl, null));
        assertEquals("Rows;Ann;Bob", connector.transform(read(XML), read(xsl), new HashMap()));
    }

    @Test
    public void transformToXMLGivesADocument() throws Exception
    {
        String xsl = "src/test/resources/names.xsl";
        // All three mixes of path and Document inputs must give the same result, so one loop
        // checks each of them.
        for (Document result : new Document[] { connector.transformToXML(XML, xsl, null),
            connector.transformToXML(read(XML), xsl, null), connector.transformToXML(read(XML), read(xsl), null) })
        {
            assertEquals("2", result.getRootElement().getAttributeValue("count"));
            // Bob, the child at index 1, comes second, so the order of the records is kept.
            assertEquals("Bob", ((org.jdom.Element) result.getRootElement().getChildren().get(1)).getText());
        }
    }

    @Test(expected = TransformerException.class)
    public void aBrokenStylesheetReachesTheCaller() throws Exception
    {
        // xsl:bogus is not an XSLT instruction, so compiling the stylesheet fails; the test
        // expects a TransformerException itself, not one wrapped in another type.
        Document broken = new SAXBuilder().build(new StringReader(
            "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:bogus/></xsl:stylesheet>"));
        connector.transform(read(XML), broken, null);
    }

    private static Document read(String path) throws Exception
    {
        return new SAXBuilder().build(new File(path));
    }
}
