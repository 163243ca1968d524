/*
 * Annotation with source retention that groups the SDK type string constants "1", "2" and "3".
 */
package com.lanrato.riversdk.sdktype

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class SdkTypeDef {

    companion object {
        const val FIRST_TYPE = "1"
        const val SECOND_TYPE = "2"
        const val THIRD_TYPE = "3"
    }
}
