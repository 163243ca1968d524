package com.lanrato.riversdk.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the game's Application, tracks the Activity in front and fans SDK lifecycle events
 * (init, login, logout, enter server, destroy) out to registered listeners.
 */
object RiverSDKApplicationProxy {
    private const val TAG = "RiverSDKApplicationProxy"

    const val LIFECYCLE_INIT = 1
    const val LIFECYCLE_LOGIN = 2
    const val LIFECYCLE_LOGOUT = 3
    const val LIFECYCLE_ENTER_SERVER = 4
    const val LIFECYCLE_DESTROY = 5

    interface SDKLifecycleCallback {
        fun onInit()
        fun onLogin()
        fun onLogout()
        fun onEnterServer()
        fun onDestroy()
    }

    @Volatile
    private var application: Application? = null

    @Volatile
    private var currentActivity: WeakReference<Activity>? = null

    private val lifecycleCallbacks = CopyOnWriteArrayList<SDKLifecycleCallback>()

    private val activityCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            currentActivity = WeakReference(activity)
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {
            currentActivity = WeakReference(activity)
        }

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {
            if (currentActivity?.get() === activity) {
                currentActivity = null
            }
        }
    }

    /**
     * Keeps the Application of [context] and starts tracking activities; called once when the SDK
     * starts. An Activity passed here becomes the current one, since it was created before tracking.
     */
    @JvmStatic
    fun init(context: Context) {
        if (context is Activity) {
            currentActivity = WeakReference(context)
        }
        if (application != null) {
            return
        }
        val app = context.applicationContext as? Application ?: return
        application = app
        app.registerActivityLifecycleCallbacks(activityCallbacks)
        LogHelper.d(TAG, "init application=$app")
    }

    @JvmStatic
    fun getApplication(): Application? = application

    @JvmStatic
    fun getContext(): Context? = application

    /** The Activity last created or resumed, or null once it is destroyed. */
    @JvmStatic
    fun getCurrentActivity(): Activity? = currentActivity?.get()

    @JvmStatic
    fun registerSDKLifecycleCallbacks(callback: SDKLifecycleCallback) {
        lifecycleCallbacks.addIfAbsent(callback)
    }

    /** Tells every registered listener about [type], one of the LIFECYCLE_ codes. */
    @JvmStatic
    fun dispatchSDKLifecycleCallbacks(type: Int) {
        LogHelper.d(TAG, "dispatchSDKLifecycleCallbacks type=$type listeners=${lifecycleCallbacks.size}")
        for (callback in lifecycleCallbacks) {
            when (type) {
                LIFECYCLE_INIT -> callback.onInit()
                LIFECYCLE_LOGIN -> callback.onLogin()
                LIFECYCLE_LOGOUT -> callback.onLogout()
                LIFECYCLE_ENTER_SERVER -> callback.onEnterServer()
                LIFECYCLE_DESTROY -> callback.onDestroy()
                else -> LogHelper.w(TAG, "unknown lifecycle type $type")
            }
        }
    }
}
