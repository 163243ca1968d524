/*
 * Chain handler that sets itself as HttpManager's listener inside a coroutine, runs the HTTP check
 * alongside chain.proceed(), and copies the buffered lines into the chain's log once both have
 * finished.
 */
package com.lanrato.riversdk.core.diagnosis.net.http

import com.lanrato.riversdk.core.diagnosis.IHandlerInterface

import kotlinx.coroutines.async

class HttpHandler : IHandlerInterface, HttpManager.OnHttpListener{
    private val logInfo: StringBuilder = StringBuilder()
    override suspend fun handle(chain: IHandlerInterface.Chain) {
        val job = chain.scope.async {
            HttpManager.setOnHttpListener(this@HttpHandler)
            HttpManager.detect(chain.applicationContext)
        }
        chain.proceed()
        job.await()
        chain.getLogInfo().append(logInfo)
        // Clearing lets this handler start its next handle call with an empty buffer.
        logInfo.clear()
    }

    override fun onHttpLog(message: String?) {
        logInfo.append(message)
    }
}
