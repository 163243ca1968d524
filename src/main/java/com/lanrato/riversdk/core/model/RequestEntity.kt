package com.lanrato.riversdk.core.model

import android.os.Bundle
import android.provider.Settings
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.utils.TimeUtils
import org.json.JSONObject

/**
 * Request parameters: the caller's values plus the public parameters every request carries
 * (gameId, gameCode, timeStamp, androidid). Public parameters fill only keys the caller left
 * out, so a caller's own timeStamp stays the one its sign was made with.
 */
class RequestEntity : HashMap<String, String>() {

    /** The value of [key], or "" when absent. */
    fun getValue(key: String): String = this[key] ?: ""

    /** JSON text of all entries. */
    override fun toString(): String = JSONObject(this).toString()

    private fun putPublicParams() {
        val gameConfig = SDKInformation.getInstance().gameConfig
        putIfAbsent("gameId", gameConfig.getStringData("PRODUCTID"))
        putIfAbsent("gameCode", gameConfig.getStringData("GAMECODE"))
        putIfAbsent("timeStamp", TimeUtils.getTimeStamp())
        val context = RiverSDKApplicationProxy.getContext()
        if (context != null && !containsKey("androidid")) {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            put("androidid", androidId ?: "")
        }
    }

    companion object {

        /** The bundle's non-null values as text, plus the public parameters. */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun obtain(bundle: Bundle?): RequestEntity {
            val entity = RequestEntity()
            bundle?.keySet()?.forEach { key ->
                bundle.get(key)?.let { entity[key] = it.toString() }
            }
            entity.putPublicParams()
            return entity
        }

        /** The map's non-null values as text, plus the public parameters. */
        @JvmStatic
        fun obtain(params: Map<String, *>?): RequestEntity {
            val entity = RequestEntity()
            params?.forEach { (key, value) ->
                if (value != null) {
                    entity[key] = value.toString()
                }
            }
            entity.putPublicParams()
            return entity
        }
    }
}
