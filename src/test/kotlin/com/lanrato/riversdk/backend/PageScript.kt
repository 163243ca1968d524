package com.lanrato.riversdk.backend

import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.InvocationTargetException

/**
 * A page's script calling an object that the SDK injected with addJavascriptInterface, as a WebView lets it
 * (target SDK 17 and up): only a public method marked @JavascriptInterface, found by name and argument count.
 */
object PageScript {

    /** The object injected as [name] into the first web view under [root] (a page's or a dialog's window), if any. */
    fun bridge(root: View, name: String = "sdkCtrl"): Any? {
        fun webView(v: View): WebView? = v as? WebView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }
        return webView(root)?.let { shadowOf(it).getJavascriptInterface(name) }
    }

    /** Calls [method] of [bridge] with [args]; throws NoSuchMethodException when a page cannot reach it. */
    fun call(bridge: Any, method: String, vararg args: String?) {
        val target = bridge.javaClass.methods.firstOrNull {
            it.name == method && it.parameterCount == args.size && it.isAnnotationPresent(JavascriptInterface::class.java)
        } ?: throw NoSuchMethodException("${bridge.javaClass.simpleName}.$method is not reachable from a page")
        // The WebView calls across JNI, which does not check the class's Java access (private bridge classes).
        target.isAccessible = true
        try {
            target.invoke(bridge, *args)
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    }
}
