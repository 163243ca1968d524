package com.lanrato.riversdk.core.net.host.dr.model

/** Host rewriting offered to web pages. */
interface HostDRService {

    /** The url with its API host replaced by the brand host where the page belongs to the brand. */
    fun replaceWithBrandHost(url: String): String
}
