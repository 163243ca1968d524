package com.lanrato.riversdk.core.customdialog.model

/**
 * A button of a custom dialog. With a link, a click opens it: in the browser for the action
 * "openBrowser", otherwise in the SDK webview.
 */
class BtnParams {
    var text: String? = null
        private set
    var link: String? = null
        private set
    var action: String? = null
        private set

    fun setText(text: String?): BtnParams {
        this.text = text
        return this
    }

    fun setLink(link: String?): BtnParams {
        this.link = link
        return this
    }

    fun setAction(action: String?): BtnParams {
        this.action = action
        return this
    }
}
