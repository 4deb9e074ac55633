package com.soul.sdk.utils.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json wrapper whose lookups answer a default instead of throwing.
 */
public class KJSONObject {
    private final JSONObject mJson;

    private KJSONObject(JSONObject json) {
        mJson = json;
    }

    public KJSONObject(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public static KJSONObject createJsonObject() {
        return new KJSONObject(new JSONObject());
    }

    public KJSONObject put(String key, Object value) {
        try {
            mJson.put(key, value instanceof KJSONObject ? ((KJSONObject) value).mJson : value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /** Null when the key is missing or not an object. */
    public KJSONObject getJSONObject(String key) {
        JSONObject jo = mJson.optJSONObject(key);
        return jo == null ? null : new KJSONObject(jo);
    }

    public String optString(String key) {
        return mJson.optString(key);
    }

    public String optString(String key, String defaultValue) {
        return mJson.optString(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return mJson.optString(key, defaultValue);
    }

    /** 0 when the key is missing or not a number. */
    public int getInt(String key) {
        return mJson.optInt(key, 0);
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
