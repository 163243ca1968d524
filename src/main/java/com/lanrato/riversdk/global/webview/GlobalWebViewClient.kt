/*
 * Keeps the SDK web view client's page handling and, once the base class has finished a page,
 * passes the page URL to the shared WebOperationTrackManager. The one-argument constructor passes
 * no progress dialog.
 */
package com.lanrato.riversdk.global.webview

import android.app.Dialog
import android.content.Context
import android.webkit.WebView
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient

open class GlobalWebViewClient : SDKWebViewClient {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, progressDialog: Dialog?) : super(context, progressDialog)

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        WebOperationTrackManager.getInstance().interceptUrl(url)
    }
}
