/*
 * Holds one result in one of three shapes, chosen by the constructor used: type names the shape,
 * and only that shape's fields are set.
 */
package alrano.sql;

import java.util.List;

/**
 * One result of an execution: a result set, an update count or the out values of a call.
 */
public class SQLResult
{
    private SQLResultType                       type;
    private List<SQLResultSetColumn>            columns;
    private List<IndexedMap<String, Object>>    rows;
    private int                                 updateCount;
    private List<Object>                        outValues;

    /**
     * With this constructor, getColumns, getRows and getOutValues return null.
     */
    public SQLResult(int updateCount)
    {
        this.type = SQLResultType.UPDATE_COUNT;
        this.updateCount = updateCount;
    }

    public SQLResult(List<SQLResultSetColumn> columns, List<IndexedMap<String, Object>> rows)
    {
        this.type = SQLResultType.RESULT_SET;
        // The lists are stored as given, not copied, so later changes to them by the caller show
        // through here.
        this.columns = columns;
        this.rows = rows;
    }

    public SQLResult(List<Object> outValues)
    {
        this.type = SQLResultType.OUT_VALUES;
        this.outValues = outValues;
    }

    public SQLResultType getType()
    {
        return this.type;
    }

    public List<SQLResultSetColumn> getColumns()
    {
        return this.columns;
    }

    public List<IndexedMap<String, Object>> getRows()
    {
        return this.rows;
    }

    /**
     * Returns 0 for a result-set or out-values result, since the field is then never set.
     */
    public int getUpdateCount()
    {
        return this.updateCount;
    }

    public List<Object> getOutValues()
    {
        return this.outValues;
    }
}
