package com.lanrato.riversdk.domain

import com.lanrato.riversdk.hostdr.HostDRManager

/**
 * Full hosts by domain function number.
 */
class DomainManager private constructor() {

    /** "https://<function name>.<host>/" for [function]. */
    fun getFullHost(function: Int): String = HostDRManager.getInstance().getUrl(function)

    companion object {
        private val instance = DomainManager()

        @JvmStatic
        fun getInstance(): DomainManager = instance
    }
}
