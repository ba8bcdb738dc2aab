/*
 * Converts a list of SQLResult objects into a TWList with one TWObject per result, kept in input
 * order. transform walks the list and hands each entry to toResult. toResult sets a "type"
 * property naming the kind of result and adds that kind's data: column metadata, a
 * name-to-position map and rows for a result set, the count for an update, or a list of values for
 * out parameters.
 */
package alrano.sql;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import alrano.TWList;
import alrano.TWObject;
import alrano.TWObjectFactory;

/**
 * Transforms a list of SQLResult objects into a single list with nested TWObjects.
 * @see SQLResult
 */
public class DefaultTransformer extends SQLResultsTransformer<TWList>
{
    public static final String COPYRIGHT    = "\n\n" +
                                              "(C) Copyright IBM Corporation 2011, 2019.\n\n";
    
    /**
     * Transforms a list of SQLResult objects into a single list with TWObjects.
     * Returned as a bare list rather than an object, so callers get one entry per SQLResult in
     * input order.
     * 
     * @param results the results list to transform
     */
    public TWList transform(List<SQLResult> results) throws Exception 
    {
        // A null list gives null rather than an empty TWList, so callers must check for null.
        if (results == null)
            return null;
            
        TWList twList = TWObjectFactory.createList();
        
        for (SQLResult sqlResult : results) 
        {
            // toResult returns null for a null entry, and that null is passed to addArrayData as
            // is, so positions still match the input list.
            twList.addArrayData(toResult(sqlResult));
        }
        
        return twList;
    }

    /**
     * A result whose type matches none of the three branches comes back as an empty object with no
     * "type" property.
     */
    private TWObject toResult(SQLResult sqlResult) throws Exception
    {
        if (sqlResult == null)
            return null;
        
        TWObject result = TWObjectFactory.createObject();
        
        if (sqlResult.getType() == SQLResultType.RESULT_SET)
        {
            // indicate the result type
            result.setPropertyValue("type", "RESULT_SET");
            
            // convert the columns
            TWList columns = TWObjectFactory.createList();
            
            // Maps each column's getName() to its zero-based position. A repeated name is
            // overwritten, so it keeps the last position: for columns ID, NAME, ID the map holds
            // ID→2 and NAME→1.
            Map<String, Integer> columnIndexes = new HashMap<String, Integer>();            
            int index = 0;
            for (SQLResultSetColumn sqlColumn : sqlResult.getColumns())
            {
                TWObject column = TWObjectFactory.createObject();
                
                column.setPropertyValue("catalogName", sqlColumn.getCatalogName());
                column.setPropertyValue("columnClassName", sqlColumn.getColumnClassName());
                column.setPropertyValue("columnDisplaySize", sqlColumn.getColumnDisplaySize());
                column.setPropertyValue("columnLabel", sqlColumn.getColumnLabel());
                column.setPropertyValue("columnName", sqlColumn.getColumnName());
                column.setPropertyValue("columnTypeName", sqlColumn.getColumnTypeName());
                column.setPropertyValue("nullable", sqlColumn.getNullable());
                column.setPropertyValue("precision", sqlColumn.getPrecision());
                column.setPropertyValue("scale", sqlColumn.getScale());
                column.setPropertyValue("schemaName", sqlColumn.getSchemaName());
                column.setPropertyValue("tableName", sqlColumn.getTableName());
                column.setPropertyValue("autoIncrement", sqlColumn.isAutoIncrement());
                column.setPropertyValue("caseSensitive", sqlColumn.isCaseSensitive());
                column.setPropertyValue("currency", sqlColumn.isCurrency());
                column.setPropertyValue("definitelyWritable", sqlColumn.isDefinitelyWritable());
                column.setPropertyValue("readOnly", sqlColumn.isReadOnly());
                column.setPropertyValue("searchable", sqlColumn.isSearchable());
                column.setPropertyValue("signed", sqlColumn.isSigned());
                column.setPropertyValue("writable", sqlColumn.isWritable());
                                
                columns.addArrayData(column);
                // The index is incremented only after the put, so the first column maps to 0,
                // matching its place in the columns list.
                columnIndexes.put(sqlColumn.getName(), index);
                ++index;
            }
            
            result.setPropertyValue("columns", columns);
            result.setPropertyValue("columnIndexes", columnIndexes);
            
            // convert the rows
            TWList rows = TWObjectFactory.createList();
            
            for (IndexedMap<String,Object> sqlRow : sqlResult.getRows())
            {
                // Each row carries its values twice: once as an ordered "data" list and once as
                // the row map under "indexedMap".
                TWObject row = TWObjectFactory.createIndexedMapObject();
                
                // getData supplies the values in column order, so position i in "data" lines up
                // with position i in "columns" and with the value stored in columnIndexes.
                row.setPropertyValue("data", TWObjectFactory.createList(sqlRow.getData()));
                
                TWObject indexedMap = TWObjectFactory.createObject();
                // The whole row map is passed to the one-argument setPropertyValue on a fresh
                // object.
                indexedMap.setPropertyValue(sqlRow);
                row.setPropertyValue("indexedMap", indexedMap);
                
                rows.addArrayData(row);
            }
            
            result.setPropertyValue("rows", rows);
        }
        else if (sqlResult.getType() == SQLResultType.UPDATE_COUNT)
        {
            // indicate the result type
            result.setPropertyValue("type", "UPDATE_COUNT");
            
            // create the update result
            result.setPropertyValue("updateCount", sqlResult.getUpdateCount());
        }
        else if (sqlResult.getType() == SQLResultType.OUT_VALUES)
        {
            // indicate the result type
            result.setPropertyValue("type", "OUT_VALUES");
            
            // create the out parm results
            result.setPropertyValue("outValues", TWObjectFactory.createList(sqlResult.getOutValues()));
        }
        
        return result;
    }
}
