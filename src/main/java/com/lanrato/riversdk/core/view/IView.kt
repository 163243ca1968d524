package com.lanrato.riversdk.core.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout

/**
 * A screen hosted by SDKLoginActivity. It receives the activity's lifecycle calls and
 * handles its own clicks.
 */
abstract class IView(activity: Activity?) : FrameLayout(activity), View.OnClickListener {

    @JvmField
    protected val mActivity: Activity = activity!!

    // Extras the hosting activity was started with
    @JvmField
    protected val mBundle: Bundle? = mActivity.intent?.extras

    /** Hides the typed text of a password field. */
    protected fun setEditTextPwdInputType(editText: EditText) {
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }

    abstract fun onCreate(activity: Activity?)

    abstract fun onStart(activity: Activity?)

    abstract fun onResume(activity: Activity?)

    abstract fun onPause(activity: Activity?)

    abstract fun onStop(activity: Activity?)

    abstract fun onDestroy(activity: Activity?)

    abstract fun onRestart(activity: Activity?)

    abstract fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?)
}
