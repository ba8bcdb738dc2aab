package alrano;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A business object: named properties, read back as a map in the order they were set.
 */
public class TWObject extends LinkedHashMap<String, Object>
{
    public void setPropertyValue(String name, Object value)
    {
        put(name, value);
    }

    /**
     * Sets one property per entry of the map.
     */
    public void setPropertyValue(Map<String, ?> properties)
    {
        putAll(properties);
    }
}
