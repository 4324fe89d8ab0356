/*
 * Robolectric tests for InfoManager. Before each test, a fixed ANDROID_ID is set and the singleton
 * is reset, so every getInstance builds a new manager over the same storage. One test checks that
 * empty storage yields an InfoData with every field empty. The other stores a value and resets the
 * singleton to imitate a restart. It then breaks or changes the SystemInfoProvider,
 * SettingsInfoProvider and NetworkInfoProvider copies in turn. This shows which copy fetchInfo
 * uses and that store rewrites all three.
 */
package com.f.info.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Info store: a stored value outlives the process, corrupt data is passed over, nothing
 * stored gives empty data.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoManagerTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // This id is later expected back as the stored primaryId.
        Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        restartProcess();
    }

    /** What a process restart does to the singleton; storage stays. */
    private static void restartProcess() throws Exception {
        // Nulls the private static field instance through reflection, so the test depends on that
        // field name.
        Field field = InfoManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void nothingStoredGivesEmptyData() {
        InfoData info = InfoManager.getInstance(mContext).fetchInfo();
        assertNotNull(info);
        assertNull(info.value);
        assertNull(info.primaryId);
        assertNull(info.secondaryId);
        assertEquals(0L, info.timestamp);
    }

    @Test
    public void storedValueOutlivesProcessAndCorruptProviderIsPassedOver() throws Exception {
        // All three storages are usable here
        assertTrue(new SystemInfoProvider(mContext).isEnabled());
        assertTrue(new SettingsInfoProvider(mContext).isEnabled());
        assertTrue(new NetworkInfoProvider(mContext).isEnabled());

        // Taken before store, so the stored timestamp must not be earlier than this.
        long before = System.currentTimeMillis();
        InfoManager.getInstance(mContext).store("学号 20240001");
        InfoData stored = InfoManager.getInstance(mContext).fetchInfo();
        assertEquals("a1b2c3d4e5f60718", stored.primaryId);
        // secondaryId has no fixed expected value here, so only its validity is checked.
        assertTrue(InfoCodec.isValidId(stored.secondaryId));
        assertTrue(stored.timestamp >= before);

        // New process: a new InfoManager reads the same value with the same ids
        restartProcess();
        InfoData info = InfoManager.getInstance(mContext).fetchInfo();
        assertEquals("学号 20240001", info.value);
        assertEquals(stored.primaryId, info.primaryId);
        assertEquals(stored.secondaryId, info.secondaryId);
        assertEquals(stored.timestamp, info.timestamp);

        // Each storage holds its own copy
        SystemInfoProvider system = new SystemInfoProvider(mContext);
        SettingsInfoProvider settings = new SettingsInfoProvider(mContext);
        NetworkInfoProvider network = new NetworkInfoProvider(mContext);
        assertEquals("学号 20240001", system.load().value);
        assertEquals("学号 20240001", settings.load().value);
        assertEquals("学号 20240001", network.load().value);

        // Corrupt the system settings copy: it loads nothing, the next provider answers
        String raw = system.read();
        // Replacing just the first character of the raw text is enough for load to reject the copy
        // and return null.
        system.write("X" + raw.substring(1));
        assertNull(system.load());
        restartProcess();
        // With that copy rejected, a fresh manager still returns the stored value from another
        // provider.
        assertEquals("学号 20240001", InfoManager.getInstance(mContext).fetchInfo().value);

        // The preferences copy too, and a different value in the file: the file answers
        settings.write("not stored form");
        assertNull(settings.load());
        // The file copy is edited through load and save, so it stays in valid form while holding a
        // value the other copies lack.
        InfoData other = network.load();
        other.value = "文件里的值";
        network.save(other);
        restartProcess();
        // Both earlier copies are unreadable, so NetworkInfoProvider supplies the value, and its
        // secondaryId is still the first one stored.
        InfoData fromFile = InfoManager.getInstance(mContext).fetchInfo();
        assertEquals("文件里的值", fromFile.value);
        assertEquals(stored.secondaryId, fromFile.secondaryId);

        // Storing again keeps the ids and mends every copy
        InfoManager.getInstance(mContext).store("新值");
        // Storing again makes the two broken copies load again with the new value, while the ids
        // stay unchanged.
        assertEquals("新值", system.load().value);
        assertEquals("新值", settings.load().value);
        assertEquals(stored.primaryId, settings.load().primaryId);
        assertEquals(stored.secondaryId, network.load().secondaryId);
    }
}
