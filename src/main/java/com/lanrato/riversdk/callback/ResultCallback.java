package com.lanrato.riversdk.callback;

/**
 * Result of a network request: the parsed body on success, an error message otherwise.
 * Java, so Kotlin implementations may declare the result and message nullable or not.
 */
public interface ResultCallback<T> {
    void callbackSuccess(T result);

    void callbackError(String error);
}
