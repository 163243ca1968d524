// Stands in for Firebase Remote Config (com.google.firebase:firebase-config, not available): a client that fetches the
// parameter values its server holds and activates them. The system property firebase.remoteconfig.url names the
// server (the run points it at the stand-in on this machine); with none set, nothing is fetched and keys read "".
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import java.net.URL
import org.json.JSONObject

class FirebaseRemoteConfig private constructor() {

    @Volatile
    private var active: Map<String, String> = emptyMap()

    /**
     * Fetches the server's parameter values off the calling thread and activates them; completes with true when the
     * active values changed, and with the fetch's error when the server cannot be reached.
     */
    fun fetchAndActivate(): Task<Boolean> {
        val url = System.getProperty(SERVER_PROPERTY)
        if (url.isNullOrEmpty()) {
            return Tasks.forResult(false)
        }
        val result = TaskCompletionSource<Boolean>()
        Thread {
            try {
                val entries = JSONObject(URL(url).readText()).optJSONObject("entries") ?: JSONObject()
                val fetched = entries.keys().asSequence().associateWith { entries.getString(it) }
                val changed = fetched != active
                active = fetched
                result.setResult(changed)
            } catch (e: Exception) {
                result.setException(e)
            }
        }.start()
        return result.task
    }

    /** The activated value of the key, or the default for a key without one: "". */
    fun getString(key: String): String = active[key] ?: DEFAULT_VALUE_FOR_STRING

    companion object {
        const val DEFAULT_VALUE_FOR_STRING = ""
        private const val SERVER_PROPERTY = "firebase.remoteconfig.url"

        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
