// Stand-in for the host process server's logging helper; the host itself is not rebuilt.
package com.ibm.bpm.logging;

import java.util.logging.Logger;

public class LoggerHelper
{
    /** Makes the named group logger the parent of the given one, so the group's level and handlers apply. */
    public static void addLoggerToGroup(Logger logger, String group)
    {
        logger.setParent(Logger.getLogger(group));
    }
}
