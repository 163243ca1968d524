/*
 * Converts dp to pixels and reads orientation, layout direction, real display size and system bar
 * heights and visibility, each as a stateless call on the given Context or Activity. Bar heights
 * and the navigation bar flag are looked up by name among the platform's "android" resources, so a
 * missing one gives 0 or false instead of an exception. Visibility is read from the decor view's
 * root window insets.
 */
package com.lanrato.riversdk.common.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** Screen sizes, orientation and system bars. */
object DisPlayUtil {

    /** [dp] density-independent pixels in pixels. */
    @JvmStatic
    fun dip2px(context: Context?, dp: Float): Int {
        // Without a context there are no display metrics, so the value comes back unscaled: 8f
        // gives 8.
        if (context == null) {
            return dp.toInt()
        }
        // applyDimension multiplies by the density and toInt truncates rather than rounds, so 10dp
        // at density 1.5 gives 15 and 1dp at density 0.75 gives 0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
    }

    /** [dp] density-independent pixels in pixels. */
    @JvmStatic
    fun toDp(context: Context?, dp: Int): Int = dip2px(context, dp.toFloat())

    /**
     * A null context or an undefined orientation gives false here and in isScreenLandscape alike.
     */
    @JvmStatic
    fun isScreenPortrait(context: Context?): Boolean =
        context?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT

    @JvmStatic
    fun isScreenLandscape(context: Context?): Boolean =
        context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** True when the layout runs left to right. */
    @JvmStatic
    fun isLTR(context: Context?): Boolean =
        context?.resources?.configuration?.layoutDirection != View.LAYOUT_DIRECTION_RTL

    /** Width and height of the whole display in pixels, system bars included. */
    @JvmStatic
    fun getRealScreenSize(context: Context): IntArray {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getRealMetrics(metrics)
        return intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }

    @JvmStatic
    fun getStatusHeight(context: Context): Int = getSystemDimen(context, "status_bar_height")

    @JvmStatic
    fun getNavBarHeight(context: Context): Int = getSystemDimen(context, "navigation_bar_height")

    /** True when the device draws a navigation bar on screen. */
    @JvmStatic
    fun isSupportNavBar(context: Context): Boolean {
        // Id 0 means the platform defines no such flag; the && then returns false without calling
        // getBoolean.
        val id = context.resources.getIdentifier("config_showNavigationBar", "bool", "android")
        return id != 0 && context.resources.getBoolean(id)
    }

    @JvmStatic
    fun isStatusBarVisible(activity: Activity): Boolean =
        isBarVisible(activity, WindowInsetsCompat.Type.statusBars())

    @JvmStatic
    fun isNavBarVisible(activity: Activity): Boolean =
        isBarVisible(activity, WindowInsetsCompat.Type.navigationBars())

    private fun isBarVisible(activity: Activity, type: Int): Boolean {
        // Insets are null while the decor view is not attached, and the bar then counts as hidden.
        val insets = ViewCompat.getRootWindowInsets(activity.window.decorView) ?: return false
        return insets.isVisible(type)
    }

    private fun getSystemDimen(context: Context, name: String): Int {
        val id = context.resources.getIdentifier(name, "dimen", "android")
        // A name the platform does not define gives 0 instead of a lookup with id 0.
        return if (id == 0) 0 else context.resources.getDimensionPixelSize(id)
    }
}
