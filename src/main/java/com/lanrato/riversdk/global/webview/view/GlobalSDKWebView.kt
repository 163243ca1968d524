/*
 * A web view subclass that passes every URL through HostDRManager's brand-host replacement before
 * loading, in both loadUrl overloads. All constructors lead to the three-argument one, which
 * passes null for the missing progress bar or dialog. init then installs a GlobalWebViewClient,
 * built with the progress dialog when one is given. It also links that client back to this view
 * and sets a new WebViewPresenter.
 */
package com.lanrato.riversdk.global.webview.view

import android.app.Dialog
import android.content.Context
import android.content.MutableContextWrapper
import android.widget.ProgressBar
import com.lanrato.riversdk.annotation.ApiAnnotation
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.global.webview.GlobalWebViewClient
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.jsbridge.WebViewPresenter

@ApiAnnotation
open class GlobalSDKWebView : SDKWebView {
    /**
     * The cast to Dialog? picks the dialog overload, since a bare null would match both
     * two-argument constructors.
     */
    constructor(context: MutableContextWrapper) : this(context, null as Dialog?)
    constructor(context: MutableContextWrapper, progressBar: ProgressBar?) : this(
        context,
        progressBar,
        null as Dialog?
    )

    constructor(context: MutableContextWrapper, progressDialog: Dialog?) : this(
        context,
        null as ProgressBar?,
        progressDialog
    )

    constructor(
        context: MutableContextWrapper,
        progressBar: ProgressBar?,
        progressDialog: Dialog?
    ) : super(context, progressBar, progressDialog) {
    }

    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>) {
        super.loadUrl(
            HostDRManager.getInstance().replaceWithBrandHost(url),
            additionalHttpHeaders
        )
    }

    override fun loadUrl(url: String) {
        super.loadUrl(HostDRManager.getInstance().replaceWithBrandHost(url))
    }

    override fun init(context: Context, progressBar: ProgressBar?, progressDialog: Dialog?) {
        super.init(context, progressBar, progressDialog)
        // The client gets the progress dialog only when one was passed; otherwise the
        // single-argument constructor is used.
        val webViewClient: GlobalWebViewClient = if (progressDialog != null) {
            GlobalWebViewClient(context, progressDialog)
        } else {
            GlobalWebViewClient(context)
        }
        this.webViewClient = webViewClient
        this.setWebViewClient(webViewClient)
        this.webViewClient.setSDKWebView(this)
        mPresenter = WebViewPresenter()
    }
}
