/*
 * Parses a flag string: only exactly "1" gives true, anything else false.
 */
package com.lanrato.riversdk.captcha.model

fun String.toBool(): Boolean {
    return this == "1"
}
