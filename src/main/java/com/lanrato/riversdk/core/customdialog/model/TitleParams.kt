package com.lanrato.riversdk.core.customdialog.model

/**
 * Title of a custom dialog.
 */
class TitleParams {
    var text: String? = null
        private set

    fun setText(text: String?): TitleParams {
        this.text = text
        return this
    }
}
