/*
 * Turns each type name into its java.sql.JDBCType vendor type number for setting parameters and
 * registering out parameters, while both readers return whatever the driver's getObject gives.
 * getInstance builds a new handler on every call.
 */
package alrano.sql;

import java.sql.CallableStatement;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Moves values between statements and Java by their type, the name of a java.sql.JDBCType. A
 * cursor comes back as the driver's ResultSet.
 */
public class SQLValueHandler
{
    public static SQLValueHandler getInstance(SQLDatabaseType databaseType, SQLNativeJdbcHelper nativeJdbcHelper)
    {
        return new SQLValueHandler();
    }

    public void setParameterValue(PreparedStatement statement, int index, String type, Object value) throws SQLException
    {
        // A null value goes through setNull with the SQL type, since there is no object to pass to
        // setObject.
        if (value == null)
            statement.setNull(index, toSqlType(type));
        else
            statement.setObject(index, value, toSqlType(type));
    }

    public void registerOutParameter(CallableStatement statement, int index, String type) throws SQLException
    {
        statement.registerOutParameter(index, toSqlType(type));
    }

    public Object getResultSetValue(ResultSet resultSet, int index) throws SQLException
    {
        return resultSet.getObject(index);
    }

    public Object getParameterValue(CallableStatement statement, int index, String type) throws SQLException
    {
        return statement.getObject(index);
    }

    private static int toSqlType(String type)
    {
        // valueOf needs the exact constant name, so an unknown or lower-case name such as integer
        // throws IllegalArgumentException, and a null name throws NullPointerException.
        return JDBCType.valueOf(type).getVendorTypeNumber();
    }
}
