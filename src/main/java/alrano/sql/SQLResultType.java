package alrano.sql;

/**
 * The kind of an SQLResult.
 * @see SQLResult
 */
public enum SQLResultType
{
    RESULT_SET,
    UPDATE_COUNT,
    OUT_VALUES
}
