package com.lanrato.riversdk.global2

/**
 * URL names used by the global build, resolved through [EndpointUrls] on every read.
 */
object GlobalURLConstant {

    val writeInfoUrl: String
        get() = EndpointUrls.writeInfoUrl

    val completionUrl: String
        get() = EndpointUrls.completionUrl

    val dirLoginUrl: String
        get() = EndpointUrls.dirLoginUrl

    val faqUrl: String
        get() = EndpointUrls.getFaqUrl()

    @JvmStatic
    fun getThirdPayPageUrl(): String? = EndpointUrls.getStorePayUrl()

    @JvmStatic
    fun getThirdPaySelectUrl(): String? = EndpointUrls.getStoreSelectUrl()

    /** The river_sdk/execute URL; the share reward report goes there. */
    @JvmStatic
    fun getFloatViewSdkExecuteUrl(): String = EndpointUrls.riverExecuteUrl.orEmpty()
}
