/*
 * Stand-in for the host's configuration, which SQLClient imports: only the sqlConnector's
 * useColumnNames choice, read from the system property sqlConnector.useColumnNames (false
 * where it is not set).
 */
package com.lombardisoftware.core.config;

public class TWConfiguration
{
    private static final TWConfiguration INSTANCE = new TWConfiguration();

    public static TWConfiguration getInstance()
    {
        return INSTANCE;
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
        public boolean isUseColumnNames()
        {
            return Boolean.getBoolean("sqlConnector.useColumnNames");
        }
    }
}
