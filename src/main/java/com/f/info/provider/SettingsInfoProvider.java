/*
 * Supplies a preferences-based read, write and isEnabled to InfoProvider. The data string sits
 * under one key of a private preferences file, and read gives null when nothing was written.
 */
package com.f.info.provider;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Keeps informations in the app's preferences.
 */
public class SettingsInfoProvider extends InfoProvider {

    private static final String PREFERENCES = "info_provider";
    private static final String KEY = "data";

    public SettingsInfoProvider(Context context) {
        // Held by the InfoManager singleton: keep the application context only.
        super(context.getApplicationContext());
    }

    private SharedPreferences getPreferences() {
        // Looked up on each call from the application context kept by the constructor; the system
        // hands back the same instance for the same name.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    protected String read() {
        return getPreferences().getString(KEY, null);
    }

    @Override
    protected void write(String data) {
        // commit: the data is on disk before store() returns.
        getPreferences().edit().putString(KEY, data).commit();
    }

    @Override
    protected boolean isEnabled() {
        // Preferences live in the app's data directory; they are usable while it can be written.
        String dataDir = context.getApplicationInfo().dataDir;
        return dataDir != null && new File(dataDir).canWrite();
    }
}
