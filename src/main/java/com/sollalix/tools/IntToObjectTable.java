package com.sollalix.tools;

import java.util.HashMap;

/**
 * Table from ints to objects.
 */
public class IntToObjectTable {
    private final HashMap<Integer, Object> table = new HashMap<Integer, Object>();

    /** @return the value put at this key, or null */
    public Object at(int key) {
        return table.get(key);
    }

    public void atPut(int key, Object value) {
        table.put(key, value);
    }
}
