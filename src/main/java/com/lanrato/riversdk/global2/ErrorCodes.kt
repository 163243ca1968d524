/*
 * Adds three negative error-code constants to the inherited ErrorCodes set.
 */
package com.lanrato.riversdk.global2

/**
 * ================================================
 * 国际化错误码
 **/
interface ErrorCodes : com.lanrato.riversdk.constants.ErrorCodes {

    companion object {
        const val errorCodeOne = -900101
        const val errorCodeTwo = -900111
        const val errorCodeThree = -900200
    }
}
