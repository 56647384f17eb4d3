/*
 * Forwards each call unchanged to one java.util.HashMap. Keys therefore also go by hashCode(), and
 * a null key or value is allowed. get, put and remove return null both when there is no mapping
 * and when the key maps to null.
 */
package daff.util;

/**
 * Maps keys to values, compared with equals(); the work is handed on to java.util.HashMap.
 */
public class HashMap {
    private java.util.HashMap<Object, Object> map;

    public HashMap(int initialCapacity) {
        this.map = new java.util.HashMap<Object, Object>(initialCapacity);
    }

    public boolean containsKey(Object key) {
        return this.map.containsKey(key);
    }

    public Object get(Object key) {
        return this.map.get(key);
    }

    public Object put(Object key, Object value) {
        return this.map.put(key, value);
    }

    public Object remove(Object key) {
        return this.map.remove(key);
    }

    public int size() {
        return this.map.size();
    }

    public void clear() {
        this.map.clear();
    }
}
