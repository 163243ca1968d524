package com.lanrato.riversdk.hostsupport

/** Splits domain names. */
object DomainUtils {

    /** The last two labels of a host ("api.a.b" gives "a.b"); shorter hosts come back unchanged. */
    @JvmStatic
    fun getSld(host: String): String {
        val labels = host.split('.')
        return if (labels.size <= 2) host else labels.takeLast(2).joinToString(".")
    }
}
