package com.lanrato.riversdk.privacychain

/** Final answer of a privacy check. */
interface PrivacyAcceptListener {
    fun onAccepted()

    fun onRefused()
}
