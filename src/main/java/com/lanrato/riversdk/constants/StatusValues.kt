/*
 * String status flags compared against settings and written into detection reports.
 */
package com.lanrato.riversdk.constants

object StatusValues {
    const val OFF = "0"
    const val ON = "1"
    const val GUIDE = "2"
}
