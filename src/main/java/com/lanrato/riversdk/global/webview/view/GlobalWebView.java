/*
 * A WebView subclass that sends each URL passed to either loadUrl overload through the shared
 * UrlProcessor instance before handing it to SDKWebView. The three constructors only forward their
 * context and optional progress widget to the superclass.
 */
package com.lanrato.riversdk.global.webview.view;

import android.app.Dialog;
import android.content.MutableContextWrapper;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.dereflection.annotation.Instance;
import com.lanrato.riversdk.v.UrlProcessor;

import java.util.Map;

@Instance
public class GlobalWebView extends SDKWebView {

    public static final String TAG = "GlobalWebView";

    public GlobalWebView(MutableContextWrapper context) {
        super(context);
    }

    public GlobalWebView(MutableContextWrapper context, ProgressBar bar) {
        super(context, bar);
    }

    public GlobalWebView(MutableContextWrapper context, Dialog progressDialog) {
        super(context, progressDialog);
    }

    @Override
    public void loadUrl(@NonNull String url) {
        // The superclass loads the string returned by process, not the caller's url.
        super.loadUrl(UrlProcessor.getInstance().process(url));
    }

    @Override
    public void loadUrl(@NonNull String url, @NonNull Map<String, String> additionalHttpHeaders) {
        // The headers map goes through unchanged; only the URL is processed.
        super.loadUrl(UrlProcessor.getInstance().process(url), additionalHttpHeaders);
    }

}
