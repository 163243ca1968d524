package com.lanrato.riversdk.idproviders

import android.content.Context

/** Reads the advertising id through the Play services client when the app ships it. */
class GaIdProvider(private val context: Context) {

    fun getGaId(): String? = try {
        val client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
        val info = client.getMethod("getAdvertisingIdInfo", Context::class.java).invoke(null, context)
        info?.javaClass?.getMethod("getId")?.invoke(info) as? String
    } catch (e: Throwable) {
        null
    }
}
