/*
 * Converts a list of SQLResult objects into a JDOM element tree. Each result becomes a resultSet
 * element that holds record elements, and each record holds column elements with values as text.
 * transform picks the shape from the list size, and toResultSetXML fills each resultSet according
 * to the result's type.
 */
package alrano.sql;

import java.util.List;

import org.jdom.Element;

/**
 * Transforms a list of SQLResult objects into a single XML Document.
 * @see SQLResult
 */
public class LegacyTransformer extends SQLResultsTransformer<Element>
{
    public static final String COPYRIGHT    = "\n\n" +
                                              "(C) Copyright IBM Corporation 2011, 2019.\n\n";
    
    /**
     * Transforms a list of SQLResult objects into a single XML Document.
     * 
     * @param results the results list to transform
     */
    public Element transform(List<SQLResult> results) throws Exception
    {
        if (results == null)
            return null;
        
        // An empty list still yields a resultSet element, with both counts set to "0".
        if (results.size() == 0)
            return getEmptyResultXML();
        
        // A single result is returned unwrapped, so the root element is resultSet for one result
        // and resultSets for two or more. Consumers must handle both.
        if (results.size() == 1)
            return toResultSetXML(results.get(0));
        
        Element resultSets = new Element("resultSets");
        
        for (SQLResult sqlResult : results)
        {        
            resultSets.addContent(toResultSetXML(sqlResult));
        } 

        return resultSets;
    }

    private static Element getEmptyResultXML()
    {
        Element resultSet = new Element("resultSet");
        resultSet.setAttribute("recordCount", "0");
        resultSet.setAttribute("columnCount", "0");       
        
        return resultSet;
    }
    
    private static Element toResultSetXML(SQLResult sqlResult)
    {
        // A null entry gives null instead of an element.
        if (sqlResult == null)
            return null;
        
        Element resultSet = new Element("resultSet");

        if (sqlResult.getType() == SQLResultType.RESULT_SET)
        {
            // recordCount is the number of rows held in the result.
            resultSet.setAttribute("recordCount", String.valueOf(sqlResult.getRows().size()));
            resultSet.setAttribute("columnCount", String.valueOf(sqlResult.getColumns().size()));
            
            for (IndexedMap<String, Object> sqlRow : sqlResult.getRows())
            {
                Element record = new Element("record");
                int index = 0;
                
                for (Object value : sqlRow.getData())
                {
                    Element column = new Element("column");
                    // The value and the column label are paired by position: the nth value of
                    // getData gets the label of the nth entry in getColumns.
                    column.setAttribute("name", sqlResult.getColumns().get(index++).getColumnLabel());

                    // A null value leaves the column element with no content.
                    if (value != null)
                    {
                        column.addContent(String.valueOf(value));
                    }

                    record.addContent(column);
                }

                resultSet.addContent(record);
            }
        } 
        else if (sqlResult.getType() == SQLResultType.UPDATE_COUNT)
        {
            // The update count is reported as one record with one column named alteredRecordCount.
            // For example, a count of 3 gives that column the text "3".
            resultSet.setAttribute("recordCount", "1");
            resultSet.setAttribute("columnCount", "1");
            
            Element record = new Element("record");

            Element column = new Element("column");
            column.setAttribute("name", "alteredRecordCount");
            column.addContent(String.valueOf(sqlResult.getUpdateCount()));

            record.addContent(column);
            resultSet.addContent(record);
        }
        else if (sqlResult.getType() == SQLResultType.OUT_VALUES)
        {
            // Each out value becomes its own record with a single outValue column. For example,
            // two values give recordCount "2" and columnCount "1".
            resultSet.setAttribute("recordCount", String.valueOf(sqlResult.getOutValues().size()));
            resultSet.setAttribute("columnCount", "1");
            
            for (Object value : sqlResult.getOutValues())
            {
                Element record = new Element("record");

                Element column = new Element("column");
                column.setAttribute("name", "outValue");

                if (value != null)
                {
                    column.addContent(String.valueOf(value));
                }

                record.addContent(column);
                resultSet.addContent(record);
            }
        }
        
        return resultSet;
    }
}
