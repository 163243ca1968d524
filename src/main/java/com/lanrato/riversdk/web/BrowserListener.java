package com.lanrato.riversdk.web;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opens a link from a dialog in the browser or in the SDK webview. Java, so Kotlin callers may
 * pass a nullable activity or bundle and implementers may declare them non-null.
 */
public interface BrowserListener {
    void openBrowser(Activity activity, String url, boolean isLogin, boolean needHttpParams);

    void openWebview(Activity activity, String url, boolean isLogin, boolean needHttpParams, Bundle configBundle);
}
