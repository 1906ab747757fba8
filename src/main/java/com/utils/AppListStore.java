/*
 * Persists two parallel string lists as JSON arrays in a private SharedPreferences file named
 * app_list, through one process-wide instance.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.List;

/**
 * Keeps the developer's listed apps, titles and package ids in matching order, in the app's
 * SharedPreferences so that they outlive the process.
 */
public class AppListStore {
    private static AppListStore instance;
    private final SharedPreferences preferences;

    private AppListStore(Context context) {
        preferences = context.getSharedPreferences("app_list", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads can't each build an instance; only the application context is
     * kept, so the singleton never holds an activity.
     */
    public static synchronized AppListStore getInstance(Context context) {
        if (instance == null) {
            instance = new AppListStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Both arrays go in one edit and are written together, and commit blocks the caller until the
     * write ends. The two lists' lengths are not checked to match.
     */
    public void saveApps(List<String> titles, List<String> appIds) {
        preferences.edit()
                .putString("titles", new JSONArray(titles).toString())
                .putString("appIds", new JSONArray(appIds).toString())
                .commit();
    }
}
