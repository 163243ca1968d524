package com.lanrato.riversdk.encrypt

import com.lanrato.riversdk.encrypt2.DefaultNetEncryptService
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Form-body helpers for interceptors that encrypt request params with [encryptService].
 */
abstract class BaseEncryptInterceptor(encryptService: DefaultNetEncryptService) : Interceptor {

    /** The decoded fields of a form body; empty for any other body or none. */
    protected fun getBodyParams(body: RequestBody?): MutableMap<String, String> {
        val params = LinkedHashMap<String, String>()
        if (body is FormBody) {
            for (i in 0 until body.size) {
                params[body.name(i)] = body.value(i)
            }
        }
        return params
    }

    protected fun addHeaders(builder: Request.Builder, headers: Map<String, String>) {
        for ((name, value) in headers) {
            builder.header(name, value)
        }
    }

    /** A form body of [params]. */
    protected fun buildBody(params: Map<String, String>): RequestBody {
        val builder = FormBody.Builder()
        for ((name, value) in params) {
            builder.add(name, value)
        }
        return builder.build()
    }
}
