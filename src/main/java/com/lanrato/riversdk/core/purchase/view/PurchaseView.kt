package com.lanrato.riversdk.core.purchase.view

import android.app.Activity
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallbackInstance

/**
 * Page shown while a store purchase runs. Subclasses lay out the page in [onCreate] and then call
 * [purchase].
 */
open class PurchaseView(activity: Activity, bundle: Bundle?) : FrameLayout(activity) {

    protected val mBundle: Bundle = bundle ?: Bundle()

    open fun onCreate(activity: Activity) {
        LogHelper.d(TAG, "onCreate activity=$activity")
    }

    /** Spins the loading image until the page closes. */
    protected fun showAnim(view: ImageView?) {
        val anim = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        anim.duration = 1000
        anim.repeatCount = Animation.INFINITE
        anim.interpolator = LinearInterpolator()
        view?.startAnimation(anim)
    }

    /**
     * No store billing client is part of the SDK: the game is told the store is unavailable and
     * the page closes.
     */
    protected fun purchase(activity: Activity) {
        val msg = ResourceUtils.getString(activity, "r1_gp_billing_exception")
        LogHelper.w(TAG, "purchase store billing unavailable")
        SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE)
            ?.onResult(0, mapOf("msg" to msg))
        activity.finish()
    }

    companion object {
        private const val TAG = "PurchaseView"
    }
}
