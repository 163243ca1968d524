package com.lanrato.riversdk.share3

/**
 * 分享结果回调。
 */
interface ShareResultCallback {

    /**
     * 分享结束回调
     *
     * @param statusCode 分享结果
     * @param params 附加信息
     */
    fun finish(statusCode: Int, params: Map<String, String>)
}
