/*
 * Reads a connection's database product name and version and its driver's JDBC major version once,
 * in getInstance, and keeps them as plain values, so they stay readable after the connection
 * closes; toString joins all three into one line.
 */
package alrano.sql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * What a connection's DatabaseMetaData tells of the database and its driver.
 */
public class SQLDatabaseType
{
    private String  productName;
    private String  productVersion;
    private int     jdbcMajorVersion;

    private SQLDatabaseType(String productName, String productVersion, int jdbcMajorVersion)
    {
        this.productName = productName;
        this.productVersion = productVersion;
        this.jdbcMajorVersion = jdbcMajorVersion;
    }

    /**
     * Any of the three metadata reads may throw SQLException, which reaches the caller with no
     * instance made.
     */
    public static SQLDatabaseType getInstance(Connection connection) throws SQLException
    {
        DatabaseMetaData metaData = connection.getMetaData();

        return new SQLDatabaseType(metaData.getDatabaseProductName(), metaData.getDatabaseProductVersion(), metaData.getJDBCMajorVersion());
    }

    public int getJdbcMajorVersion()
    {
        return this.jdbcMajorVersion;
    }

    public String toString()
    {
        return "database: " + this.productName + " " + this.productVersion + ", JDBC " + this.jdbcMajorVersion;
    }
}
