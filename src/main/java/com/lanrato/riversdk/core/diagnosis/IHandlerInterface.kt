/*
 * Defines an interceptor-style chain: each handler receives a Chain exposing the context, a scope
 * and the shared log buffer, and calls proceed to pass control on.
 */
package com.lanrato.riversdk.core.diagnosis

import android.content.Context

import kotlinx.coroutines.CoroutineScope

/**
 * 实现类似okhttp拦截器的chain去进行
 */
interface IHandlerInterface {
    /**
     * 处理类
     * @param chain Chain
     */
    suspend fun handle(chain: Chain)

    interface Chain {
        val applicationContext: Context
        val scope: CoroutineScope
        fun getLogInfo() : StringBuilder
        suspend fun proceed()
    }
}
