/*
 * Source-only annotation holding the string constants "1" and "2".
 */
package com.lanrato.riversdk.constants2

@Retention(AnnotationRetention.SOURCE)
annotation class ResultKeys {
    companion object {
        const val firstValue: String = "1"
        const val secondValue: String = "2"
    }
}
