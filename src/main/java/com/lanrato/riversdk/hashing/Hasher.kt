package com.lanrato.riversdk.hashing

/** Turns signal text into a fixed-length digest. */
interface Hasher {
    fun hash(data: String): String
}
