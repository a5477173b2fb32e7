/*
 * Maps a string key to an entry that pairs a string map with a string.
 */
package cn.com.dorrario.dfp.android.obj.map;

import java.util.Map;

public interface EntryLookup {
    Map.Entry<Map<String, String>, String> lookupEntry(String key);
}
