package com.lanrato.riversdk.backend

import android.os.Bundle
import com.lanrato.riversdk.hostdr.HostDRManager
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
}
