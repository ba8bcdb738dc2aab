package alrano.sql;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A map that also keeps every put in order: getKeys() and getData() hold one entry per put, so
 * a row's values pair by position with its columns even where two columns share a name. The map
 * itself keeps the later value of such a name.
 */
public class IndexedMapImpl<K,V> extends LinkedHashMap<K,V> implements IndexedMap<K,V>
{
    private final List<K> keys;
    private final List<V> data;

    public IndexedMapImpl(int capacity)
    {
        super(capacity);
        this.keys = new ArrayList<K>(capacity);
        this.data = new ArrayList<V>(capacity);
    }

    public V put(K key, V value)
    {
        this.keys.add(key);
        this.data.add(value);
        return super.put(key, value);
    }

    public List<V> getData()
    {
        return this.data;
    }

    public List<K> getKeys()
    {
        return this.keys;
    }
}
