package com.lanrato.riversdk.listener

/**
 * Answers from an SDK dialog. Only confirm and cancel must be handled; the rest are optional.
 */
interface DialogListener {

    fun onConfirm()

    fun onCancel()

    /** Confirmation that carries data from the dialog's page. */
    fun onConfirm(params: String) {
    }

    fun onError(e: Exception?) {
    }

    /** The user asked not to see the dialog again. */
    fun onNeverShow() {
    }
}
