/*
 * Keeps reusable SDKWebView instances in a process-wide singleton with two maps. The generic pool
 * holds at most two released, reset views keyed by hash code. The tagged pool maps a tag to the
 * view last created or handed over for that tag. acquireWebView either builds a fresh view by
 * reflection on a MutableContextWrapper or, when keepAlive is set, takes one from the tagged pool
 * first and the generic pool second, then swaps in the caller's context and re-initialises it on
 * the TaskExecutor. release and destroyWebView drop the view from both maps, queue onPause, reset
 * it, and then pool it or destroy it on the executor.
 */
package com.lanrato.riversdk.core.webveiew

import android.content.Context
import android.content.MutableContextWrapper
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.executor.TaskExecutor
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.JvmStatic

/**
 * 管理 WebView 实例的池化机制，以提高性能和资源利用率。
 * 支持通用池和基于标签的池。
 */
class WebViewPool private constructor() {

    /**
     * Class instantiated by createWebView. It needs a public constructor taking a
     * MutableContextWrapper; otherwise creation falls back to plain SDKWebView. Changing it
     * through setWebViewClass affects only views created afterwards.
     */
    private var webViewClass: Class<out SDKWebView> = SDKWebView::class.java  // 默认的 WebView 类型
    /**
     * The timestamp records when the view entered the generic pool. acquireWebView compares it
     * with STALE_TIMEOUT_MS to decide between reusing the view and destroying it.
     */
    private data class PooledWebViewEntry(
        val webView: SDKWebView,
        val addedToPoolTimestamp: Long = System.currentTimeMillis()
    )
    /**
     * Keying by hashCode lets release and destroyWebView find an entry from the view alone, and a
     * view already present is not added a second time.
     */
    private val genericPool = ConcurrentHashMap<Int, PooledWebViewEntry>() // Generic pool keyed by WebView hash code
    /**
     * Holds at most one view per tag. Entries are added when acquireWebView creates a tagged
     * keepAlive view or takes one from the generic pool. They are removed when that tag is
     * acquired again, released, destroyed or trimmed as stale.
     */
    private val taggedPool = ConcurrentHashMap<String, TaggedWebViewEntry>()  // 用于标签标记的 WebView 池
    /**
     * Counter kept beside genericPool for the MAX_GENERIC_POOL_SIZE check in release. Each insert
     * into and removal from the generic pool adjusts it, and trimMemory sets it back to zero.
     */
    private val genericPoolSize = AtomicInteger(0) // Track generic pool size

    companion object {
        private const val TAG = "WebViewPoolV2"
        /**
         * 600,000 ms. A generic entry idle longer than this is destroyed instead of reused, and
         * trimMemory applies the same limit to tagged entries.
         */
        private const val STALE_TIMEOUT_MS = 10 * 60 * 1000L // 10 minutes for pooled WebViews
        /**
         * With two views pooled, a third released view is destroyed instead of pooled.
         */
        private const val MAX_GENERIC_POOL_SIZE = 2 // Maximum size for the generic WebView pool
        @Volatile
        private var instance: WebViewPool? = null

        /**
         * Double-checked locking on the volatile field: the unlocked read serves later calls, and
         * the second check inside synchronized keeps two first callers from building two pools.
         */
        @JvmStatic
        fun getInstance(): WebViewPool =
            instance ?: synchronized(this) {
                (instance ?: WebViewPool().also { instance = it })
            }
    }

    /**
     * Only reads the tagged pool, so the view stays registered under its tag. Returns null when
     * nothing is stored for the tag.
     */
    fun getTaggedWebView(tag: String): SDKWebView? {
        return taggedPool[tag]?.webView
    }

    // --- Internal Data Classes ---
    private data class TaggedWebViewEntry(
        val webView: SDKWebView,
        val preloadedTimestamp: Long = System.currentTimeMillis()
    )

    // --- Helper methods to manage WebView states ---

    /**
     * 重置 WebView 以释放其资源。
     */
    private fun resetWebView(webView: SDKWebView) {
        /**
         * Runs on the calling thread, while the onPause queued just before by release or
         * destroyWebView may still be pending on the executor.
         */
        LogHelper.d(TAG, "WebView [${webView.hashCode()}] will be reset.")
        webView.reset()
    }

    // --- Public API Methods ---
    /**
     * 获取一个新创建的 WebView（不使用缓存）。
     */
    fun <T : SDKWebView> acquire(context: Context): T {
        // Passes an empty tag with keepAlive left false, so acquireWebView skips both pools and
        // the view comes back marked isNotRecycled.
        return acquireWebView(context, "")
    }

    /**
     * 释放 WebView 以便在池中重用。
     */
    fun <T : SDKWebView> release(webView: T?) {
        // A null view only logs the current pool counts.
        if (webView == null) {
            logPoolStats()
            return
        }
        val tag = webView.sdkTag
        LogHelper.i(
            TAG,
            "Releasing WebView [${webView.hashCode()}]. Current tag (from webView.sdkTag): $tag"
        )

        // Removes whatever entry sits under the view's tag, so a later keepAlive acquire for that
        // tag no longer receives it.
        if (!tag.isNullOrEmpty()) {
            if (taggedPool.containsKey(tag)) {
                LogHelper.i(TAG, "WebView [${webView.hashCode()}] found in tagged pool. remove.")
                taggedPool.remove(tag)
            }
        }
        // Stops a second release of the same view from resetting it again and raising the size
        // counter twice.
        if (genericPool.containsKey(webView.hashCode())) {
            LogHelper.i(
                TAG,
                "WebView [${webView.hashCode()}] already in generic pool. Skipping release."
            )
            return
        }
        // onPause is queued on the executor and its errors are only logged, so release goes on to
        // reset and pool the view without waiting for it.
        TaskExecutor.getInstance().execute {
            try {
                webView.onPause()
            } catch (e: Exception) {
                LogHelper.e(TAG, "Error onPause for WebView [${webView.hashCode()}] during release", e)
            }
        }
        resetWebView(webView)

        // 如果通用池有空间，将 WebView 添加到池中
        if (genericPoolSize.get() < MAX_GENERIC_POOL_SIZE && !webView.isNotRecycled) {
            // Reached only while fewer than MAX_GENERIC_POOL_SIZE views are held and the view did
            // not come from the non-keepAlive path, which sets isNotRecycled. For example, with
            // one view pooled this one becomes the second and the counter reads 2.
            genericPool[webView.hashCode()] = PooledWebViewEntry(webView)
            genericPoolSize.incrementAndGet()
            LogHelper.i(
                TAG,
                "WebView [${webView.hashCode()}] added to generic pool. Pool size: ${genericPoolSize.get()}"
            )
        } else {
            LogHelper.i(
                TAG,
                "Generic pool is full (size: ${genericPoolSize.get()}) or webView is not recycled!. Destroying WebView [${webView.hashCode()}]."
            )
            // Reached when the pool already holds two views or the view is marked isNotRecycled.
            scheduleDestroy(webView)
        }
        logPoolStats()
    }

    /**
     * destroy runs on the executor, so the caller returns before the view is torn down. Exceptions
     * are logged and not rethrown.
     */
    private fun scheduleDestroy(webView: SDKWebView?) {
        if (webView == null) return
        LogHelper.i(TAG, "Attempting to destroy WebView [${webView.hashCode()}]")
        TaskExecutor.getInstance().execute {
            try {
                webView.destroy()
                LogHelper.i(TAG, "WebView [${webView.hashCode()}] destroyed successfully.")
            } catch (e: Exception) {
                LogHelper.e(TAG, "Error destroying WebView [${webView.hashCode()}]", e)
            }
        }
    }


    /**
     * Logs both the counter and the map's real entry count. Callers here ignore the returned
     * string.
     */
    private fun logPoolStats(): String {
        val info = "WebViewPool{tagged=${taggedPool.size}, generic=${genericPoolSize.get()}(${genericPool.size} actual entries)}"
        LogHelper.i(TAG, info)
        return info
    }

    /**
     * 获取一个可用的 WebView，可以是已经存在的并附加到给定的 Context，也可以是新创建的。
     */
    fun <T : SDKWebView> acquireWebView(context: Context, tag: String = "", keepAlive: Boolean = false): T {
        // Looks in three places in order: the tagged pool when a tag is given, then one generic
        // entry, then a fresh view. If the generic entry taken is stale, no second entry is tried
        // and a new view is created.
        logPoolStats()
        // Without keepAlive both pools are bypassed and the tag is not stored on the view.
        // isNotRecycled makes a later release destroy this view instead of pooling it.
        if (!keepAlive) {
            LogHelper.i(TAG, "Not using cache webView！Always create new! tag=$tag")
            val webView = createWebView<T>(context)
            webView.isNotRecycled = true
            return webView
        }

        var webView: SDKWebView? = null
        var reusedFromTaggedPool = false

        if (tag.isNotEmpty()) {
            // Because the entry is taken with remove and is not re-added below, a second acquire
            // for this tag gets a generic or new view.
            val taggedEntry = taggedPool.remove(tag)
            if (taggedEntry != null) {
                LogHelper.i(
                    TAG,
                    "Reusing tag[$tag]'s WebView [${taggedEntry.webView.hashCode()}] (preloaded ${(System.currentTimeMillis() - taggedEntry.preloadedTimestamp) / 1000}s ago). Removing from tagged map for use."
                )
                webView = taggedEntry.webView
                reusedFromTaggedPool = true
            }
        }

        if (webView == null && genericPool.isNotEmpty()) {
            // ConcurrentHashMap iterates in hash order, not insertion order, so the view taken is
            // whichever key comes first, not necessarily the one pooled earliest.
            val firstKey = genericPool.keys.firstOrNull()
            if (firstKey != null) {
                val entry = genericPool.remove(firstKey)
                if (entry != null) {
                    genericPoolSize.decrementAndGet()
                    val idleTime = System.currentTimeMillis() - entry.addedToPoolTimestamp
                    // Example: a view pooled 11 minutes ago has idleTime 660,000 ms, above
                    // 600,000, so it is destroyed and webView stays null. One pooled 3 minutes ago
                    // (180,000 ms) is reused.
                    if (idleTime > STALE_TIMEOUT_MS) {
                        LogHelper.w(
                            TAG,
                            "WebView [${entry.webView.hashCode()}] from generic pool is stale (idle for ${idleTime / 1000}s). Destroying."
                        )
                        scheduleDestroy(entry.webView)
                        // webView remains null, will create new
                    } else {
                        LogHelper.i(
                            TAG,
                            "Reusing WebView [${entry.webView.hashCode()}] from generic pool (idle for ${idleTime / 1000}s)."
                        )
                        webView = entry.webView
                    }
                }
            }
        }

        val wasNewlyCreated = webView == null

        if (wasNewlyCreated) {
            LogHelper.i(TAG, "Creating new WebView (tag: $tag)")
            webView = createWebView<T>(context).also { newWebView ->
                newWebView.isReused = false // Brand new, not reused
            }
        } else { // Reused from the tagged or the generic pool
            // isReused drives the context swap below and the check that decides whether the view
            // enters the tagged pool.
            webView!!.isReused = true
        }

        // --- Reattach context and re-initialize reused WebView ---
        if (webView.isReused) {
            // The context swap happens on the calling thread, so the returned view already carries
            // the new context. onResume and init run later on the executor.
            attachContext(webView, context)
            val view = webView
            TaskExecutor.getInstance().execute {
                try {
                    view.onResume()
                } catch (e: Exception) {
                    LogHelper.e(TAG, "Error onResume/resumeTimers for reused WebView [${view.hashCode()}]", e)
                }
                LogHelper.d(TAG, "Re-initializing reused WebView [${view.hashCode()}]")
                // Relies on the view's context being the MutableContextWrapper made in
                // createWebView, whose base was just set to the caller's context.
                view.init((view.context as MutableContextWrapper).baseContext, null, null)
            }
        }
        if (tag.isNotEmpty()) {
            webView.sdkTag = tag
            // If it was newly created OR reused from the generic pool,
            // add/update it in the tagged pool.
            // If it was reused from the tagged map (reusedFromTaggedPool = true),
            // it has been removed from taggedPool and is now "active", not "tagged" in the pool.
            if (wasNewlyCreated || (webView.isReused && !reusedFromTaggedPool)) {
                // A tagged view is both returned to the caller and kept here, so getTaggedWebView
                // and a later keepAlive acquire with this tag find it while it is still in use.
                taggedPool[tag] =
                    TaggedWebViewEntry(webView)
                LogHelper.i(
                    TAG,
                    "WebView [${webView.hashCode()}] (new or from generic pool) now in tagged pool with tag [$tag]"
                )
            } else if (reusedFromTaggedPool) {
                LogHelper.i(
                    TAG,
                    "WebView [${webView.hashCode()}] was from tagged pool for tag [$tag] and is now in use."
                )
            }
        }
        logPoolStats()
        return webView as T
    }

    /**
     * Public method to trim memory from the WebView pool.
     * Applies the configured trim strategy (destroying generic pool, cleaning stale tagged ones).
     */
    fun trimMemory() {
        // Works in two passes. First, every generic entry is removed and collected for
        // destruction. Then tagged entries whose preloadedTimestamp is older than STALE_TIMEOUT_MS
        // are dropped from the map without being destroyed.
        LogHelper.i(TAG, "Trimming memory: Applying configured strategy.")
        val webViewsToDestroy = ArrayList<SDKWebView>()
        val currentTime = System.currentTimeMillis()

        // Strategy 1: Clear all generic pool
        for (key in genericPool.keys) {
            genericPool.remove(key)?.let {
                LogHelper.d(TAG, "trimMemory: Removing WebView [${it.webView.hashCode()}] from generic pool.")
                if (!webViewsToDestroy.contains(it.webView)) { // Avoid duplicates
                    webViewsToDestroy.add(it.webView)
                }
            }
        }
        genericPoolSize.set(0) // Reset counter as generic pool is now empty

        // Strategy 2: Clean stale items from tagged pool
        val taggedKeys = ArrayList(taggedPool.keys) // Iterate a copy of keys
        for (key in taggedKeys) {
            taggedPool[key]?.let { entry ->
                val idleTime = currentTime - entry.preloadedTimestamp
                if (idleTime > STALE_TIMEOUT_MS) {
                    LogHelper.i(TAG, "trimMemory: Tagged WebView for key $key [${entry.webView.hashCode()}] is stale (idle for ${idleTime / 1000}s). Removing from pool; its holder releases it.")
                    taggedPool.remove(key) // Removes from the pool; the view stays with the caller that holds it
                } else {
                    LogHelper.i(TAG, "trimMemory: Tagged WebView for key $key [${entry.webView.hashCode()}] is not stale (idle for ${idleTime/1000}s). Keeping.")
                }
            }
        }

        if (webViewsToDestroy.isNotEmpty()) {
            LogHelper.i(TAG, "Destroying ${webViewsToDestroy.size} WebViews due to memory trim.")
            // Destruction passes through the executor twice, since scheduleDestroy queues its own
            // task. The views are already out of the pool before either task runs.
            TaskExecutor.getInstance().execute {
                for (view in webViewsToDestroy) {
                    scheduleDestroy(view)
                }
            }
        }

        LogHelper.i(TAG, "Memory trim complete. Generic pool size: ${genericPoolSize.get()}, Tagged pool size: ${taggedPool.size}")
        logPoolStats()
    }

    /**
     * Drops the pooled web views that wait idle.
     */
    fun clearCache() = trimMemory()

    /**
     * 销毁指定的 WebView。
     */
    fun <T : SDKWebView> destroyWebView(webView: T?, isReuse: Boolean = true) {
        // Follows the same removal steps as release, but the view always ends in scheduleDestroy
        // and is not pooled. A generic entry is removed by hash code, and the counter is lowered
        // only when that remove found it.
        if (webView == null) {
            logPoolStats()
            return
        }
        val tag = webView.sdkTag
        LogHelper.i(
            TAG,
            "Destroying WebView [${webView.hashCode()}]. Current tag (from webView.sdkTag): $tag"
        )

        // Remove from tagged pool
        if (tag != null && tag.isNotEmpty()) {
            if (taggedPool.containsKey(tag)) {
                LogHelper.i(TAG, "WebView [${webView.hashCode()}] found in tagged pool. remove.")
                taggedPool.remove(tag)
            }
        }
        if (genericPool.containsKey(webView.hashCode())) {
            LogHelper.i(TAG, "WebView [${webView.hashCode()}] found in generic pool. remove.")
            // Keep the size counter in step with the generic pool
            if (genericPool.remove(webView.hashCode()) != null) {
                genericPoolSize.decrementAndGet()
            }
        }

        TaskExecutor.getInstance().execute {
            try {
                webView.onPause()
            } catch (e: Exception) {
                LogHelper.e(TAG, "Error onPause for WebView [${webView.hashCode()}] during release", e)
            }
        }
        resetWebView(webView)
        LogHelper.i(TAG, "Destroying WebView [${webView.hashCode()}].")
        scheduleDestroy(webView)
        logPoolStats()
    }

    fun setWebViewClass(clazz: Class<out SDKWebView>) {
        webViewClass = clazz
        LogHelper.i(TAG, "Set WebView class to: ${clazz.simpleName}")
    }

    /**
     * 根据给定的 Context 创建一个 WebView 实例。
     * 会使用反射尝试创建自定义 WebView 类型，失败时回退到默认 SDKWebView。
     * @param context 用于创建 WebView 的上下文。
     * @return 一个新的 WebView 实例。
     */
    private fun <T : SDKWebView> createWebView(context: Context): T {
        // The wrapper lets attachContext later swap the base context of a reused view. If the
        // configured class lacks a matching constructor or its constructor throws, the error is
        // logged and a plain SDKWebView is built on the same wrapper.
        val contextWrapper = MutableContextWrapper(context)
        try {
            return webViewClass.getConstructor(MutableContextWrapper::class.java)
                .newInstance(contextWrapper) as T  // 构建新的 WebView 实例
        } catch (e: Exception) {
            LogHelper.e(
                TAG,
                "Failed to create custom WebView ${webViewClass.simpleName}. Falling back to SDKWebView.",
                e
            )
            // 如果失败，回退到创建 SDKWebView
            return SDKWebView(contextWrapper) as T
        }
    }

    /**
     * 如果可能，将给定的上下文附加到 WebView。
     * 假定 WebView 的基础上下文是 MutableContextWrapper 类型。
     */
    private fun attachContext(webView: SDKWebView, context: Context) {
        // 检查并更新 WebView 的上下文
        if (webView.context is MutableContextWrapper) {
            // When the view's context is not a MutableContextWrapper, the context stays unchanged
            // and only a warning is logged.
            val contextWrapper = webView.context as MutableContextWrapper
            contextWrapper.baseContext = context
        } else {
            LogHelper.w(
                TAG,
                "WebView [${webView.hashCode()}] context is not a MutableContextWrapper."
            )
        }
    }
}
