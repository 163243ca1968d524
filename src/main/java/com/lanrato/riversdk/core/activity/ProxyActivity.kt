/*
 * Hosts a pluggable screen: a caller starts this activity with a presenter class name and a
 * Bundle, onCreate builds that class by reflection, and each lifecycle, result, new-intent and
 * back event is then forwarded to it. The presenter is the only state; it stays null if the class
 * is missing, is not an ActivityPresenter or cannot be built, and then every forwarded callback
 * does nothing.
 */
package com.lanrato.riversdk.core.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.lifecycle.ActivityLifecycleListener
import com.lanrato.riversdk.locale.ReflectionUtils
import com.lanrato.riversdk.utils.StringUtils

/**
 * 宿主Activity，深链 riversdkproxy；presenter 通过反射按Intent中的类名创建，
 * 并在ProxyActivity的生命周期回调里收到对应的事件通知。
 */
class ProxyActivity : Activity() {
    private var presenter: ActivityPresenter? = null

    /**
     * The bundle is the sole constructor argument, so the named class must declare a constructor
     * taking exactly one Bundle; the as? cast turns any non-presenter result into null instead of
     * throwing.
     */
    private fun init(bundle: Bundle?) {
        val activityPresenterClass = intent.getStringExtra(ACTIVITY_PRESENTER_CLASS_PATH)
        if (StringUtils.isNotEmpty(activityPresenterClass) && isPresenterClass(activityPresenterClass)) {
            val constructMethodParams = arrayOf<Class<*>>(Bundle::class.java)
            val constructMethodArgs = arrayOf(bundle)
            presenter = ReflectionUtils.newInstance(
                activityPresenterClass,
                constructMethodParams,
                constructMethodArgs
            ) as? ActivityPresenter
        }
    }

    private fun isPresenterClass(className: String?): Boolean {
        if (className == null) return false
        return try {
            // Passing false loads the class without initializing it, so the type check runs none
            // of its static code; failures to find or link it return false rather than crashing
            // onCreate.
            val clazz = Class.forName(className, false, ProxyActivity::class.java.classLoader)
            ActivityPresenter::class.java.isAssignableFrom(clazz)
        } catch (e: ClassNotFoundException) {
            false
        } catch (e: LinkageError) {
            false
        }
    }

    /**
     * Every hook is empty, so subclasses override only the events they need; the constructor must
     * keep its single Bundle parameter to match init.
     */
    open class ActivityPresenter( private val bundle: Bundle) : ActivityLifecycleListener {
        override fun onStart(activity: Activity) {}
        override fun onRestart(activity: Activity) {}
        override fun onPause(activity: Activity) {}
        override fun onResume(activity: Activity) {}
        override fun onStop(activity: Activity) {}
        override fun onDestroy(activity: Activity) {}
        override fun onCreate(activity: Activity) {}
        override fun onActivityResult(
            activity: Activity,
            requestCode: Int,
            resultCode: Int,
            data: Intent?
        ) {}

        open fun onNewIntent(activity: Activity, intent: Intent?) {

        }

        open fun onBackPressed(activity: Activity){}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init(intent.getBundleExtra(EXTRA_PRESENTER_BUNDLE))
        presenter?.onCreate(this)
    }

    /**
     * The activity's intent property still holds the launch intent here, so only the argument
     * carries the new one.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        presenter?.onNewIntent(this, intent)
    }

    override fun onStart() {
        super.onStart()
        presenter?.onStart(this)
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        presenter?.onPause(this)
    }

    override fun onStop() {
        super.onStop()
        presenter?.onStop(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter?.onActivityResult(this, requestCode, resultCode, data)
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Default back handling runs first and finishes the activity, so the presenter only learns
        // of it afterwards and cannot cancel it.
        super.onBackPressed()
        presenter?.onBackPressed(this)
    }

    companion object {
        const val RIVERSDK_PROXY_DEEP_LINK = "riversdkproxy"
        private const val EXTRA_PRESENTER_BUNDLE = "EXTRA_PRESENTER_BUNDLE"
        private const val ACTIVITY_PRESENTER_CLASS_PATH = "ACTIVITY_PRESENTER_CLASS_PATH"
        /**
         * 通过宿主Activity上下文启动
         */
        fun startActivity(activity: Activity, presenterClassPath:String, presenterBundle: Bundle) {
            // The intent is explicit and started from an Activity context, so no new-task flag is
            // needed; a class path that does not name an ActivityPresenter subclass opens a screen
            // that forwards nothing.
            val intent = Intent(activity, ProxyActivity::class.java)
            intent.putExtra(ACTIVITY_PRESENTER_CLASS_PATH, presenterClassPath)
            intent.putExtra(EXTRA_PRESENTER_BUNDLE, presenterBundle)
            activity.startActivity(intent)
        }
    }
}
