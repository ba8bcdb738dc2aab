package alrano.sql;

import com.ibm.bpm.logging.LoggerHelper;
import com.lombardisoftware.core.config.TWConfiguration;
import com.lombardisoftware.logger.WLELoggerConstants;
import com.lombardisoftware.utility.io.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class SQLClient
{
    public  static final String COPYRIGHT                   = "(C) Copyright IBM Corporation 2010, 2019.";

    private static final String CLASS_NAME                   = SQLClient.class.getName();
    /**
     * Log calls pass message text and keys through the WLEPIIMessages resource bundle.
     */
    private static final Logger logger                       = Logger.getLogger(CLASS_NAME, "WLEPIIMessages");

    static
    {
    /* register the logger with the service flow logger group */
        LoggerHelper.addLoggerToGroup( logger, WLELoggerConstants.SVCFLOW_LOGGER );
    }

    private Connection              connection;
    private SQLDatabaseType         databaseType;
    private SQLValueHandler         valueHandler;
    private SQLNativeJdbcHelper     nativeJdbcHelper;

    public SQLClient(Connection connection) throws SQLException, Exception
    {
        this(connection, SQLNativeJdbcHelper.getInstance());
    }

    /**
     * The database type is detected from the connection once, here, and chooses the value handler.
     * Replacing the helper later does not re-create valueHandler.
     */
    public SQLClient(Connection connection, SQLNativeJdbcHelper nativeJdbcHelper) throws SQLException
    {
        this.connection = connection;

        this.nativeJdbcHelper = nativeJdbcHelper;

        this.databaseType = SQLDatabaseType.getInstance(connection);
        this.valueHandler = SQLValueHandler.getInstance(this.databaseType, nativeJdbcHelper);
    }

    public Connection getConnection()
    {
        return this.connection;
    }

    public SQLDatabaseType getDatabaseType()
    {
        return this.databaseType;
    }

    public SQLValueHandler getValueHandler()
    {
        return this.valueHandler;
    }

    public void setValueHandler(SQLValueHandler valueHandler)
    {
        if (valueHandler == null)
            throw new NullPointerException("valueHandler");

        this.valueHandler = valueHandler;
    }

    public SQLNativeJdbcHelper getNativeJdbcHelper()
    {
        return this.nativeJdbcHelper;
    }

    public void setNativeJdbcHelper(SQLNativeJdbcHelper nativeJdbcHelper)
    {
        if (nativeJdbcHelper == null)
            throw new NullPointerException("nativeJdbcHelper");

        this.nativeJdbcHelper = nativeJdbcHelper;
    }

    /**
     * Executes a single or multi-statement sql script
     * @param sqlScript the script to execute
     * @param separator the statement separator
     * @return a list of SQLResult objects containing the results of the execution (if any)
     * @throws SQLException typically a connectivity or SQL syntax error
     * @throws IOException
     */
    public List<SQLResult> executeScript(String sqlScript, String separator) throws SQLException, IOException
    {
        List<SQLResult> allResults = new ArrayList<SQLResult>();
        // The separator is matched literally, so "." or "|" are not read as regex. Carriage
        // returns become spaces, so CRLF scripts split the same way as LF scripts.
        String[] statements = sqlScript.replace('\r', ' ').split(Pattern.quote(separator));

        for (String sql : statements)
        {
            sql = sql.trim();

            // Empty pieces are skipped. Examples are a trailing separator or two separators in a
            // row.
            if (sql.length() > 0)
            {
                // Each piece runs as a plain Statement with no parameters. Results are appended in
                // script order. The first failing piece throws, and the results gathered so far
                // are discarded.
                List<SQLResult> results = executeNonParameterizableStatement(new SQLStatement(sql));
                allResults.addAll(results);
            }
        }

        return allResults;
    }

    /**
     * Executes a parameterized sql statement using a JDBC CallableStatement
     * @param sqlStatement the statement to execute
     * @return a list of SQLResult objects containing the results of the execution (if any)
     * @throws SQLException typically a connectivity or SQL syntax error
     * @throws IOException
     */
    public List<SQLResult> call(SQLStatement sqlStatement) throws SQLException, IOException
    {
        validateStatement(sqlStatement);

        // Prepared outside the try block: if preparing fails, there is no statement to close.
        CallableStatement statement = getConnection().prepareCall(sqlStatement.getSql());

        try
        {
            configureParameters(statement, sqlStatement);

            List<SQLResult> results = executePreparedStatement(statement, sqlStatement);
            // Out values and cursor out-parameters are appended after every result the execution
            // produced.
            results.addAll(readOutValues(statement, sqlStatement));

            return results;
        }
        finally
        {
            statement.close();
        }
    }

    /**
     * Executes multiple parameterized sql statements using a JDBC CallableStatement
     * @param sqlStatements the statements to execute
     * @return a list of SQLResult objects containing the results of the execution (if any)
     * @throws SQLException typically a connectivity or SQL syntax error
     * @throws IOException
     */
    public List<SQLResult> callMultiple(List<SQLStatement> sqlStatements) throws SQLException, IOException
    {
        // Every statement is validated before any of them runs, so an invalid later statement
        // stops the batch before anything executes.
        validateStatements(sqlStatements);

        List<SQLResult> allResults = new ArrayList<SQLResult>();

        for (SQLStatement sqlStatement : sqlStatements)
        {
            CallableStatement statement = getConnection().prepareCall(sqlStatement.getSql());

            try
            {
                // Each statement gets its own CallableStatement, closed before the next one is
                // prepared. If one fails, the earlier ones have already executed, but their
                // results are not returned.
                configureParameters(statement, sqlStatement);

                List<SQLResult> results = executePreparedStatement(statement, sqlStatement);
                results.addAll(readOutValues(statement, sqlStatement));

                allResults.addAll(results);
            }
            finally
            {
                statement.close();
            }
        }

        return allResults;
    }

    /**
     * Executes a parameterized sql statement using a JDBC PreparedStatement
     * @param sqlStatement the statement to execute
     * @return a list of SQLResult objects containing the results of the execution (if any)
     * @throws SQLException typically a connectivity or SQL syntax error
     * @throws IOException
     */
    public List<SQLResult> execute(SQLStatement sqlStatement) throws SQLException, IOException
    {
        validateStatement(sqlStatement);

        PreparedStatement statement = prepareStatement(sqlStatement.getSql());

        try
        {
            configureParameters(statement, sqlStatement);

            // The statement is closed only after every result has been read, because the reading
            // happens inside executePreparedStatement.
            return executePreparedStatement(statement, sqlStatement);
        }
        finally
        {
            statement.close();
        }
    }

    /**
     * Executes multiple parameterized sql statements using a JDBC PreparedStatement
     * @param sqlStatements a list of the statements to execute
     * @return a list of SQLResult objects containing the results of the execution (if any)
     * @throws SQLException typically a connectivity or SQL syntax error
     * @throws IOException
     */
    public List<SQLResult> executeMultiple(List<SQLStatement> sqlStatements) throws SQLException, IOException
    {
        validateStatements(sqlStatements);

        List<SQLResult> allResults = new ArrayList<SQLResult>();

        for (SQLStatement sqlStatement : sqlStatements)
        {
            PreparedStatement statement = prepareStatement(sqlStatement.getSql());

            try
            {
                // If one statement fails, the earlier ones have already executed, but their
                // results are not returned.
                configureParameters(statement, sqlStatement);

                List<SQLResult> results = executePreparedStatement(statement, sqlStatement);
                allResults.addAll(results);
            }
            finally
            {
                statement.close();
            }
        }

        return allResults;
    }

    /**
     * Executes a parameterized query and copies the selected resultSet column value to the output stream
     * @param sqlStatement the sqlStatement to execute
     * @param outputIndex the 0..n zero based resultSet column index value to output
     * @param outputStream the output stream
     * @return the number of bytes copied, or -1 if the query returned no row
     */
    public int readBinaryStream(SQLStatement sqlStatement, int outputIndex, OutputStream outputStream) throws SQLException, IOException
    {
        validateStatement(sqlStatement);

        if (outputStream == null)
            throw new NullPointerException("outputStream");

        PreparedStatement statement = prepareStatement(sqlStatement.getSql());

        try
        {
            configureParameters(statement, sqlStatement);

            // Only the first row is read; any further rows are ignored.
            ResultSet resultSet = statement.executeQuery();

            if (!resultSet.next())
                return -1;

            // Converts to JDBC's 1-based index: outputIndex 0 reads column 1.
            InputStream inputStream = resultSet.getBinaryStream(outputIndex + 1);

            try
            {
                int size = IoUtils.copy(inputStream, outputStream);

                outputStream.flush();

                return size;
            }
            finally
            {
                // The stream is closed before the statement, inside the inner finally block. Under
                // JDBC, closing the statement also closes its result set.
                IoUtils.safeClose(inputStream);
            }
        }
        finally
        {
            statement.close();
        }
    }

    /**
     * Executes a parameterized query and copies the selected resultSet column value to the writer
     * @param sqlStatement the sqlStatement to execute
     * @param outputIndex the 0..n zero based resultSet column index to write
     * @param writer the writer 
     * @return the number of chars copied, or -1 if the query returned no row
     */
    public int readCharacterStream(SQLStatement sqlStatement, int outputIndex, Writer writer) throws SQLException, IOException
    {
        validateStatement(sqlStatement);

        if (writer == null)
            throw new NullPointerException("writer");

        PreparedStatement statement = prepareStatement(sqlStatement.getSql());

        try
        {
            configureParameters(statement, sqlStatement);

            ResultSet resultSet = statement.executeQuery();

            if (!resultSet.next())
                return -1;

            // Converts to JDBC's 1-based index: outputIndex 0 reads column 1. The reader is closed
            // before the statement.
            Reader reader = resultSet.getCharacterStream(outputIndex + 1);

            try
            {
                int size = IoUtils.copy(reader, writer);

                writer.flush();

                return size;
            }
            finally
            {
                IoUtils.safeClose(reader);
            }
        }
        finally
        {
            statement.close();
        }
    }

    /**
     * Validates a statement
     * @param sqlStatement the statement
     * @throws IllegalArgumentException if sqlStatement is null or not valid
     */
    public void validateStatement(SQLStatement sqlStatement)
    {
        if (sqlStatement == null)
        	throw new IllegalArgumentException("SQL statement is not defined");

        sqlStatement.validate();
    }

    /**
     * Validates multiple statements
     * @param sqlStatements the statements
     * @throws IllegalArgumentException if statements is null or empty, or if statements are not valid
     */
    public void validateStatements(List<SQLStatement> sqlStatements)
    {
        // An empty list is rejected like a null one, so the multiple-statement methods always run
        // at least one statement.
        if ((sqlStatements == null) || (sqlStatements.size() == 0))
        	throw new IllegalArgumentException("SQL statements are not defined");

        for (SQLStatement sqlStatement : sqlStatements)
        {
            validateStatement(sqlStatement);
        }
    }

    /**
     * Configures the parameters on a prepared or callable statement.  Will throw IllegalArgumentException if any of the parameters are <br> 
     * out parameters and the statement is not a callable statement.
     * @param statement the prepared or callable statement
     * @param sqlStatement the sql statement
     * @throws SQLException typically a connectivity or SQL syntax error
     * @throws IllegalArgumentException if any of the parameters are out parameters and the statement is not a callable statement
     * @throws IOException
     */
    public void configureParameters(PreparedStatement statement, SQLStatement sqlStatement) throws SQLException, IOException
    {
        // Parameter i in sqlStatement is 0-based and maps to JDBC index i + 1.
        int parameterCount = sqlStatement.getParameterCount();

        for (int i = 0; i < parameterCount; i++)
        {
            if (sqlStatement.isInParameter(i))
            {
                this.valueHandler.setParameterValue(statement, i + 1, sqlStatement.getParameterType(i), sqlStatement.getParameterValue(i));
            }

            // Not an else-branch: a parameter that is both in and out gets its value set and is
            // also registered for output.
            if (sqlStatement.isOutParameter(i))
            {
                // This check runs per parameter, so in-parameters before the first out-parameter
                // may already have been set when it throws.
                if (!(statement instanceof CallableStatement))
                    throw new IllegalArgumentException("OUT parameters are only valid when used with a call operation");
                this.valueHandler.registerOutParameter((CallableStatement)statement, i + 1, sqlStatement.getParameterType(i));
            }
        }
    }

    private List<SQLResult> executeNonParameterizableStatement(SQLStatement sqlStatement) throws SQLException, IOException
    {
        final String METHOD_NAME = "executeNonParameterizableStatement";
        long millis=0;
        // millis is only set when FINER is enabled. The elapsed time below is likewise computed
        // only under FINER.
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS_NAME, METHOD_NAME, "sql=" + ( sqlStatement != null ? sqlStatement.getSql() : "null") );
            millis = System.currentTimeMillis();
        }

        // Runs after the entry log, so a null statement is still logged as "null" before the
        // exception.
        this.validateStatement(sqlStatement);

        List<SQLResult> result = null;

        Statement statement = getConnection().createStatement();

        try
        {
            boolean hasResultSets = statement.execute(sqlStatement.getSql());

            if (logger.isLoggable(Level.FINER))
            {
                long execTime = System.currentTimeMillis() - millis;
                logger.logp(Level.FINER, CLASS_NAME, METHOD_NAME, "has result set: " + hasResultSets + " - exec time: " + execTime +"ms" );
            }

            result = processStatementExecutionResults(statement, sqlStatement, hasResultSets);
        }
        catch (SQLException ex)
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "error executing {0} : {1} ", new Object[]{ sqlStatement != null ? sqlStatement.getSql() : "null", ex.getMessage()} );
                logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, ex.getMessage(), ex);
            }
            // Rethrown unchanged after logging, so callers see the driver's original exception.
            throw ex;
        }
        finally
        {
            try
            {
                // A failure while closing is logged and not thrown. It cannot replace an exception
                // from execute, and it cannot drop a result that was already read.
                statement.close(); // Log the exception rather than throw it
            }
            catch (SQLException ex)
            {
                if (logger.isLoggable(Level.FINE))
                    logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, ex.getMessage(), ex);
            }
        }
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(result != null));

        return result;
    }

    /**
     * The caller owns the statement: this method does not close it, so a CallableStatement's out
     * values can still be read afterwards.
     */
    public List<SQLResult> executePreparedStatement(PreparedStatement statement, SQLStatement sqlStatement) throws SQLException, IOException
    {
        final String METHOD_NAME = "executePreparedStatement";
        long millis=0;
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS_NAME, METHOD_NAME, "sql=" + ( sqlStatement != null ? sqlStatement.getSql() : "null") );
            millis = System.currentTimeMillis();
        }

        List<SQLResult> result = null;
        try
        {
            boolean hasResultSets = statement.execute();
            
            if (logger.isLoggable(Level.FINER))
            {
                long execTime = System.currentTimeMillis() - millis;
                logger.logp(Level.FINER, CLASS_NAME, METHOD_NAME, "has result set: " + hasResultSets + " - exec time: " + execTime +"ms" );
            }
            result = processStatementExecutionResults(statement, sqlStatement, hasResultSets);
        }
        catch (SQLException ex)
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "error executing {0} : {1} ", new Object[]{ sqlStatement != null ? sqlStatement.getSql() : "null", ex.getMessage()} );
                logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, ex.getMessage(), ex);
                logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, String.valueOf(this.databaseType));
            }
            throw ex;
        }
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(result != null));

        return result;
    }

    private PreparedStatement prepareStatement(String sql) throws SQLException
    {
        final String METHOD_NAME = "prepareStatement";
        long millis=0;
        if (logger.isLoggable(Level.FINER)) {
            millis = System.currentTimeMillis();
            logger.entering(CLASS_NAME, METHOD_NAME, "sql=" + String.valueOf(sql) );
        }

        PreparedStatement result = null;
        try
        {
            result = getConnection().prepareStatement(sql);
        }
        catch (SQLException ex)
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "error preparing sql : " + String.valueOf(sql) );
                logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, ex.getMessage(), ex);
                logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, String.valueOf(this.databaseType));
            }
            throw ex;
        }
        
        
        if (logger.isLoggable(Level.FINER))
        {
            long prepTime = System.currentTimeMillis() - millis;
            logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(result != null)  + " " +prepTime + "ms");
        }
        return result;
    }

    /**
     * Walks the JDBC result sequence and collects result sets and update counts in the order the
     * driver returns them. The walk ends only when there is no result set and the update count is
     * -1.
     */
    private List<SQLResult> processStatementExecutionResults(Statement statement, SQLStatement sqlStatement, boolean hasResultSets) throws SQLException, IOException
    {
        List<SQLResult> results = new ArrayList<SQLResult>();

        // Read before the loop because the first result was already produced by execute. Under
        // JDBC this is -1 when the first result is a result set.
        int updateCount = statement.getUpdateCount();

        while (true)
        {
            if (hasResultSets)
            {
                ResultSet resultSet = statement.getResultSet();

                // A null result set is skipped, not recorded.
                if (resultSet != null)
                {
                    try
                    {
                        results.add(readResultSet(resultSet, sqlStatement));
                    }
                    finally
                    {
                        resultSet.close();
                    }
                }
            }
            else if (updateCount != -1)
            {
                results.add(new SQLResult(updateCount));
            }

            // getMoreResults must come first: it advances to the next result, which closes the
            // current result set under JDBC. The count is re-read only when that next result is
            // not a result set.
            if ((hasResultSets = statement.getMoreResults()) || (updateCount = statement.getUpdateCount()) != -1)
            {
                continue;
            }

            break;
        }

        return results;
    }

    public SQLResult readResultSet(final ResultSet resultSet, final SQLStatement sqlStatement) throws SQLException, IOException
    {
        final String METHOD_NAME = "readResultSet";
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS_NAME, METHOD_NAME);
        }

        ResultSetMetaData metaData = resultSet.getMetaData();
        int numColumns = metaData.getColumnCount();

        // prefer meta data labels to names, unless the driver is older than JDBC 4 or column names are configured
        boolean useColumnLabels = true;
        // Labels are used unless the driver reports JDBC major version below 4 or the sqlConnector
        // configuration asks for column names. A null database type does not force names.
        if ( ( this.getDatabaseType() != null && this.getDatabaseType().getJdbcMajorVersion() < 4 ) 
        		|| TWConfiguration.getInstance().getCommon().getSqlConnector().isUseColumnNames() )
        	useColumnLabels = false;


        if (logger.isLoggable(Level.FINER))
        {
            logger.logp(Level.FINER, CLASS_NAME, METHOD_NAME, "use column labels: " + String.valueOf(useColumnLabels) );
        }

        ArrayList<SQLResultSetColumn> columns = new ArrayList<SQLResultSetColumn>(numColumns);

        for (int i = 0; i < numColumns; i++)
        {
            SQLResultSetColumn column = new SQLResultSetColumn(metaData, i + 1);
            column.setUseColumnLabel(useColumnLabels);
            columns.add(column);
        }

        ArrayList<IndexedMap<String, Object>> rows = new ArrayList<IndexedMap<String, Object>>();

        // Duplicate-name detection costs a containsKey per column. It is done only when FINER
        // logging is on, and only for the first row.
        boolean firstRow = (logger.isLoggable(Level.FINER));
        
        List<String> duplicateNames = firstRow ? new ArrayList<String>() : null;
        
        // next() is called before the limit check, so the cursor moves one row past the limit. For
        // example, maxRows 2 calls next() three times, and maxRows 0 still calls it once while
        // returning no rows.
        while (resultSet.next() && (!sqlStatement.getHasMaxRows() || (rows.size() < sqlStatement.getMaxRows())))
        {
            // Sized to the column count and keyed by column name, so two columns with the same
            // name share one key.
            IndexedMap<String, Object> row = new IndexedMapImpl<String, Object>(numColumns);

            for (int i = 0; i < numColumns; i++)
            {
                // JDBC columns are 1-based: i = 0 reads column 1.
                Object value = this.valueHandler.getResultSetValue(resultSet, i + 1);
                String name = columns.get(i).getName();
                
                if ( firstRow && row.containsKey(name) )
                {
                    duplicateNames.add(name);
                }

                row.put(name, value);
               
            }

            firstRow = false;

            rows.add(row);
        }

        // duplicateNames is non-null only when FINER was on at the start, so this guard also
        // covers a level change during the read.
        if ( duplicateNames != null && logger.isLoggable(Level.FINER) )
        {
            logger.logp(Level.FINER, CLASS_NAME, METHOD_NAME, ( duplicateNames.size() > 0 ?  "duplicate names: " + duplicateNames  : "no duplicate names"));
        }
        
        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(rows.size()) + " rows read");
        }
        return new SQLResult(columns, rows);
    }

    public List<SQLResult> readOutValues(CallableStatement statement, SQLStatement sqlStatement) throws SQLException, IOException
    {
        List<SQLResult> results = new ArrayList<SQLResult>();

        // Cursor out-parameters become separate RESULT_SET results in parameter order. All scalar
        // out values share one OUT_VALUES result, appended last.
        if (sqlStatement.getHasOutputParameters())
        {
            ArrayList<Object> outValues = null;

            int parameterCount = sqlStatement.getParameterCount();

            for (int i = 0; i < parameterCount; i++)
            {
                if (sqlStatement.isOutParameter(i))
                {
                    Object value = this.valueHandler.getParameterValue(statement, i + 1, sqlStatement.getParameterType(i));

                    if (value instanceof ResultSet)
                    {
                        ResultSet resultSet = (ResultSet)value;

                        try
                        {
                            results.add(readResultSet(resultSet, sqlStatement));
                        }
                        finally
                        {
                            resultSet.close();
                        }
                    }
                    else
                    {
                        // Created lazily, so no OUT_VALUES result is added when every out
                        // parameter is a result set. A null scalar value is still kept in the
                        // list.
                        if (outValues == null) {
                            outValues = new ArrayList<Object>();
                        }

                        outValues.add(value);
                    }
                }
            }

            if (outValues != null)
            {
                results.add(new SQLResult(outValues));
            }
        }

        return results;
    }
}
