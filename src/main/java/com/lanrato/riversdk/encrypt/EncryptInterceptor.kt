/*
 * Encrypts outgoing request parameters and decrypts the response as an OkHttp interceptor, with
 * every crypto decision made by DefaultNetEncryptService. The request goes on unchanged when its
 * body yields no params, when the service says no encryption is needed, when no key comes back, or
 * when the result reports it did not encrypt. Otherwise the result's headers are added, the body
 * is rebuilt from the result's params map, and the same key decrypts the response text.
 */
package com.lanrato.riversdk.encrypt

import android.text.TextUtils
import com.lanrato.riversdk.encrypt2.DefaultNetEncryptService
import com.lanrato.riversdk.encryptresult.DefaultEncryptResult
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

class EncryptInterceptor(private val encryptService: DefaultNetEncryptService) :
    BaseEncryptInterceptor(encryptService) {
    private val tag = "EncryptInterceptorV3"
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val httpUrl = request.url
        val method = request.method
        val urlHost = httpUrl.toString()
        val host: String = httpUrl.host
        val path: String = httpUrl.encodedPath

        val params: MutableMap<String, String> = getBodyParams(request.body)
        if (params.isEmpty()) {
            return chain.proceed(request)
        }

        val needEncrypted: Boolean = encryptService.needsEncrypt(urlHost, method)

        if (!needEncrypted) {
            return chain.proceed(request)
        }
        val key: String? = encryptService.getEncryptKey(urlHost, method)
        if (key == null || key.isEmpty()) {
            return chain.proceed(request)
        }
        val encryptResult: DefaultEncryptResult = encryptService.encrypt(
            urlHost,
            host,
            path,
            method,
            key,
            params
        )!!
        if (!encryptResult.isEncrypted) {
            return chain.proceed(request)
        }

        val requestBuilder: Request.Builder = request.newBuilder()
        val encryptHeaders: Map<String, String>? = encryptResult.headers
        if (encryptHeaders != null) {
            addHeaders(requestBuilder, encryptHeaders)
        }

        // post() sets the method to POST whatever it was before, while the service calls above
        // were given the original method.
        request = requestBuilder.post(buildBody(encryptResult.paramsMap)).build()
        val response = chain.proceed(request)

        val body: ResponseBody? = response.body
        // string() consumes the body stream, so every path that returns this response must attach
        // a new body built from the text.
        val encryptedResponse: String = body?.string() ?: ""

        if (TextUtils.isEmpty(encryptedResponse)) {
            // A missing body also gives an empty string here: with no body the response is
            // returned as is, otherwise the consumed body is replaced by an empty one with the
            // same content type.
            return if (body == null) response else response.newBuilder()
                .body(ResponseBody.create(body.contentType(), encryptedResponse)).build()
        }
        val decrypt: String =
            encryptService.decrypt(urlHost, host, path, method, key, encryptedResponse)!!
        val newBody: ResponseBody =
            ResponseBody.create("text/plain".toMediaType(), decrypt)
        return response.newBuilder().body(newBody).build()
    }
}
