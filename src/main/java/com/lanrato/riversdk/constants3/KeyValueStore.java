package com.lanrato.riversdk.constants3;

import android.content.Context;
import android.os.Bundle;

/**
 * Typed reads and writes of one key-value store. Java, so Kotlin implementations may declare
 * keys, values and defaults nullable or not.
 */
public interface KeyValueStore {
    String getString(Context context, String key, String defaultValue);

    void setString(Context context, String key, String value);

    int getInt(Context context, String key, int defaultValue);

    void setInt(Context context, String key, int value);

    boolean getBool(Context context, String key, boolean defaultValue);

    void setBool(Context context, String key, boolean value);

    long getLong(Context context, String key, long defaultValue);

    void setLong(Context context, String key, long value);

    /** Writes every entry of the bundle. */
    void setBundle(Context context, Bundle bundle);
}
