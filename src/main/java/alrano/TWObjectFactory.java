package alrano;

import java.util.List;

/**
 * Creates business objects and lists.
 */
public class TWObjectFactory
{
    public static TWObject createObject()
    {
        return new TWObject();
    }

    /**
     * Creates the object that holds one row of a result set.
     */
    public static TWObject createIndexedMapObject()
    {
        return new TWObject();
    }

    public static TWList createList()
    {
        return new TWList();
    }

    /**
     * Creates a list holding the items of the given list.
     */
    public static TWList createList(List<?> items)
    {
        TWList list = new TWList();
        list.addAll(items);
        return list;
    }
}
