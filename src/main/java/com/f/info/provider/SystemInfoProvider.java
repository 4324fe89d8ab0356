/*
 * Supplies a system-settings read, write and isEnabled to InfoProvider, keeping the data string
 * under one fixed Settings.System name. read gives null when the setting was never written, and a
 * write the system refuses is dropped without error.
 */
package com.f.info.provider;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Keeps informations in the system settings (Settings.System), usable only while the app may
 * write them.
 */
public class SystemInfoProvider extends InfoProvider {

    private static final String KEY = "com.f.info.provider.data";

    public SystemInfoProvider(Context context) {
        // Held by the InfoManager singleton: keep the application context only.
        super(context.getApplicationContext());
    }

    @Override
    protected String read() {
        return Settings.System.getString(context.getContentResolver(), KEY);
    }

    @Override
    protected void write(String data) {
        try {
            Settings.System.putString(context.getContentResolver(), KEY, data);
        } catch (IllegalArgumentException | SecurityException e) {
            // The system refuses a setting of this name: nothing is kept here, the other
            // providers still are written.
        }
    }

    /**
     * Settings.System.canWrite exists only from Android 6, so the version test comes first and
     * short-circuits on older systems.
     */
    @Override
    protected boolean isEnabled() {
        // Before Android 6 the WRITE_SETTINGS permission is granted at install.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }
}
