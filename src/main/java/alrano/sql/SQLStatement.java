package alrano.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * An SQL statement with its parameters and an optional row limit. Parameters are read by their
 * 0-based index, in the order they were added.
 */
public class SQLStatement
{
    private String          sql;
    private List<Parameter> parameters = new ArrayList<Parameter>();
    private Integer         maxRows;

    public SQLStatement(String sql)
    {
        this.sql = sql;
    }

    /**
     * Adds the next parameter.
     * @param value the value set for an IN or INOUT parameter; null sets SQL NULL
     * @param type the name of a java.sql.JDBCType, such as INTEGER, VARCHAR or REF_CURSOR
     * @param mode IN, OUT or INOUT
     */
    public void addParameter(Object value, String type, String mode)
    {
        this.parameters.add(new Parameter(value, type, mode));
    }

    /**
     * @param maxRows the most rows read from each result set, or null for no limit
     */
    public void setMaxRows(Integer maxRows)
    {
        this.maxRows = maxRows;
    }

    public String getSql()
    {
        return this.sql;
    }

    /**
     * @throws IllegalArgumentException if the SQL is missing or blank
     */
    public void validate()
    {
        if ((this.sql == null) || this.sql.trim().isEmpty())
            throw new IllegalArgumentException("SQL is not defined");
    }

    public int getParameterCount()
    {
        return this.parameters.size();
    }

    public String getParameterType(int index)
    {
        return this.parameters.get(index).type;
    }

    public Object getParameterValue(int index)
    {
        return this.parameters.get(index).value;
    }

    public boolean isInParameter(int index)
    {
        return this.parameters.get(index).mode.contains("IN");
    }

    public boolean isOutParameter(int index)
    {
        return this.parameters.get(index).mode.contains("OUT");
    }

    public boolean getHasMaxRows()
    {
        return this.maxRows != null;
    }

    public Integer getMaxRows()
    {
        return this.maxRows;
    }

    public boolean getHasOutputParameters()
    {
        for (int i = 0; i < getParameterCount(); i++)
        {
            if (isOutParameter(i))
                return true;
        }

        return false;
    }

    private static class Parameter
    {
        private final Object value;
        private final String type;
        private final String mode;

        private Parameter(Object value, String type, String mode)
        {
            this.value = value;
            this.type = type;
            this.mode = mode;
        }
    }
}
