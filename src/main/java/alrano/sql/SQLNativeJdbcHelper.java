package alrano.sql;

/**
 * The helper a value handler is made with. The shared default instance adds nothing to what
 * the JDBC driver does.
 */
public class SQLNativeJdbcHelper
{
    private static final SQLNativeJdbcHelper INSTANCE = new SQLNativeJdbcHelper();

    public static SQLNativeJdbcHelper getInstance()
    {
        return INSTANCE;
    }
}
