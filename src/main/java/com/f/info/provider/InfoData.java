/*
 * Plain holder whose toString writes a JSON object with all four keys, and whose parse reads that
 * text back or returns null for text that is not such an object. Null strings are written as JSON
 * null, so every key is always present. They read back as null again, so a toString/parse round
 * trip keeps nulls.
 */
package com.f.info.provider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Informations kept by the providers: a value, the ids of the device that stored it and the
 * time it was stored.
 */
public class InfoData {

    private static final String KEY_VALUE = "value";
    private static final String KEY_PRIMARY_ID = "primaryId";
    private static final String KEY_SECONDARY_ID = "secondaryId";
    private static final String KEY_TIMESTAMP = "timestamp";

    public String value = null;
    public String primaryId = null;
    public String secondaryId = null;
    public long timestamp = 0L;

    public InfoData() {
    }

    /**
     * The stored form (a JSON object); {@link #parse(String)} reads it back.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_VALUE, value == null ? JSONObject.NULL : value);
            json.put(KEY_PRIMARY_ID, primaryId == null ? JSONObject.NULL : primaryId);
            json.put(KEY_SECONDARY_ID, secondaryId == null ? JSONObject.NULL : secondaryId);
            json.put(KEY_TIMESTAMP, timestamp);
        } catch (JSONException e) {
            // Keys are fixed and non-null: put never fails here.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /**
     * Read back the stored form written by {@link #toString()}.
     *
     * @param data the stored form.
     * @return the informations, or null when the data is not in that form.
     */
    public static InfoData parse(String data) {
        if (data == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            InfoData info = new InfoData();
            info.value = optString(json, KEY_VALUE);
            info.primaryId = optString(json, KEY_PRIMARY_ID);
            info.secondaryId = optString(json, KEY_SECONDARY_ID);
            // timestamp is required: getLong throws when the key is missing or not a number, so
            // parse returns null rather than a half-filled object.
            info.timestamp = json.getLong(KEY_TIMESTAMP);
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    private static String optString(JSONObject json, String key) throws JSONException {
        // A missing key and an explicit JSON null both give Java null, not any text form of null.
        if (!json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.getString(key);
    }
}
