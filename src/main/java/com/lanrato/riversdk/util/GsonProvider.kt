package com.lanrato.riversdk.util

import com.google.gson.Gson

/** One shared Gson instance for the SDK. */
object GsonProvider {
    private val gson = Gson()

    @JvmStatic
    fun getGson(): Gson = gson
}
