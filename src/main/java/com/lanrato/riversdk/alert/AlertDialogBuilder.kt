package com.lanrato.riversdk.alert

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View

/**
 * Builds a system alert dialog with a title, a message or a view, a confirm and an optional cancel
 * button. A button listener gets the clicked button view; the dialog closes after it.
 */
class AlertDialogBuilder(private val activity: Activity?) {

    private var title: String? = null
    private var message: String? = null
    private var positiveText: String? = null
    private var positiveListener: ((View) -> Unit)? = null
    private var view: View? = null
    private var negativeText: String? = null
    private var negativeListener: ((View) -> Unit)? = null

    fun setView(view: View?): AlertDialogBuilder {
        this.view = view
        return this
    }

    fun setNegativeButton(text: String?, listener: (View) -> Unit): AlertDialogBuilder {
        negativeText = text
        negativeListener = listener
        return this
    }

    fun setTitle(title: String?): AlertDialogBuilder {
        this.title = title
        return this
    }

    fun setMessage(message: String?): AlertDialogBuilder {
        this.message = message
        return this
    }

    fun setPositiveButton(text: String?, listener: (View) -> Unit): AlertDialogBuilder {
        positiveText = text
        positiveListener = listener
        return this
    }

    /** Shows nothing when the activity is null or finishing. */
    fun show(): AlertDialog? {
        val act = activity ?: return null
        if (act.isFinishing) {
            return null
        }
        val dialog = AlertDialog.Builder(act)
            .setTitle(title)
            .setMessage(message)
            .setView(view)
            .setPositiveButton(positiveText, null)
            .setNegativeButton(negativeText, null)
            .create()
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener { view ->
            positiveListener?.invoke(view)
            dialog.dismiss()
        }
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setOnClickListener { view ->
            negativeListener?.invoke(view)
            dialog.dismiss()
        }
        return dialog
    }
}
