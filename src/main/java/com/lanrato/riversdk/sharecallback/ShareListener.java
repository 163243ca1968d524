package com.lanrato.riversdk.sharecallback;

import java.util.Map;

/**
 * Outcome of one platform share. Java, so Kotlin listeners may declare the result and the params
 * map nullable or not.
 */
public interface ShareListener<T> {
    void onSuccess(T result);

    void onCancel();

    void onFailure(int code, String msg);

    void onError(int code, String msg, Map params);
}
