/*
 * Extends Map with methods that return its values and keys as lists, so a row's values can be read
 * in order.
 */
package alrano.sql;

import java.util.List;
import java.util.Map;

/**
 * Provides some convenience methods for a Map
 */
public interface IndexedMap<K,V> extends Map<K,V> {
    public static final String COPYRIGHT = "\n\n" +
                                           "(C) Copyright IBM Corporation 2011, 2019.\n\n";

    public V put(K key, V value);    
    public List<V> getData();
    public List<K> getKeys();
}
