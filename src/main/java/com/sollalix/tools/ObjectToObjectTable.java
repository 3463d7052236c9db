package com.sollalix.tools;

import java.util.HashMap;

/**
 * Table from objects to objects (keys compared with equals).
 */
public class ObjectToObjectTable {
    private final HashMap<Object, Object> table = new HashMap<Object, Object>();

    /** @return the value put at this key, or null */
    public Object at(Object key) {
        return table.get(key);
    }

    public void atPut(Object key, Object value) {
        table.put(key, value);
    }
}
