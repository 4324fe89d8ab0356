/*
 * Switches SoLoader to test mode before the app's own start-up runs under Robolectric.
 */
package com.galnerex.ysd;

import com.facebook.soloader.SoLoader;

/**
 * Host set-up under Robolectric: Fresco's SoLoader has no native library dir there, so it runs in
 * test mode before the app's own start-up.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
