package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.Nullable;

import com.lanrato.riversdk.core.webveiew.SDKWebView;

import java.lang.ref.WeakReference;

/**
 * Java base of SDKJSMethod, so Kotlin subclasses use getActivity()/getWebView() as the properties
 * `activity` and `webView`, and may override getActivity(). Holds the web view weakly, so a bridge
 * kept by a page does not keep a destroyed view alive.
 */
public abstract class BaseJSMethod {

    protected WeakReference<SDKWebView> mWebViewWF = new WeakReference<>(null);

    @Nullable
    public SDKWebView getWebView() {
        return mWebViewWF.get();
    }

    public void setWebView(@Nullable SDKWebView webView) {
        mWebViewWF = new WeakReference<>(webView);
    }

    /**
     * The activity the web view is shown in, or null when the view is gone or not in an activity.
     */
    @Nullable
    public Activity getActivity() {
        SDKWebView webView = mWebViewWF.get();
        Context context = webView == null ? null : webView.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
