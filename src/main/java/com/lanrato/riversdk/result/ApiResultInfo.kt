/*
 * Holds a response code, message, network-error flag and optional payload; code 1 means success.
 */
package com.lanrato.riversdk.result

open class ApiResultInfo<T>(
    val code: Int,
    val msg: String,
    val netError: Boolean,
    val data: T?
) {
    fun isSuccess(): Boolean {
        return this.code == 1
    }
}
