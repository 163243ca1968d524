/*
 * Walks the handler list by index. Each proceed builds the next link at index + 1, sharing the
 * same context, scope and buffer, and hands it to the current handler. With [A, B], A gets the
 * link at index 1; if A never calls proceed, B never runs, and at index 2 proceed returns.
 */
package com.lanrato.riversdk.core.diagnosis

import android.content.Context

import kotlinx.coroutines.CoroutineScope

class RealHandlerChain(private val context: Context, private val handlers: List<IHandlerInterface>, private val index: Int, override val scope: CoroutineScope, private val logInfo: StringBuilder) : IHandlerInterface.Chain {

    override val applicationContext: Context
        get() = context

    override fun getLogInfo(): StringBuilder {
        return logInfo
    }

    override suspend fun proceed() {
        if (index >= handlers.size) {
            return
        }
        val next = RealHandlerChain(context, handlers, index + 1, scope, logInfo)
        val handler = handlers[index]
        handler.handle(next)
    }
}
