/*
 * Keeps one JSON record of a deep link data value, a sign value and a timestamp in a file under an
 * SDK directory, so that another process of the app can read it. Every method finds the same path
 * through getCacheFile. saveParams and readParams hold a file-channel lock while they touch the
 * content: an exclusive lock for writing and a shared lock for reading. clearData deletes the file
 * and takes no lock. Every method catches its own failures and logs them. readParams turns any
 * failure or missing record into (null, null, 0).
 */
package com.lanrato.riversdk.deeplink

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.storage.SdkDirUtils
import java.io.File
import java.io.RandomAccessFile
import org.json.JSONException
import org.json.JSONObject

/**
 * 简单的跨进程数据共享工具类。
 * 使用 RandomAccessFile 和 FileChannel 锁来确保跨进程写入和读取的原子性。
 */
object DeeplinkDataSharer {

    private const val TAG = "DeeplinkDataSharer"

    private const val DIR_NAME = "river_sdk"
    private const val CACHE_FILE_NAME = "riversdk_deeplink_cache.json"
    private const val KEY_DATA = "deep_link_data"
    private const val KEY_SIGN = "deep_link_sign"
    private const val KEY_TIMESTAMP = "deep_link_timestamp"

    private fun getCacheFile(context: Context): File {
        // The application context is used, so an activity context and the application context give
        // the same file.
        val dir = SdkDirUtils.getSdkDir(context.applicationContext, DIR_NAME)
        return File(dir, CACHE_FILE_NAME)
    }

    /**
     * 将 deep_link_data、deep_link_sign 和时间戳写入共享文件。
     * 此方法会覆盖文件中的现有内容。
     * **警告**: 此方法会进行阻塞式IO操作，请在后台线程中调用。
     *
     * @param context Context
     * @param data The deep_link_data parameter.
     * @param sign The deep_link_sign parameter.
     * @param timestamp The time the data was written.
     */
    fun saveParams(context: Context, data: String?, sign: String?, timestamp: Long?) {
        val cacheFile = getCacheFile(context)
        // With org.json, putting a null value removes the key, so a null data, sign or timestamp
        // is left out of the stored JSON and comes back as missing in readParams.
        val jsonData = JSONObject().apply {
            put(KEY_DATA, data)
            put(KEY_SIGN, sign)
            put(KEY_TIMESTAMP, timestamp)
        }.toString()

        try {
            RandomAccessFile(cacheFile, "rw").use { raf ->
                raf.channel.use { channel ->
                    val lock = channel.lock() // 获取独占锁
                    try {
                        LogHelper.i(TAG, "Writing deeplink data with lock: $jsonData")

                        // The file is truncated before the write, so a shorter record cannot leave
                        // the tail of a longer old one behind, which would make the JSON
                        // unparsable.
                        raf.setLength(0) // 清空文件内容
                        raf.write(jsonData.toByteArray())
                    } finally {
                        lock.release() // 确保锁被释放
                    }
                }
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "Failed to write deeplink data: ${e.message}", e)
        }
    }

    /**
     * 从共享文件中读取参数。
     * 此操作不会删除文件内容。
     * **警告**: 此方法会进行阻塞式IO操作，请在后台线程中调用。
     *
     * @param context Context
     * @return A Triple containing (data, sign, timestamp), or (null, null, 0) if the file doesn't exist,
     * is empty or can't be read or parsed.
     */
    fun readParams(context: Context): Triple<String?, String?, Long?> {
        val cacheFile = getCacheFile(context)
        // A missing or zero-length file returns early, with timestamp 0 rather than null.
        if (!cacheFile.exists() || cacheFile.length() == 0L) {
            return Triple(null, null, 0L)
        }

        try {
            RandomAccessFile(cacheFile, "r").use { raf ->
                raf.channel.use { channel ->
                    val lock = channel.lock(0L, Long.MAX_VALUE, true) // 获取共享锁
                    try {
                        // The length is read again under the lock because a writer may have
                        // changed it after the check above. It is cast to Int for the buffer size.
                        val content = ByteArray(raf.length().toInt())
                        raf.readFully(content)
                        val jsonString = String(content)

                        LogHelper.i(TAG, "Reading deeplink data with lock: $jsonString")

                        if (jsonString.isBlank()) {
                            // Returning here still runs the finally block, so the lock is
                            // released.
                            return Triple(null, null, 0L)
                        }

                        try {
                            val jsonObject = JSONObject(jsonString)
                            // With a null fallback, a key that saveParams omitted comes back as
                            // null.
                            val data = jsonObject.optString(KEY_DATA, null)
                            val sign = jsonObject.optString(KEY_SIGN, null)
                            // A record without a timestamp is stamped with the current time, so
                            // preCache treats it as fresh.
                            val timestamp = jsonObject.optLong(KEY_TIMESTAMP, System.currentTimeMillis())

                            return Triple(data, sign, timestamp)
                        } catch (e: JSONException) {
                            LogHelper.e(TAG, "Failed to parse deeplink JSON: $jsonString", e)
                            return Triple(null, null, 0L)
                        }
                    } finally {
                        lock.release() // 确保锁被释放
                    }
                }
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "Failed to read deeplink data: ${e.message}", e)
            return Triple(null, null, 0L)
        }
    }

    /**
     * Clears the deeplink parameters file.
     * 此方法会删除文件。
     * **警告**: 此方法会进行阻塞式IO操作，请在后台线程中调用。
     *
     * @param context Context
     *
     */
    fun clearData(context: Context) {
        // Deletion is not ordered by any file lock against a read or write in another process.
        try {
            val cacheFile = getCacheFile(context)
            if (cacheFile.exists()) {
                val deleted = cacheFile.delete()
                if (deleted) {
                    LogHelper.i(TAG, "Cleared deeplink data file by deletion.")
                } else {
                    LogHelper.w(TAG, "Failed to delete deeplink data file.")
                }
            }
        } catch (se: SecurityException) {
            // 在某些文件系统或权限受限的环境下，这可能会抛出异常。
            LogHelper.e(
                TAG,
                "Failed to delete deeplink data file due to a security exception.",
                se
            )
        } catch (e: Exception) {
            LogHelper.e(TAG, "Failed to clear deeplink data: ${e.message}", e)
        }
    }
}
