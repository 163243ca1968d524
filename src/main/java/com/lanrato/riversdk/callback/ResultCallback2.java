package com.lanrato.riversdk.callback;

/**
 * Three-way result with a status code: success with data, an error (network or exception),
 * or a failure reported by the server. Java, so Kotlin implementations may declare the data
 * and messages nullable or not.
 */
public interface ResultCallback2<T> {
    void onSuccess(int statusCode, T data);

    void onError(int statusCode, String errorMsg);

    void onFailure(int statusCode, String errorMsg);
}
