/*
 * Source-only annotation naming the integer states 0, 1 and 2 as constants.
 */
package com.lanrato.riversdk.constants2

@Retention(AnnotationRetention.SOURCE)
annotation class StatusCodes {
    companion object {
        const val FIRST_STATE: Int = 0
        const val SECOND_STATE: Int = 1
        const val THIRD_STATE: Int = 2
    }
}
