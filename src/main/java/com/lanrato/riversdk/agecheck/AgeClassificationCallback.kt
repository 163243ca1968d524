package com.lanrato.riversdk.agecheck

/**
 * Result of the age classification dialog.
 */
interface AgeClassificationCallback {
    fun onAgeAccepted()

    fun onAgeRejected()
}
