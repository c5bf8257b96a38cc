/*
 * Describes seventeen SQLConnector methods to the TWBeanInfo base class. A static block builds one
 * MethodInfo per method, each holding the method name, a signature string and an ordered list of
 * typed, labelled arguments, and then packs them into one static array. The constructor hands that
 * array to the superclass. getBeanClass reports the same SQLConnector class every entry was built
 * against, and handleException logs failures through the class logger. All of this state is static
 * and set once when the class loads.
 */
package alrano;

import com.ibm.bpm.logging.LoggerHelper;
import com.lombardisoftware.logger.WLELoggerConstants;
import com.lombardisoftware.utility.WLELoggerUtils;

import java.util.ArrayList;
import java.util.logging.Logger;

public class SQLConnectorBeanInfo extends TWBeanInfo {
    /**
     * The logger is bound to the WLEPIIMessages resource bundle; java.util.logging throws
     * MissingResourceException from getLogger if that bundle cannot be found, which would make
     * loading this class fail.
     */
    private final static Logger logger = Logger.getLogger(SQLConnectorBeanInfo.class.getName(), "WLEPIIMessages");
    private static final String CLASS_NAME = SQLConnectorBeanInfo.class.getName();
    
    static {
        // Runs only after the logger field above is assigned, because static initializers execute
        // in textual order; it registers that logger with the WLE_LOGGER group.
        LoggerHelper.addLoggerToGroup(logger, WLELoggerConstants.WLE_LOGGER);
    }


    /**
     * Must stay declared above the static block that reads it, since Java rejects a read of a
     * static field by simple name before its declaration.
     */
    private static final Class beanClass = SQLConnector.class;

    /**
     * Assigned exactly once, at the end of the static block; every constructor call passes this
     * same array to the superclass.
     */
    private static final TWBeanInfo.MethodInfo beanMethods[];

    static {
        // An ArrayList collects the entries so methods can be added or removed without keeping a
        // hard-coded count in step.
        ArrayList<TWBeanInfo.MethodInfo> methods = new ArrayList<TWBeanInfo.MethodInfo>();

        // Every entry follows one pattern: the MethodInfo gives the method name and its signature
        // text, then addArgument is called once per parameter in the same order as the types in
        // that text, here a single String for getDatabaseType(String). Keep the calls aligned with
        // the signature when editing.
        MethodInfo methodInfo = new MethodInfo(beanClass, "getDatabaseType", "getDatabaseType(String)");
        methodInfo.addArgument(String.class, "JNDI DataSource Name");
        methods.add(methodInfo);

		// Four String arguments: the script, the statement separator, the data source JNDI name
		// and the requested return type, named as SQLResult, XMLElement, Record or a complex type
		// name.
		methodInfo = new MethodInfo(beanClass, "executeScript", "executeScript(String, String, String, String)");
		methodInfo.addArgument(String.class, "SQL Script");
		methodInfo.addArgument(String.class, "SQL Statement Separator");
		methodInfo.addArgument(String.class, "JNDI DataSource Name");
		methodInfo.addArgument(String.class, "Return Type (SQLResult, XMLElement, Record, or complex type name)");
		methods.add(methodInfo);
        
        // Entries that take a TWObject expect an SQLStatement as their first argument. Their Flat
        // counterparts replace it with a statement string, a TWList of parameters and an Integer
        // row limit, so call(TWObject, String, String) has three arguments while callFlat has
        // five.
        methodInfo = new MethodInfo(beanClass, "call", "call(TWObject, String, String)");
        methodInfo.addArgument(TWObject.class, "SQL Statement (SQLStatement)");
        methodInfo.addArgument(String.class, "JNDI DataSource Name");
        methodInfo.addArgument(String.class, "Return Type (SQLResult, XMLElement, Record, or complex type name)");
        methods.add(methodInfo);
        
        methodInfo = new MethodInfo(beanClass, "callFlat", "callFlat(String, TWList, Integer, String, String)");
        methodInfo.addArgument(String.class, "SQL Statement (String)");
        methodInfo.addArgument(TWList.class, "Parameter List (TWList)");
        methodInfo.addArgument(Integer.class, "Max Rows (Integer)");
        methodInfo.addArgument(String.class, "JNDI DataSource Name");
        methodInfo.addArgument(String.class, "Return Type (SQLResult, XMLElement, Record, or complex type name)");
        methods.add(methodInfo);
        
        // The Multiple variants take a TWList of SQLStatement objects in place of one statement
        // and keep the same data source and return-type arguments.
        methodInfo = new MethodInfo(beanClass, "callMultiple", "callMultiple(TWList, String, String)");
        methodInfo.addArgument(TWList.class, "SQL Statements (list of SQLStatement)");
        methodInfo.addArgument(String.class, "JNDI DataSource Name");
        methodInfo.addArgument(String.class, "Return Type (SQLResult, XMLElement, Record, or complex type name)");
        methods.add(methodInfo);
        
        methodInfo = new MethodInfo(beanClass, "execute", "execute(TWObject, String, String)");
        methodInfo.addArgument(TWObject.class, "SQL Statement (SQLStatement)");
        methodInfo.addArgument(String.class, "JNDI DataSource Name");
        methodInfo.addArgument(String.class, "Return Type (SQLResult, XMLElement, Record, or complex type name)");
        methods.add(methodInfo);
        
        methodInfo = new MethodInfo(beanClass, "executeFlat", "executeFlat(String, TWList, Integer, String, String)");
        methodInfo.addArgument(String.class, "SQL Statement (String)");
        methodInfo.addArgument(TWList.class, "Parameter List (TWList)");
        methodInfo.addArgument(Integer.class, "Max Rows (Integer)");
        methodInfo.addArgument(String.class, "JNDI DataSource Name");
        methodInfo.addArgument(String.class, "Return Type (SQLResult, XMLElement, Record, or complex type name)");
        methods.add(methodInfo);
        
        methodInfo = new MethodInfo(beanClass, "executeMultiple", "executeMultiple(TWList, String, String)");
        methodInfo.addArgument(TWList.class, "SQL Statements (list of SQLStatement)");
        methodInfo.addArgument(String.class, "JNDI DataSource Name");
        methodInfo.addArgument(String.class, "Return Type (SQLResult, XMLElement, Record, or complex type name)");
        methods.add(methodInfo);
        
        // The final boolean governs creating missing directories for the output path.
        // blobToFileFlatAllowDirectoriesCreation adds the same flag to the flat form, while
        // blobToFileFlat has no such argument, so two flat blob entries coexist with eight and
        // seven arguments.
        methodInfo = new MethodInfo(beanClass, "blobToFile", "blobToFile(TWObject, int, String, boolean, String, boolean)");
        methodInfo.addArgument(TWObject.class, "SQL Statement (SQLStatement)");
        // The index is registered as int.class to match the primitive int in the signature,
        // whereas Max Rows uses the Integer wrapper class.
        methodInfo.addArgument(int.class, "Blob Output Index");
        methodInfo.addArgument(String.class, "Output File Path");
        methodInfo.addArgument(boolean.class, "Append to Output File");
        methodInfo.addArgument(String.class, "JNDI DataSource Name");
        methodInfo.addArgument(boolean.class, "Allow System to create directories if output file path isn't exist");
        methods.add(methodInfo);
        
        methodInfo = new MethodInfo(beanClass, "blobToFileFlatAllowDirectoriesCreation", "blobToFileFlatAllowDirectoriesCreation(String, TWList, Integer, int, String, boolean, String, boolean)");
        methodInfo.addArgument(String.class, "SQL Statement (String)");
        methodInfo.addArgument(TWList.class, "Parameter List (TWList)");
        methodInfo.addArgument(Integer.class, "Max Rows (Integer)");
        methodInfo.addArgument(int.class, "Blob Output Index");
        methodInfo.addArgument(String.class, "Output File Path");
        methodInfo.addArgument(boolean.class, "Append to Output File");
        methodInfo.addArgument(String.class, "JNDI DataSource Name");
        methodInfo.addArgument(boolean.class, "Allow System to create directories if output file path isn't exist");
        methods.add(methodInfo);
        
        methodInfo = new MethodInfo(beanClass, "blobToFileFlat", "blobToFileFlat(String, TWList, Integer, int, String, boolean, String)");
        methodInfo.addArgument(String.class, "SQL Statement (String)");
        methodInfo.addArgument(TWList.class, "Parameter List (TWList)");
        methodInfo.addArgument(Integer.class, "Max Rows (Integer)");
        methodInfo.addArgument(int.class, "Blob Output Index");
        methodInfo.addArgument(String.class, "Output File Path");
        methodInfo.addArgument(boolean.class, "Append to Output File");
        methodInfo.addArgument(String.class, "JNDI DataSource Name");
        methods.add(methodInfo);
        
        // The fileToBlob entries take a Blob Parameter Index and an Input File Path, where the
        // blobToFile entries take an output index and an output path.
        methodInfo = new MethodInfo(beanClass, "fileToBlob", "fileToBlob(TWObject, int, String, String)");
        methodInfo.addArgument(TWObject.class, "SQL Statement (SQLStatement)");
        methodInfo.addArgument(int.class, "Blob Parameter Index");
        methodInfo.addArgument(String.class, "Input File Path");
        methodInfo.addArgument(String.class, "JNDI DataSource Name");
        methods.add(methodInfo);
        
        methodInfo = new MethodInfo(beanClass, "fileToBlobFlat", "fileToBlobFlat(String, TWList, Integer, int, String, String)");
        methodInfo.addArgument(String.class, "SQL Statement (String)");
        methodInfo.addArgument(TWList.class, "Parameter List (TWList)");
        methodInfo.addArgument(Integer.class, "Max Rows (Integer)");
        methodInfo.addArgument(int.class, "Blob Parameter Index");
        methodInfo.addArgument(String.class, "Input File Path");
        methodInfo.addArgument(String.class, "JNDI DataSource Name");
        methods.add(methodInfo);
        
        // The Clob entries add a Character Encoding argument right after the file path, giving
        // clobToFile six arguments and clobToFileFlat eight.
        methodInfo = new MethodInfo(beanClass, "clobToFile", "clobToFile(TWObject, int, String, String, boolean, String)");
        methodInfo.addArgument(TWObject.class, "SQL Statement (SQLStatement)");
        methodInfo.addArgument(int.class, "Clob Output Index");
        methodInfo.addArgument(String.class, "Output File Path");
        methodInfo.addArgument(String.class, "Character Encoding");
        methodInfo.addArgument(boolean.class, "Append to Output File");
        methodInfo.addArgument(String.class, "JNDI DataSource Name");
        methods.add(methodInfo);
        
        methodInfo = new MethodInfo(beanClass, "clobToFileFlat", "clobToFileFlat(String, TWList, Integer, int, String, String, boolean, String)");
        methodInfo.addArgument(String.class, "SQL Statement (String)");
        methodInfo.addArgument(TWList.class, "Parameter List (TWList)");
        methodInfo.addArgument(Integer.class, "Max Rows (Integer)");
        methodInfo.addArgument(int.class, "Clob Output Index");
        methodInfo.addArgument(String.class, "Output File Path");
        methodInfo.addArgument(String.class, "Character Encoding");
        methodInfo.addArgument(boolean.class, "Append to Output File");
        methodInfo.addArgument(String.class, "JNDI DataSource Name");
        methods.add(methodInfo);
        
        methodInfo = new MethodInfo(beanClass, "fileToClob", "fileToClob(TWObject, int, String, String, String)");
        methodInfo.addArgument(TWObject.class, "SQL Statement (SQLStatement)");
        methodInfo.addArgument(int.class, "Clob Parameter Index");
        methodInfo.addArgument(String.class, "Input File Path");
        methodInfo.addArgument(String.class, "Character Encoding");
        methodInfo.addArgument(String.class, "JNDI DataSource Name");
        methods.add(methodInfo);
        
        methodInfo = new MethodInfo(beanClass, "fileToClobFlat", "fileToClobFlat(String, TWList, Integer, int, String, String, String)");
        methodInfo.addArgument(String.class, "SQL Statement (String)");
        methodInfo.addArgument(TWList.class, "Parameter List (TWList)");
        methodInfo.addArgument(Integer.class, "Max Rows (Integer)");
        methodInfo.addArgument(int.class, "Clob Parameter Index");
        methodInfo.addArgument(String.class, "Input File Path");
        methodInfo.addArgument(String.class, "Character Encoding");
        methodInfo.addArgument(String.class, "JNDI DataSource Name");
        methods.add(methodInfo);

        // Sizing the array to methods.size() lets toArray fill it in place, keeping the order in
        // which entries were added.
        beanMethods = methods.toArray(new MethodInfo[methods.size()]);
    }
    

    /**
     * Constructs a bean info for the SQLConnector
     */
    public SQLConnectorBeanInfo() {
        // The static block has already run by now, because class initialization completes before
        // any constructor executes, so the array is fully populated.
        super(beanMethods);
    }


    /**
     * Return the class for the bean.
     * 
     * @return the class
     */
    protected Class getBeanClass() {
        // Returns SQLConnector.class, the same class used to build every MethodInfo above.
        return beanClass;
    }


    /**
     * Log an error when an exception is thrown
     * 
     * @param exception the exception thrown
     */
    protected void handleException(Throwable exception) {
        // Logs under the message key exception.no.data with the exception's message as the only
        // insert value and the exception attached. A null message is passed through as null, and a
        // null exception throws NullPointerException at getMessage.
        WLELoggerUtils.logError(logger, "exception.no.data", new Object[] { exception.getMessage() }, exception);
    }

}
