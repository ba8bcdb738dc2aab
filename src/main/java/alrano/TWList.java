package alrano;

import java.util.ArrayList;

/**
 * A list of business objects and values, in the order they were added.
 */
public class TWList extends ArrayList<Object>
{
    public void addArrayData(Object item)
    {
        add(item);
    }
}
