/*
 * Takes deep_link_data and deep_link_sign from an incoming Intent's URI and keeps them in an
 * in-memory Bundle. It also mirrors them to the shared file through DeeplinkDataSharer on one
 * background thread. When a login event with code 1 arrives, preCache loads a file record younger
 * than ten minutes into memory and then deletes the file. collect and clearMemoryCache bump
 * cacheVersion under the lock. preCache compares the version it saw at the start with the current
 * one, so a file record read in the meantime cannot overwrite newer memory state. The listener is
 * registered when the object is first initialized, which a call such as logInitialized triggers.
 */
package com.lanrato.riversdk.deeplink

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.event.SDKEvent
import com.lanrato.riversdk.eventbus.DefaultEventBus
import com.lanrato.riversdk.eventbus.EventSubscriber
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference

object DeeplinkParamsCollector {
    
    private const val TAG = "DeeplinkParamsCollector"

    // 缓存有效期：10分钟
    private const val CACHE_TTL_MS = 600000
    
    const val KEY_DATA = "deep_link_data"
    const val KEY_SIGN = "deep_link_sign"

    /**
     * A single thread runs file writes, file clears and preCache in the order they were submitted,
     * so a save queued before a clear finishes first.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Null means no params are cached. getCurrentParams then hands out an empty Bundle.
     */
    private val cachedParams = AtomicReference<Bundle?>(null)

    /**
     * Guards cacheVersion, which is bumped whenever callers set or clear cachedParams.
     */
    private val lock = Any()
    /**
     * Only ever incremented and compared for equality, so any change made while preCache runs
     * makes the versions differ.
     */
    private var cacheVersion = 0

    init {
        // 在类初始化时注册登录事件监听器
        DefaultEventBus.register(DeeplinkLoginListener("LOGIN"))
    }

    fun logInitialized() {
        LogHelper.i(TAG, "DeeplinkParamsCollector initialized in process.")
    }

    /**
     * 登录事件触发时调用，异步执行预缓存逻辑。
     */
    private fun schedulePreCache() {
        // The context is fetched on the caller's thread. If it is null, no task is queued.
        val context = RiverSDKApplicationProxy.getContext()

        if (context == null) {
            LogHelper.w(TAG, "Failed to pre-caching, context is null!")
            return
        }

        LogHelper.i(TAG, "Initializing and pre-caching deeplink data...")
        executor.execute {
            preCache(context)
        }
    }

    /**
     * 异步清空文件，不影响内存缓存。
     */
    private fun clearFileAsync(appContext: Context?) {
        try {
            // The !! throws if no context could be found; the catch below logs that instead of
            // letting the executor thread fail.
            DeeplinkDataSharer.clearData(appContext!!)
            LogHelper.i(TAG, "Cleared deeplink params file asynchronously.")
        } catch (e: Exception) {
            LogHelper.e(TAG, "Failed to clear deeplink params file: ${e.message}", e)
        }
    }


    /**
     * 从深度链接URI的查询参数中收集 deep_link_data 和 deep_link_sign。
     * 此方法会将解析出的参数缓存到内存和文件中。
     * @param context The context.
     * @param intent The intent that contains the deep link data.
     */
    fun collect(context: Context?, intent: Intent?, activityCreated: Boolean) {
        LogHelper.i(TAG, "collect context: ${context} intent: ${intent} activityCreated: ${activityCreated}")
        if (intent == null || context == null) {
            LogHelper.w(TAG, "Failed to collect deeplink, intent or context is null!")
            return
        }

        val appContext = context.applicationContext

        // An Intent without a data URI is ignored.
        val uri: Uri = intent.data
            ?: return

        try {
            val data = uri.getQueryParameter(KEY_DATA)
            val sign = uri.getQueryParameter(KEY_SIGN)

            LogHelper.i(TAG, "collect() - URI: $uri")
            LogHelper.i(TAG, "collect() - extracted data: $data, sign: $sign")

            // Only the case where both are missing is skipped. For example, "?deep_link_data=abc"
            // caches data "abc" with a null sign.
            if (data == null && sign == null) {
                LogHelper.i(TAG, "collect() - No deeplink params found in URI")
                return
            }

            val bundle = Bundle(2).apply {
                putString(KEY_DATA, data)
                putString(KEY_SIGN, sign)

            }

            // Memory is updated right away, so getCurrentParams sees the new params before the
            // file write has run.
            synchronized(lock) {
                // Bumping the version makes any preCache still running discard what it read from
                // the file.
                cachedParams.set(bundle)
                cacheVersion++
            }
            LogHelper.i(TAG, "Updated in-memory cache.")

            // The file timestamp is taken when the write runs on the executor, not when collect
            // was called.
            executor.execute {
                writeFileAsync(appContext, data, sign)
            }

        } catch (e: Exception) {
            LogHelper.e(TAG, "Failed to collect deeplink params: ${e.message}")
        }

    }

    /**
     * 预缓存逻辑，从文件读取数据到内存，然后无条件清理文件。
     */
    private fun preCache(appContext: Context) {
        // The version is read before memory and the file are checked, and compared again at the
        // end before anything is stored.
        val startVersion = synchronized(lock) { cacheVersion }
        val existingParams = cachedParams.get()
        if (existingParams != null) {
            // When memory already holds params, the file record is deleted unread.
            LogHelper.w(TAG, "Failed to preCaching, params is exists! Cleared file cache. params:$existingParams")
            DeeplinkDataSharer.clearData(appContext)
            return
        }
        val (data, sign, timestamp) = DeeplinkDataSharer.readParams(appContext)
        if (data != null || sign != null) {
            // 有效性检查：只接受10分钟内的缓存数据
            val currentTimestamp = System.currentTimeMillis()
            val cacheTimestamp = timestamp ?: currentTimestamp
            // Worked example: a record written 540000 ms ago passes, since 540000 < 600000. One
            // written 660000 ms ago is rejected. A timestamp in the future gives a negative
            // difference and is accepted.
            val timeDifference = currentTimestamp - cacheTimestamp
            val isCacheValid = timeDifference < CACHE_TTL_MS
            
            LogHelper.i(TAG, "Pre-caching found data in cache. currTimestamp: $currentTimestamp cacheTs: $timestamp" +
                    "interval: ${timeDifference / 1000}s valid: $isCacheValid data: $data sign: $sign")

            // 只有在缓存数据有效时才设置到内存
            if (isCacheValid) {
                val bundle = Bundle(2).apply {
                    putString(KEY_DATA, data)
                    putString(KEY_SIGN, sign)
                }
                synchronized(lock) {
                    // If collect or clearMemoryCache ran since startVersion was read, their state
                    // is kept. The file is still deleted below.
                    if (cacheVersion == startVersion) {
                        cachedParams.set(bundle)
                        LogHelper.i(TAG, "Pre-caching successful.")
                    }
                }
            } else {
                LogHelper.w(TAG, "Pre-caching Cache data is expired！")
            }
        } else {
            LogHelper.i(TAG, "No deeplink data found in file to pre-cache.")
        }

        // 预缓存完成后，无条件清理文件中的数据。
        LogHelper.i(TAG, "Cleared file cache.")
        // The file is deleted whether the record was used, expired or discarded, so each record is
        // consumed at most once.
        DeeplinkDataSharer.clearData(appContext)
    }

    /**
     * 异步将参数写入文件。
     */
    private fun writeFileAsync(appContext: Context, data: String?, sign: String?) {
        DeeplinkDataSharer.saveParams(appContext, data, sign, System.currentTimeMillis())
        LogHelper.i(TAG, "Scheduled deeplink data write.")
    }

    /**
     * 获取当前缓存的深度链接参数。
     * 此方法是非阻塞的，仅从内存中返回数据。
     *
     * @return 一个包含 deep_link_data 和 deep_link_sign 的 Bundle。
     * 如果没有缓存的数据，则返回一个空的 Bundle。
     */
    fun getCurrentParams(): Bundle {
        // The cached Bundle instance itself is returned, while a miss gets a new empty Bundle.
        return cachedParams.get() ?: Bundle(0).also {
            LogHelper.i(TAG, "getCurrentParams() - Not found data in cache.")
        }
    }

    /**
     * 清除内存中的缓存，并异步清除文件。
     */
    fun clearMemoryCache(context: Context?) {
        synchronized(lock) {
            cachedParams.set(null)
            cacheVersion++
        }
        LogHelper.i(TAG, "Cleared in-memory cache.")
        // Falls back to the proxy's context when none is passed.
        val appContext = context?.applicationContext ?: RiverSDKApplicationProxy.getContext()
        executor.execute {
            clearFileAsync(appContext)
        }
    }
    class DeeplinkLoginListener(eventType: Any) : EventSubscriber<SDKEvent>(eventType = eventType) {
        override fun onReceive(event: SDKEvent) {
            // The subscriber was registered for the "LOGIN" event type. Only code 1 starts
            // pre-caching, and any other code is ignored.
            if (event.code == 1) {
                // 登录事件 code 为 1 时执行预缓存
                DeeplinkParamsCollector.schedulePreCache()
            }
        }
    }
}
