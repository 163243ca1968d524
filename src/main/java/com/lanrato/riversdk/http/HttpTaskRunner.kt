package com.lanrato.riversdk.http

import android.content.Context
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.ping.PingTaskProvider
import com.lanrato.riversdk.utils.NetworkUtils
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * method: http
 * url: https://www.baidu.com
 * requestTime: 50
 * httpCode: 200
 * contentLength: 100
 * errorMessage: ok
 * headers:
 *      server: qq/1.0
 *
 */
object HttpTaskRunner : PingTaskProvider {

    override fun getTitle(): String {
        return "---------- Http Task ----------"
    }

    /**
     * Returns without logging anything, not even the title, when the network is unavailable. When
     * no host is available, the title is the only line logged.
     */
    override fun startDiagnosis(context: Context) {
        // 判断网络是否可用
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return
        }
        logLine(getTitle())

        val domain = HostDRManager.getInstance().getAvailableHost() ?: return

        val url = "https://www.$domain"

        performRequest(context, url)
    }

    interface HttpLogListener {
        fun onHttpLog(message: String?)
    }

    private var listener: HttpLogListener? = null

    fun setListener(listener: HttpLogListener?) {
        this.listener = listener
    }

    /**
     * 发起一次 GET 请求，并记录结果
     */
    private fun performRequest(context: Context, url: String) {

        val startTime = System.currentTimeMillis()
        var connection: HttpURLConnection? = null

        try {
            connection = URL(url).openConnection() as HttpURLConnection

            connection.connectTimeout = 10000 // 10秒
            connection.readTimeout = 20000    // 20秒
            connection.requestMethod = "GET"

            // Reading responseCode sends the request and blocks up to the timeouts. For status 400
            // and above, getInputStream throws an IOException, so such responses are logged
            // through the catch branch with code -1.
            val code = connection.responseCode

            val headers = connection.headerFields
            val content = connection.inputStream

            // The duration covers connecting, the request and the response headers, but not
            // reading the body, which is closed unread.
            val duration = System.currentTimeMillis() - startTime

            content.close()

            // connection.contentLength is -1 when the response has no Content-Length header.
            val result = HttpResult(
                url,
                code,
                headers,
                duration.toInt(),
                "ok",
                connection.contentLength
            )

            logLine(result.encode())

        } catch (e: IOException) {
            e.printStackTrace()

            // On failure, the duration runs until the exception, for example up to about 10000 ms
            // for a connect timeout.
            val duration = System.currentTimeMillis() - startTime

            // A failure is logged with code -1, no headers, content length 0, and an empty message
            // when the exception has none.
            val result = HttpResult(url, -1, null, duration.toInt(), e.message ?: "", 0)
            logLine(result.encode())
        } finally {
            try {
                // The error stream is closed first, with any IOException ignored, and then
                // disconnect releases the connection.
                connection?.errorStream?.close()
            } catch (ignored: IOException) {
            }
            connection?.disconnect()
        }

    }


    private fun logLine(message: String) {
        // Each message gets a trailing newline, so encode output, which already ends in a newline,
        // is followed by a blank line.
        listener?.onHttpLog(message + "\n")
    }

    class HttpResult(
        private val url: String,
        val code: Int,
        val headers: Map<String, List<String>>?,
        val duration: Int,
        private val errorMessage: String,
        private val contentLength: Int
    ) {

        fun encode(): String {

            val builder = StringBuilder()
            builder.append("method:\thttp").append("\n")
            builder.append("url:\t").append(url).append("\n")
            builder.append("requestTime:\t").append(duration).append("\n")
            builder.append("httpCode:\t").append(code).append("\n")
            builder.append("contentLength:\t").append(contentLength).append("\n")
            builder.append("errorMessage:\t").append(errorMessage).append("\n")
            builder.append("headers:\n")
            if(headers != null) {
                headers.entries.forEach {
                    val key = it.key
                    val value = it.value

                    // HttpURLConnection stores the status line under a null key, so that entry is
                    // written with - as its name, for example a tab, "-:", a tab, then HTTP/1.1
                    // 200 OK.
                    if(key.isNullOrEmpty()) {
                        // Only the first value of each header is written, so repeated headers such
                        // as several Set-Cookie entries show one value.
                        builder.append("\t-:\t").append(value[0]).append("\n")
                    } else {
                        builder.append("\t").append(key).append(":\t").append(value[0]).append("\n")
                    }
                }
            }
            return builder.toString()
        }
    }

}
