package com.lanrato.riversdk.core.customdialog.model

/**
 * Message body of a custom dialog.
 */
class ContentParams {
    var text: String? = null
        private set

    fun setText(text: String?): ContentParams {
        this.text = text
        return this
    }
}
