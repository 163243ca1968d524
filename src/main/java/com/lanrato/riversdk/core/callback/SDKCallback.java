package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * Result callback handed to the SDK by the game: a status code (1 = success) and a string map.
 * Java, so Kotlin subclasses may declare the map as Map, MutableMap or nullable.
 */
public abstract class SDKCallback {
    public abstract void onResult(int code, Map<String, String> params);
}
