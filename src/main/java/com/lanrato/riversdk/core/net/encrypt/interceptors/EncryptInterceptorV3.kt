/*
 * Encrypts an outgoing OkHttp request's parameters through the injected BaseEncryptService and
 * decrypts the reply. The request must pass four checks in order: non-empty params, needEncrypt, a
 * non-empty key, and an encrypted result. If any check fails, the original request is sent
 * unchanged. The key from generateEncryptKey is passed to both encryptV3 and decryptV3, so one
 * call supplies both steps.
 */
package com.lanrato.riversdk.core.net.encrypt.interceptors

import android.text.TextUtils

import com.lanrato.riversdk.core.net.encrypt.services.BaseEncryptService

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody

class EncryptInterceptorV3(private val encryptService: BaseEncryptService) : a(encryptService) {

    private val TAG = "EncryptInterceptorV3"

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url()
        val httpMethod = request.method()
        val fullUrl = url.toString()
        val host = url.host()
        val path = url.encodedPath()

        val params = getRequestParams(request.body()) // 拿到原始请求参数
        // With no parameters there is nothing to encrypt, so the request proceeds as is.
        if (params.isEmpty()) {
            return chain.proceed(request)
        }

        if (!encryptService.needEncrypt(fullUrl, httpMethod)) {
            return chain.proceed(request)
        }

        val encryptKey = encryptService.generateEncryptKey(fullUrl, httpMethod)
        if (encryptKey.isNullOrEmpty()) {
            return chain.proceed(request)
        }

        val encryptedResult = encryptService.encryptV3(fullUrl, host, path, httpMethod, encryptKey, params)!!
        if (!encryptedResult.encrypted) {
            return chain.proceed(request)
        }

        // header 中添加字段
        val newReq = request.newBuilder()
        encryptedResult.headers?.let { addExtraHeads(newReq, it) }

        // The rebuilt request is always sent as POST with a form body of the encrypted params,
        // whatever the original method was.
        val newRequest = newReq.post(createNewFormBody(encryptedResult.params)).build()
        // 获得响应结果
        val response = chain.proceed(newRequest)
        // A response body can be read only once, so each return path after string() rebuilds the
        // response with a fresh body. An empty reply keeps its content type and skips decryption.
        var responseJsonString = response.body()?.string() ?: ""
        if (TextUtils.isEmpty(responseJsonString)) {
            return response.newBuilder().body(ResponseBody.create(response.body()?.contentType(), responseJsonString)).build()
        }

        responseJsonString = encryptService.decryptV3(fullUrl, host, path, httpMethod, encryptKey, responseJsonString)!!
        // 用解密的数据重新构造一个 Response 对象
        val contentType = MediaType.get("text/plain")
        val wrappedBody = ResponseBody.create(contentType, responseJsonString)
        return response.newBuilder().body(wrappedBody).build()
    }
}
