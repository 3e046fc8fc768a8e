// Stand-in for the maker's XDroidMvp fork (com.nesun.xdroidmvp), written from this project's callers.
package com.nesun.xdroidmvp.cache;

import android.content.Context;
import android.content.SharedPreferences;

/** Key-value settings kept in SharedPreferences; the application initialises it once at start. */
public class MMKVCache {
    public static final String FILE_NAME = "mmkv_cache";
    private static volatile MMKVCache instance;
    private final SharedPreferences prefs;

    private MMKVCache(Context context) {
        prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void initialize(Context context) {
        instance = new MMKVCache(context.getApplicationContext());
    }

    public static MMKVCache getInstance() {
        if (instance == null) throw new IllegalStateException("MMKVCache.initialize(Context) was not called");
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
}
