/*
 * Implements Storage on a private SharedPreferences file named "ox_sharedPreferences", writing
 * each value synchronously.
 */
package org.ox.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesStorage implements Storage {

    private Context context;

    public SharedPreferencesStorage(Context context) {
        this.context = context;
    }

    @Override
    public boolean put(String key, String value) {
        // commit blocks until the write finishes and returns false if it failed; each put uses a
        // new editor.
        return getEditor().putString(key, value).commit();
    }

    @Override
    public String get(String key, String defaultValue) {
        // A null default becomes "", so an absent key reads as an empty string rather than null.
        if (defaultValue == null) {
            defaultValue = "";
        }
        return getPreferences().getString(key, defaultValue);
    }

    private SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("ox_sharedPreferences", Context.MODE_PRIVATE);
    }
}
