/*
 * Holds three static, process-wide string maps for entries, headers and cookies; volatile covers
 * only the map references.
 */
package app.cache;

import java.util.HashMap;

public class ParamCache {
    public static volatile HashMap<String, String> entries = new HashMap<>();
    public static volatile HashMap<String, String> headers = new HashMap<>();
    public static volatile HashMap<String, String> cookies = new HashMap<>();
}
