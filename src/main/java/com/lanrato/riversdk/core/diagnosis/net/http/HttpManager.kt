package com.lanrato.riversdk.core.diagnosis.net.http

import android.content.Context

import com.lanrato.riversdk.core.diagnosis.net.DiagnosisTask
import com.lanrato.riversdk.r1.a.s
import com.lanrato.riversdk.v.a_2

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

object HttpManager : DiagnosisTask {
    override val taskTag = "---------- Http Task ----------"

    private var callback: OnHttpListener? = null

    private fun detectHttp(context: Context?, requestUrl: String) {
        // Timing starts before the connection opens, so duration covers connect, request and
        // response headers; for example, a start at 1000 ms and an end at 1350 ms gives 350.
        val initialTime = System.currentTimeMillis()
        var httpURLConnection: HttpURLConnection? = null
        try {
            httpURLConnection = URL(requestUrl).openConnection() as HttpURLConnection
            val CONNECT_TIMEOUT = 10 * 1000
            val READ_TIMEOUT = 20 * 1000
            httpURLConnection.connectTimeout = CONNECT_TIMEOUT
            httpURLConnection.readTimeout = READ_TIMEOUT

            httpURLConnection.requestMethod = "GET"
            // responseCode sends the request. The body stream is only opened and closed, so
            // contentLength comes from the response header, which is -1 when the server gives
            // none.
            val code = httpURLConnection.responseCode
            val headers = httpURLConnection.headerFields
            val inputStream: InputStream = httpURLConnection.inputStream
            val contentLength = httpURLConnection.contentLength
            val endTime = System.currentTimeMillis()
            val useTime = (endTime - initialTime).toInt()
            inputStream.close()
            val httpResult = Result(requestUrl, code, headers,
                useTime, "ok", contentLength)
            recordStepInfo(httpResult.encode())
        } catch (e: IOException) {
            e.printStackTrace()
            val useTime = (System.currentTimeMillis() - initialTime).toInt()
            val message: String = e.message ?: ""
            val httpResult = Result(requestUrl, -1, null,
                useTime, message, 0)
            recordStepInfo(httpResult.encode())
        } finally {
            // Whether the request succeeded or not, the error stream is closed quietly and the
            // connection is disconnected.
            httpURLConnection?.let { connection ->
                try {
                    connection.errorStream?.close()
                } catch (ignored: IOException) {
                }
                connection.disconnect()
            }
        }
    }


    private fun recordStepInfo(result: String) {
        // A newline is added to each line; with no listener the text is discarded.
        callback?.onHttpLog(result + "\n")
    }

    override fun detect(context: Context) {
        if (!s.g(context)) {
            return
        }
        recordStepInfo(taskTag)
        var serviceUrl = a_2.e().f()
        if (serviceUrl != null) {
            serviceUrl = "https://www.$serviceUrl"
            detectHttp(context, serviceUrl)
        }
    }

    fun setOnHttpListener(listener: OnHttpListener?) {
        callback = listener
    }


    class Result(
        private val url: String,
        val code: Int,
        val headers: Map<String, List<String>>?,
        val duration: Int,
        private val errorMessage: String,
        private val contentLength: Int
    ) {

        fun encode(): String {
            val result = StringBuilder()
            result.append("method:\thttp\n")
            result.append("url:\t$url\n")
            result.append("requestTime:\t$duration\n")
            result.append("httpCode:\t$code\n")
            result.append("contentLength:\t$contentLength\n")
            result.append("errorMessage:\t$errorMessage\n")
            result.append("headers:\n")
            headers?.let { headers ->
                for ((key, value) in headers) {
                    // HttpURLConnection lists the status line under a null key, which prints as
                    // '-'. Only the first value of each header is written.
                    if (key.isNullOrEmpty()) {
                        result.append("\t-:\t${value[0]}\n")
                    } else {
                        result.append("\t$key:\t${value[0]}\n")
                    }
                }
            }
            return result.toString()
        }
    }

    interface OnHttpListener {
        fun onHttpLog(message: String?)
    }
}
