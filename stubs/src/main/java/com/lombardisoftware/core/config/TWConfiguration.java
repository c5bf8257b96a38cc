// Stand-in for the host process server's configuration; the host itself is not rebuilt.
// The SQL connector settings come from the system properties sqlconnector.*, null when unset.
package com.lombardisoftware.core.config;

public class TWConfiguration
{
    private static final TWConfiguration instance = new TWConfiguration();

    public static TWConfiguration getInstance()
    {
        return instance;
    }

    public Common getCommon()
    {
        return new Common();
    }

    public static class Common
    {
        public SqlConnector getSqlConnector()
        {
            return new SqlConnector();
        }
    }

    public static class SqlConnector
    {
        public String getMaxCachedItem()
        {
            return System.getProperty("sqlconnector.maxCachedItem");
        }

        public String getIdleConnectionTimeout()
        {
            return System.getProperty("sqlconnector.idleConnectionTimeout");
        }
    }
}
