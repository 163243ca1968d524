/*
 * Fluent holder of the optional parts of a custom dialog; each setter stores its part, null
 * included, and returns this so calls chain, while reads are public and writes go only through the
 * setters.
 */
package com.lanrato.riversdk.core.customdialog.model

/**
 * Everything a CustomDialog shows: title, content and up to two buttons.
 */
class DialogParams {
    var titleParams: TitleParams? = null
        private set
    var contentParams: ContentParams? = null
        private set
    var confirmBtnParams: BtnParams? = null
        private set
    var cancelBtnParams: BtnParams? = null
        private set

    /**
     * Passing null here or to any other setter clears that part, and the dialog then leaves it
     * out.
     */
    fun setTitleParams(titleParams: TitleParams?): DialogParams {
        this.titleParams = titleParams
        return this
    }

    fun setContentParams(contentParams: ContentParams?): DialogParams {
        this.contentParams = contentParams
        return this
    }

    fun setConfirmBtnParams(confirmBtnParams: BtnParams?): DialogParams {
        this.confirmBtnParams = confirmBtnParams
        return this
    }

    fun setCancelBtnParams(cancelBtnParams: BtnParams?): DialogParams {
        this.cancelBtnParams = cancelBtnParams
        return this
    }
}
