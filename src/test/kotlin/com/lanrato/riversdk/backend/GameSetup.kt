package com.lanrato.riversdk.backend

import android.os.Bundle
import android.os.Looper
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.request.RequestManager
import com.lanrato.riversdk.request.RequestTask
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The game's side of a run on the backend stand-in, as the tests and the example set it up. */
object GameSetup {

    /**
     * Gives the app the manifest meta-data of a game on the stand-in: its brand (static-one / example), game 1001,
     * [gameCode] and [secretKey], then whatever [extra] puts. Returns the meta-data.
     */
    fun installManifest(gameCode: String = "demo", secretKey: String = "demo-secret", extra: Bundle.() -> Unit = {}): Bundle {
        val app = RuntimeEnvironment.getApplication()
        val appInfo = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo
        appInfo.metaData = (appInfo.metaData ?: Bundle()).apply {
            putString("RiverSDK.SLD", "static-one")
            putString("RiverSDK.TLD", "example")
            putString("PRODUCTID", "1001")
            putString("GAMECODE", gameCode)
            putString("SECRETKEY", secretKey)
            extra()
        }
        BackendStandIn.gameSecretKey = appInfo.metaData.getString("SECRETKEY").orEmpty()
        return appInfo.metaData
    }

    /** Drops the SDK's host manager: the brand host is resolved once per instance, so the next one reads it anew. */
    fun resetHostManager() {
        HostDRManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper until [done] or [seconds] have passed, then once more for what [done] left queued. */
    fun idleUntil(seconds: Int = 10, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Registers [loginName] on the stand-in through the SDK's request layer; the answer, or null on an error. */
    fun register(loginName: String): JSONObject? {
        var answer: JSONObject? = null
        var ended = false
        RequestManager.getInstance().execute(RequestTask.obtain().apply {
            url = EndpointUrls.sdkRegisterUrl
            setRequestEntity(mapOf("loginName" to loginName, "loginPwd" to "pw"))
            callback = object : ResultCallback<JSONObject> {
                override fun callbackSuccess(result: JSONObject) {
                    answer = result
                    ended = true
                }

                override fun callbackError(error: String) {
                    ended = true
                }
            }
        })
        idleUntil { ended }
        return answer
    }
}
