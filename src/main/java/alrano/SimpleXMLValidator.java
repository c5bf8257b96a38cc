package alrano;

import com.ibm.bpm.logging.LoggerHelper;
import com.lombardisoftware.logger.WLELoggerConstants;
import com.lombardisoftware.utility.XMLBuilderFactory;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.input.SAXBuilder;

/**
 * Reports validity in a map instead of throwing, so callers test the isValid entry.
 */
public class SimpleXMLValidator {
    private final static Logger logger = Logger.getLogger(SimpleXMLValidator.class.getName(), "WLEPIIMessages");
    private static final String CLASS_NAME = SimpleXMLValidator.class.getName();

    static {
        LoggerHelper.addLoggerToGroup(logger, WLELoggerConstants.WLE_LOGGER);
    }
    
    /**
     * Callers look results up by these key strings, so changing either value changes the contract
     * of the returned map.
     */
    public static final String RETURN_KEY_VALIDATION_STATUS = "isValid";
    public static final String RETURN_KEY_ERROR_MESSAGE      = "error";
    
    
    /**
     * validate(String xml)
     * 
     * This function validates that the supplied XML is well formed and valid (optionally against a 
     * schema or DTD, as specified by the XML itself).
     * 
     * @param xml Any XML string.
     * @return A HashMap (indexed by key string) with two entries at the root level, a boolean under 
     * the Key {@see SimpleXMLValidator.RETURN_KEY_VALIDATION_STATUS} which may be true or false depending on
     * whether the XML is valid, and a String containing an error message, if the XML was invalid, 
     * whose key is {@see SimpleXMLValidator.RETURN_KEY_ERROR_MESSAGE} and which is the content of the 
     * thrown exception. If the XML is valid, this hashMap element will be null. 
     */
    public static HashMap validate (String xml)
    {
        final String METHOD_NAME = "validate";
        
        // The guard skips building the message, which holds the whole XML, unless FINE is enabled.
        if (logger.isLoggable(Level.FINE)) {
            logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "validate with String: \n" + xml);
        }
        // Holds at most two entries. On success the error key is absent, so a lookup of it returns
        // null.
        HashMap result = new HashMap(2);
        try {
            SAXBuilder docbuilder = createValidatingBuilder();
            StringReader sr = new StringReader(xml);
            docbuilder.build(sr);
            result.put(RETURN_KEY_VALIDATION_STATUS, Boolean.TRUE);
        }
        catch (Throwable e)
        {
            // Any failure lands here, including a null xml, which StringReader rejects, and every
            // parser error. The stored message may itself be null.
            result.put(RETURN_KEY_VALIDATION_STATUS, Boolean.FALSE);
            result.put(RETURN_KEY_ERROR_MESSAGE, e.getMessage());
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Returning: \n" + result);
        }
        return result;
    }
/**
     * validate(File fileContainingXML)
     * 
     * This function validates that the XML contained in the supplied file is well formed and valid 
     * (optionally against a  schema or DTD, as specified by the XML itself).
     * 
     * @param fileContainingXML A File object referencing a path that contains arbitrary XML.
     * @return A HashMap (indexed by key string) with two entries at the root level, a boolean under 
     * the Key {@see SimpleXMLValidator.RETURN_KEY_VALIDATION_STATUS} which may be true or false depending on
     * whether the XML is valid, and a String containing an error message, if the XML was invalid, 
     * whose key is {@see SimpleXMLValidator.RETURN_KEY_ERROR_MESSAGE} and which is the content of the thrown 
     * exception. If the XML is valid, this hashMap element will be null. This bean also throws an IOException
     * if it couldn't read the file denoted by the fileContainingXML parameter.
     */
    public static HashMap validate (File fileContainingXML) throws IOException
    {
        final String METHOD_NAME = "validate";
        
        // Anything thrown while reading the file happens outside the try in validate(String), so
        // it reaches the caller instead of the result map.
        if (logger.isLoggable(Level.FINE)) {
            logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "validate with File: " + fileContainingXML.getAbsolutePath());
        }
        
        // 1. Read the file into memory..
        String xml = alrano.Files.getTextFromFile(fileContainingXML);
        // 2. Validate the string using the other overloaded form of this function. 
        return validate(xml);
        
    }
    /**
     * validate(URL url)
     * 
     * This function validates that the XML hosted at a supplied URL is well formed and valid 
     * (optionally against a schema or DTD, as specified by the XML itself).
     * 
     * @param url A URL object referencing any URL or path that contains arbitrary XML. 
     * @return A HashMap (indexed by key string) with two entries at the root level, a boolean under 
     * the Key {@see SimpleXMLValidator.RETURN_KEY_VALIDATION_STATUS} which may be true or false depending on
     * whether the XML is valid, and a String containing an error message, if the XML was invalid, 
     * whose key is {@see SimpleXMLValidator.RETURN_KEY_ERROR_MESSAGE} and which is the content of the thrown 
     * exception. If the XML is valid, this hashMap element will be null. 
     */
    public static HashMap validate (URL url) throws IOException
    {
        final String METHOD_NAME = "validate";
        
        if (logger.isLoggable(Level.FINE)) {
            logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "validate with URL: \n" + url);
        }
        HashMap result = new HashMap(2);
        try {
            SAXBuilder docbuilder = createValidatingBuilder();
            // Fetching the URL happens inside build, so connection failures are reported in the
            // map the same way as parse errors.
            docbuilder.build(url);
            result.put(RETURN_KEY_VALIDATION_STATUS, Boolean.TRUE);
        }
        catch (Throwable e)
        {
            result.put(RETURN_KEY_VALIDATION_STATUS, Boolean.FALSE);
            result.put(RETURN_KEY_ERROR_MESSAGE, e.getMessage());
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Returning: \n" + result);
        }
        return result;
        
    }

    /**
     * Shared by the String and URL forms so both parse with the same settings.
     */
    private static SAXBuilder createValidatingBuilder()
    {
        SAXBuilder docbuilder = XMLBuilderFactory.getSAXBuilder();
        // Turns on validation against the DTD or schema that the document itself declares.
        docbuilder.setValidation(true);
        // External general and parameter entities are not resolved, so parsing does not read files
        // or URLs named in entity declarations.
        docbuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docbuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return docbuilder;
    }
}
