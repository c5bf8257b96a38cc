// Stand-in for the host process server's logger names; the host itself is not rebuilt.
package com.lombardisoftware.logger;

public class WLELoggerConstants
{
    public static final String WLE_LOGGER = "WLE";
}
