/*
 * Turns text into a stored form that decodes to null when damaged, and supplies two device ids.
 * encode appends a CRC32 of the UTF-8 bytes to their Base64, and decode recomputes that CRC over
 * the decoded bytes and rejects any mismatch. The primary id is read from the system on each call.
 * The secondary id is a UUID generated once and kept in a private preferences file, with access
 * serialized so all callers share one value.
 */
package com.f.info.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * Encoding of the stored form and the ids of this device.
 * <p>
 * Stored form: Base64 of the UTF-8 text, a ':' and the CRC32 of the text in hex, so that data
 * damaged in storage decodes to null.
 */
public final class InfoCodec {

    private static final char SEPARATOR = ':';

    /** Preferences holding the id this app generates once. */
    private static final String ID_PREFERENCES = "info_codec";
    private static final String KEY_SECONDARY_ID = "secondary_id";

    /** Ids are ANDROID_ID (hex) or a UUID. */
    private static final Pattern ID_PATTERN = Pattern.compile("[0-9A-Za-z-]+");

    private InfoCodec() {
    }

    /**
     * Encode text into the stored form.
     *
     * @param data the text.
     * @return the stored form, or null for null text.
     */
    public static String encode(String data) {
        if (data == null) {
            return null;
        }
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        // Example: "ab" gives its Base64 "YWI=", then ':', then eight lowercase hex digits of the
        // CRC. Neither the Base64 alphabet nor hex digits contain ':', so decode finds the
        // separator with lastIndexOf.
        return Base64.encodeToString(bytes, Base64.NO_WRAP) + SEPARATOR + checksum(bytes);
    }

    /**
     * Decode the stored form.
     *
     * @param data the stored form.
     * @return the text, or null when the data is missing or damaged.
     */
    public static String decode(String data) {
        if (data == null) {
            return null;
        }
        int index = data.lastIndexOf(SEPARATOR);
        if (index < 0) {
            return null;
        }
        byte[] bytes;
        try {
            // Android's Base64 throws IllegalArgumentException on malformed input; it is caught
            // and treated like damaged data.
            bytes = Base64.decode(data.substring(0, index), Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // The comparison is on exact text, so the checksum must be the lowercase, zero-padded form
        // that checksum produces.
        if (!checksum(bytes).equals(data.substring(index + 1))) {
            return null;
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * A value is valid when it holds some text.
     */
    public static boolean isValidValue(String value) {
        return value != null && value.trim().length() > 0;
    }

    /**
     * An id is valid when it is made of letters, digits and '-' only.
     */
    public static boolean isValidId(String id) {
        return id != null && ID_PATTERN.matcher(id).matches();
    }

    /**
     * The primary id of this device: ANDROID_ID.
     *
     * @return the id, or null when the system has none.
     */
    public static String getPrimaryId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The secondary id of this device: a UUID this app generates on first use and keeps in its
     * preferences.
     */
    public static synchronized String getSecondaryId(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(ID_PREFERENCES, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_SECONDARY_ID, null);
        // A missing id, or one with other characters, is replaced. A UUID string holds only hex
        // digits and '-', so it passes isValidId next time. commit writes synchronously, and the
        // method lock keeps two threads from each generating and storing a different UUID.
        if (!isValidId(id)) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_SECONDARY_ID, id).commit();
        }
        return id;
    }

    private static String checksum(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes, 0, bytes.length);
        // getValue holds the unsigned 32-bit CRC in a long; %08x pads it to eight digits, so 0x1a
        // becomes 0000001a.
        return String.format(Locale.US, "%08x", crc.getValue());
    }
}
