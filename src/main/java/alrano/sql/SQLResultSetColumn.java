/*
 * Copies all of one column's ResultSetMetaData into fields in the constructor, so no getter
 * touches the result set afterwards. The one value that changes later is the label-or-name choice
 * made by setUseColumnLabel, which steers getName. Every other getter returns what the constructor
 * read.
 */
package alrano.sql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The metadata of one result set column, read when the column is made, so it stays readable
 * after the result set is closed.
 */
public class SQLResultSetColumn
{
    private String  catalogName;
    private String  columnClassName;
    private int     columnDisplaySize;
    private String  columnLabel;
    private String  columnName;
    private String  columnTypeName;
    private int     nullable;
    private int     precision;
    private int     scale;
    private String  schemaName;
    private String  tableName;
    private boolean autoIncrement;
    private boolean caseSensitive;
    private boolean currency;
    private boolean definitelyWritable;
    private boolean readOnly;
    private boolean searchable;
    private boolean signed;
    private boolean writable;
    /**
     * False until setUseColumnLabel(true) is called, so getName gives the column name by default.
     */
    private boolean useColumnLabel;

    /**
     * @param metaData the result set's metadata
     * @param column the 1-based JDBC column index
     */
    public SQLResultSetColumn(ResultSetMetaData metaData, int column) throws SQLException
    {
        // The index counts from 1 and must be valid for this metadata; any read that throws
        // SQLException leaves no column made.
        this.catalogName = metaData.getCatalogName(column);
        this.columnClassName = metaData.getColumnClassName(column);
        this.columnDisplaySize = metaData.getColumnDisplaySize(column);
        // Under JDBC the label is the AS alias where the query gives one, and the same as the
        // column name where it gives none.
        this.columnLabel = metaData.getColumnLabel(column);
        this.columnName = metaData.getColumnName(column);
        this.columnTypeName = metaData.getColumnTypeName(column);
        // Holds one of the JDBC constants ResultSetMetaData.columnNoNulls, columnNullable or
        // columnNullableUnknown, not a yes-or-no value.
        this.nullable = metaData.isNullable(column);
        // For a numeric column, precision counts all digits and scale those after the point, so a
        // NUMERIC(10,2) column reads 10 and 2.
        this.precision = metaData.getPrecision(column);
        this.scale = metaData.getScale(column);
        this.schemaName = metaData.getSchemaName(column);
        this.tableName = metaData.getTableName(column);
        this.autoIncrement = metaData.isAutoIncrement(column);
        this.caseSensitive = metaData.isCaseSensitive(column);
        this.currency = metaData.isCurrency(column);
        this.definitelyWritable = metaData.isDefinitelyWritable(column);
        this.readOnly = metaData.isReadOnly(column);
        this.searchable = metaData.isSearchable(column);
        this.signed = metaData.isSigned(column);
        this.writable = metaData.isWritable(column);
    }

    /**
     * Later getName calls follow the latest value set, so the choice can be changed after the
     * column is made.
     */
    public void setUseColumnLabel(boolean useColumnLabel)
    {
        this.useColumnLabel = useColumnLabel;
    }

    /**
     * @return the column label or the column name, as chosen by setUseColumnLabel
     */
    public String getName()
    {
        // With select id as key, the label is key; where the driver reports the table's column as
        // the name, this returns key only after setUseColumnLabel(true), and id otherwise.
        return this.useColumnLabel ? this.columnLabel : this.columnName;
    }

    public String getCatalogName()
    {
        return this.catalogName;
    }

    public String getColumnClassName()
    {
        return this.columnClassName;
    }

    public int getColumnDisplaySize()
    {
        return this.columnDisplaySize;
    }

    public String getColumnLabel()
    {
        return this.columnLabel;
    }

    public String getColumnName()
    {
        return this.columnName;
    }

    public String getColumnTypeName()
    {
        return this.columnTypeName;
    }

    public int getNullable()
    {
        return this.nullable;
    }

    public int getPrecision()
    {
        return this.precision;
    }

    public int getScale()
    {
        return this.scale;
    }

    public String getSchemaName()
    {
        return this.schemaName;
    }

    public String getTableName()
    {
        return this.tableName;
    }

    public boolean isAutoIncrement()
    {
        return this.autoIncrement;
    }

    public boolean isCaseSensitive()
    {
        return this.caseSensitive;
    }

    public boolean isCurrency()
    {
        return this.currency;
    }

    public boolean isDefinitelyWritable()
    {
        return this.definitelyWritable;
    }

    public boolean isReadOnly()
    {
        return this.readOnly;
    }

    public boolean isSearchable()
    {
        return this.searchable;
    }

    public boolean isSigned()
    {
        return this.signed;
    }

    public boolean isWritable()
    {
        return this.writable;
    }
}
