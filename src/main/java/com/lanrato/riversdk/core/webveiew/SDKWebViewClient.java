package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Base client of SDK web views: shows the optional progress dialog while a page loads and reports
 * page start, success and main-frame failure to an OnPageLoadResultListener.
 * Written in Java so that Kotlin subclasses may override the callbacks with nullable or non-null
 * parameters, as they each do.
 */
public class SDKWebViewClient extends WebViewClient {

    private static final String TAG = "SDKWebViewClient";

    protected final Context context;

    private final Dialog progressDialog;

    private SDKWebView sdkWebView;

    private OnPageLoadResultListener pageLoadResultListener;

    public SDKWebViewClient(Context context) {
        this(context, null);
    }

    public SDKWebViewClient(Context context, Dialog progressDialog) {
        this.context = context;
        this.progressDialog = progressDialog;
    }

    /**
     * The activity behind the context this client was created with.
     */
    protected Activity getActivity() {
        Context ctx = context;
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) {
                return (Activity) ctx;
            }
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        throw new IllegalStateException("SDKWebViewClient context is not an activity: " + context);
    }

    public void setSDKWebView(SDKWebView webView) {
        sdkWebView = webView;
    }

    public void setOnPageLoadResultListener(OnPageLoadResultListener listener) {
        pageLoadResultListener = listener;
    }

    /**
     * An address of another scheme than the web's (a deep link back to the app, such as
     * riversdkproxy://riversdk_fb) is handed to the app that takes it instead of being loaded.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")
                || scheme.equalsIgnoreCase("about") || scheme.equalsIgnoreCase("javascript")) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        LogHelper.d(TAG, "shouldOverrideUrlLoading hands " + scheme + " to the app");
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogHelper.w(TAG, "no app takes " + url);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogHelper.d(TAG, "onPageStarted url = " + url);
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        if (pageLoadResultListener != null) {
            pageLoadResultListener.onPageLoadStart(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LogHelper.d(TAG, "onPageFinished url = " + url);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (pageLoadResultListener != null) {
            pageLoadResultListener.onPageLoadSuc(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Failed sub-resources (images, scripts) do not fail the page.
        if (request != null && request.isForMainFrame()) {
            String url = String.valueOf(request.getUrl());
            String description = error != null ? String.valueOf(error.getDescription()) : "";
            int errorCode = error != null ? error.getErrorCode() : 0;
            LogHelper.e(TAG, "onReceivedError url = " + url + " code = " + errorCode);
            if (pageLoadResultListener != null) {
                pageLoadResultListener.onPageLoadFail(url, description, errorCode);
            }
        }
    }

    /**
     * Told about the main page of each load.
     */
    public interface OnPageLoadResultListener {
        void onPageLoadStart(String url);

        void onPageLoadSuc(String url);

        void onPageLoadFail(String url, String description, int errorCode);
    }
}
