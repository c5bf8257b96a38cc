/*
 * Applies a stylesheet to XML through JAXP, with six public overloads that wrap their inputs as
 * Sources: a JDOM Document becomes a JDOMSource and a path becomes a StreamSource over a File.
 * toText and toXML then choose the Result, either a string buffer or a JDOM document, and both go
 * through one private transform. That method compiles the stylesheet into a new Transformer on
 * every call, sets the parameters and runs it. Nothing is cached or shared between calls besides
 * the logger.
 */
package alrano;

import com.ibm.bpm.logging.LoggerHelper;
import com.lombardisoftware.logger.WLELoggerConstants;

import java.io.File;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Document;
import org.jdom.transform.JDOMResult;
import org.jdom.transform.JDOMSource;

/**
 * Applies an XSL stylesheet to an XML document, each given as a JDOM document or a file path.
 * Each entry of parameters reaches the stylesheet as the xsl:param of that name.
 */
public class XSLConnector
{
    /**
     * Messages are looked up in the WLEPIIMessages resource bundle, and the static block adds this
     * logger to the host's logger group.
     */
    private final static Logger logger = Logger.getLogger(XSLConnector.class.getName(), "WLEPIIMessages");
    private static final String CLASS_NAME = XSLConnector.class.getName();
    static { LoggerHelper.addLoggerToGroup(logger, WLELoggerConstants.WLE_LOGGER); }

    public String transform(Document xml, Document xsl, HashMap parameters) throws TransformerException
    {
        return toText(new JDOMSource(xml), new JDOMSource(xsl), parameters);
    }

    public String transform(Document xml, String xslFile, HashMap parameters) throws TransformerException
    {
        // A relative path is resolved against the working directory of the process.
        return toText(new JDOMSource(xml), new StreamSource(new File(xslFile)), parameters);
    }

    public String transform(String xmlFile, String xslFile, HashMap parameters) throws TransformerException
    {
        return toText(new StreamSource(new File(xmlFile)), new StreamSource(new File(xslFile)), parameters);
    }

    public Document transformToXML(Document xml, Document xsl, HashMap parameters) throws TransformerException
    {
        return toXML(new JDOMSource(xml), new JDOMSource(xsl), parameters);
    }

    public Document transformToXML(Document xml, String xslFile, HashMap parameters) throws TransformerException
    {
        return toXML(new JDOMSource(xml), new StreamSource(new File(xslFile)), parameters);
    }

    public Document transformToXML(String xmlFile, String xslFile, HashMap parameters) throws TransformerException
    {
        return toXML(new StreamSource(new File(xmlFile)), new StreamSource(new File(xslFile)), parameters);
    }

    private static String toText(Source xml, Source xsl, HashMap parameters) throws TransformerException
    {
        StringWriter text = new StringWriter();
        // The serialized output, whose form follows the stylesheet's xsl:output settings, is
        // collected in memory and returned as a string.
        transform(xml, xsl, parameters, new StreamResult(text));
        return text.toString();
    }

    private static Document toXML(Source xml, Source xsl, HashMap parameters) throws TransformerException
    {
        JDOMResult result = new JDOMResult();
        transform(xml, xsl, parameters, result);
        // Returns the whole result document, with the stylesheet's output as its content.
        return result.getDocument();
    }

    private static void transform(Source xml, Source xsl, HashMap<?, ?> parameters, Result result) throws TransformerException
    {
        if (logger.isLoggable(Level.FINE))
        {
            // The map's contents are logged only when FINE is enabled, so the string is not built
            // otherwise.
            logger.logp(Level.FINE, CLASS_NAME, "transform", "Parameters: " + parameters);
        }
        // A new factory and Transformer per call means the stylesheet is parsed and compiled each
        // time, with no state carried over between transforms.
        Transformer transformer = TransformerFactory.newInstance().newTransformer(xsl);
        // A null map means the stylesheet's own parameter defaults apply.
        if (parameters != null)
        {
            for (Map.Entry<?, ?> parameter : parameters.entrySet())
                transformer.setParameter(String.valueOf(parameter.getKey()), parameter.getValue());
        }
        transformer.transform(xml, result);
    }
}
