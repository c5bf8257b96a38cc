/*
 * Describes three Users methods to the TWBeanInfo base class: a static block fills a fixed array
 * of MethodInfo entries, the constructor passes it to the superclass, and getBeanClass returns the
 * Users class they were built against.
 */
package alrano;

import com.ibm.bpm.logging.LoggerHelper;
import com.lombardisoftware.logger.WLELoggerConstants;
import com.lombardisoftware.utility.WLELoggerUtils;

import java.util.logging.Logger;

public class UsersBeanInfo extends TWBeanInfo 
{
   private final static Logger logger = Logger.getLogger(UsersBeanInfo.class.getName(), "WLEPIIMessages");
   private static final String CLASS_NAME = UsersBeanInfo.class.getName();
   static { LoggerHelper.addLoggerToGroup(logger, WLELoggerConstants.WLE_LOGGER);}

   private static Class beanClass = Users.class;

   /**
    * Fixed at three slots; adding an entry means raising this size, or the static block throws
    * ArrayIndexOutOfBoundsException and class loading fails.
    */
   private static TWBeanInfo.MethodInfo[] usersBeanMethods = new TWBeanInfo.MethodInfo[3];
   
   static 
   {
	   
	   usersBeanMethods[0] = new MethodInfo(beanClass, "getUser", "getUser(String)");
	   usersBeanMethods[0].addArgument(String.class, "*Username or UserId");
	   
	   usersBeanMethods[1] = new MethodInfo(beanClass, "resolveAddresses", "resolveAddresses(String)");
	   usersBeanMethods[1].addArgument(String.class,"*String of addresses to resolve");
	   
	   // Shares its method name with the entry above and differs only by a second argument and its
	   // signature text.
	   usersBeanMethods[2] = new MethodInfo(beanClass, "resolveAddresses", "resolveAddresses(String, String)");
	   usersBeanMethods[2].addArgument(String.class,"*String of addresses to resolve");
	   usersBeanMethods[2].addArgument(String.class,"*Username or UserId");

   }
   
   public UsersBeanInfo() 
   {
      super(usersBeanMethods);
   }
 

   public Class getBeanClass() 
   {
      return beanClass;
   }

   
   protected void handleException(Throwable exception) 
   {
       WLELoggerUtils.logError(logger, "exception.no.data", new Object[] { exception.getMessage() }, exception);
   }

 
}
