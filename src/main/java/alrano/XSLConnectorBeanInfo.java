/*
 * Describes six XSLConnector methods, three entries each for transform and transformToXML, to the
 * TWBeanInfo base class. A static block collects MethodInfo entries in an ArrayList and copies
 * them into a static array, which the constructor passes to the superclass. getBeanClass returns
 * XSLConnector.class, and handleException logs failures.
 */
package alrano;

import com.ibm.bpm.logging.LoggerHelper;
import com.lombardisoftware.logger.WLELoggerConstants;
import com.lombardisoftware.utility.WLELoggerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import org.jdom.Document;

public class XSLConnectorBeanInfo extends TWBeanInfo 
{
    private final static Logger logger = Logger.getLogger(XSLConnectorBeanInfo.class.getName(), "WLEPIIMessages");
    private static final String CLASS_NAME = XSLConnectorBeanInfo.class.getName();
    static { LoggerHelper.addLoggerToGroup(logger, WLELoggerConstants.WLE_LOGGER);}

    /**
     * Declared above the static block that reads it, since Java rejects a read of a static field
     * by simple name before its declaration.
     */
    private static final Class beanClass  = XSLConnector.class;


    private static final TWBeanInfo.MethodInfo[] beanMethods;

    static 
    {
        ArrayList<TWBeanInfo.MethodInfo> methods = new ArrayList<TWBeanInfo.MethodInfo>();
        // The signature text here includes parameter names and the XMLDocument and Map types,
        // while the registered arguments use org.jdom Document and HashMap. The method name
        // repeats across three entries, so only the signature text and argument types differ
        // between them.
        MethodInfo methodInfo = new MethodInfo(beanClass, "transform", "transform(XMLDocument xml, XMLDocument xsl, Map<String, Object> parameters)");
        methodInfo.addArgument(Document.class, "XML Document");
        methodInfo.addArgument(Document.class, "XSL Document");
        methodInfo.addArgument(HashMap.class, "Parameters");
        methods.add(methodInfo);

        // Across the overloads only the first two arguments vary, each being a Document or a file
        // path string, and the Parameters map stays last in every entry.
        methodInfo = new MethodInfo(beanClass, "transform", "transform(XMLDocument xml, String xslFile, Map<String, Object> parameters)");
        methodInfo.addArgument(Document.class, "XML Document");
        methodInfo.addArgument(String.class, "XSL File Path");
        methodInfo.addArgument(HashMap.class, "Parameters");
        methods.add(methodInfo);
        
        methodInfo = new MethodInfo(beanClass, "transform", "transform(String xmlFile, String xslFile, Map<String, Object> parameters)");
        methodInfo.addArgument(String.class, "XML File Path");
        methodInfo.addArgument(String.class, "XSL File Path");
        methodInfo.addArgument(HashMap.class, "Parameters");
        methods.add(methodInfo);
        
        methodInfo = new MethodInfo(beanClass, "transformToXML", "transformToXML(XMLDocument xml, XMLDocument xsl, Map<String, Object> parameters)");
        methodInfo.addArgument(Document.class, "XML Document");
        methodInfo.addArgument(Document.class, "XSL Document");
        methodInfo.addArgument(HashMap.class, "Parameters");
        methods.add(methodInfo);

        methodInfo = new MethodInfo(beanClass, "transformToXML", "transformToXML(XMLDocument xml, String xslFile, Map<String, Object> parameters)");
        methodInfo.addArgument(Document.class, "XML Document");
        methodInfo.addArgument(String.class, "XSL File Path");
        methodInfo.addArgument(HashMap.class, "Parameters");
        methods.add(methodInfo);
        
        methodInfo = new MethodInfo(beanClass, "transformToXML", "transformToXML(String xmlFile, String xslFile, Map<String, Object> parameters)");
        methodInfo.addArgument(String.class, "XML File Path");
        methodInfo.addArgument(String.class, "XSL File Path");
        methodInfo.addArgument(HashMap.class, "Parameters");
        methods.add(methodInfo);

        // Sized to the list so that toArray fills it in place in insertion order.
        beanMethods = methods.toArray(new MethodInfo[methods.size()]);
    }

    public XSLConnectorBeanInfo() 
    {
        super(beanMethods);
    }


    
    protected Class getBeanClass() 
    {
        return beanClass;
    }


    protected void handleException(Throwable exception) 
    {
        // Logs with the key exception.no.data and the exception's message as the insert; a null
        // exception throws NullPointerException here.
        WLELoggerUtils.logError(logger, "exception.no.data", new Object[] { exception.getMessage() }, exception);
    }

}
