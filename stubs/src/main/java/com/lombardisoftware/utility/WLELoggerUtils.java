// Stand-in for the host process server's logging utility; the host itself is not rebuilt.
package com.lombardisoftware.utility;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class WLELoggerUtils
{
    /** Logs the message of the given key in the logger's resource bundle at SEVERE. */
    public static void logError(Logger logger, String key, Object[] params, Throwable thrown)
    {
        LogRecord record = new LogRecord(Level.SEVERE, key);
        record.setParameters(params);
        record.setThrown(thrown);
        record.setLoggerName(logger.getName());
        record.setResourceBundle(logger.getResourceBundle());
        record.setResourceBundleName(logger.getResourceBundleName());
        logger.log(record);
    }
}
