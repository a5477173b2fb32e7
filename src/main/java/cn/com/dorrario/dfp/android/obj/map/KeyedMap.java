/*
 * Pairs a string map with a key string; both can be set at construction or later, and getEntries
 * returns the stored map reference itself.
 */
package cn.com.dorrario.dfp.android.obj.map;

import java.util.Map;

public class KeyedMap {
    private String key;
    private Map<String, String> entries;

    public KeyedMap() {

    }

    public KeyedMap(Map<String, String> entries, String key) {
        this.key = key;
        this.entries = entries;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setEntries(Map<String, String> entries) {
        this.entries = entries;
    }

    public Map<String, String> getEntries() {
        return this.entries;
    }

}
