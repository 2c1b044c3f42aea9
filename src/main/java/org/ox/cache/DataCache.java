/*
 * Keeps three key-value maps in static fields: SDK requests, JSON objects and arbitrary objects.
 * Every DataCache instance therefore reads and writes the same process-wide data. saveObjects
 * writes the object map to ConfigManager storage as one JSON string.
 */
package org.ox.cache;

import java.util.HashMap;

import org.json.JSONObject;
import org.ox.model.SdkRequest;
import org.ox.a.cache.ConfigManager;

public class DataCache {
    /**
     * The maps are static, so their entries outlive any one instance. HashMap has no locking, so
     * callers on several threads must order their own access.
     */
    private static HashMap<String, SdkRequest> requests = new HashMap();
    private static HashMap<String, JSONObject> jsonObjectHashMap = new HashMap();
    private static HashMap<String, Object> objectHashMap = new HashMap();

    public DataCache() {
    }

    public SdkRequest getRequest(String key) {
        return requests.get(key);
    }

    public void removeRequest(String key) {
        requests.remove(key);
    }

    public void putJsonObject(String key, JSONObject value) {
        jsonObjectHashMap.put(key, value);
    }

    public JSONObject getJsonObject(String key) {
        return jsonObjectHashMap.get(key);
    }

    public void removeJsonObject(String key) {
        jsonObjectHashMap.remove(key);
    }

    public void putObject(String key, Object value) {
        objectHashMap.put(key, value);
    }

    public void removeObject(String key) {
        objectHashMap.remove(key);
    }

    public Object getObject(String key) {
        return objectHashMap.get(key);
    }

    // Persists the object map as JSON under the given key, if it holds anything.
    public void saveObjects(String key) {
        if (!objectHashMap.isEmpty()) {
            ConfigManager.putStoredValue(key, new JSONObject(objectHashMap).toString());
        }

    }
}
