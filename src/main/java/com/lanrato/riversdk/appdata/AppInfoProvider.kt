package com.lanrato.riversdk.appdata

import android.content.Context
import android.os.Build
import android.os.Bundle
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.request.RequestManager
import com.lanrato.riversdk.request.RequestTask
import com.lanrato.riversdk.utils.PrefsUtils
import org.json.JSONObject

/**
 * Install information of the game: the store it came from ("apps") and the install id ("afid")
 * with the conversion data, fetched once from the install-info URL and kept in prefs.
 */
class AppInfoProvider private constructor() {

    @Volatile
    private var appContext: Context? = null

    @Volatile
    private var apps: String = ""

    @Volatile
    private var afid: String = ""

    private var installParams: Bundle? = null

    @Volatile
    private var requested = false

    /** Keeps the application context and reads the installing store and the stored install id. */
    fun init(context: Context?) {
        val app = context?.applicationContext ?: return
        appContext = app
        apps = installerOf(app)
        afid = PrefsUtils.getString(app, PREFS_NAME, KEY_AFID, "")
    }

    /** Keeps the signed install-info request (gameId, timeStamp, gameCode, sign, url). */
    fun init(context: Context, config: DataBundle, params: Bundle) {
        init(context)
        this.installParams = params
    }

    /** Fetches the install info once per process, when init gave the request and no id is stored yet. */
    fun attach(context: Context) {
        if (appContext == null) {
            init(context)
        }
        val params = installParams ?: return
        if (requested || afid.isNotEmpty()) {
            return
        }
        requested = true
        val values = HashMap<String, String>()
        for (key in params.keySet()) {
            if (key != "url") {
                values[key] = params.getString(key) ?: ""
            }
        }
        val task = RequestTask.obtain()
        task.context = context.applicationContext
        task.url = params.getString("url")
        task.requestMethod = RequestTask.METHOD_POST
        task.setRequestEntity(values)
        task.callback = object : ResultCallback<JSONObject> {
            override fun callbackSuccess(result: JSONObject) {
                onInstallInfo(context.applicationContext, result)
            }

            override fun callbackError(error: String) {
                LogHelper.w(TAG, "install info failed: $error")
                requested = false
                CallbackRegistry.getInstance().notifyError(0, error)
            }
        }
        RequestManager.getInstance().execute(task)
    }

    private fun onInstallInfo(context: Context, result: JSONObject) {
        val data = result.optJSONObject("data") ?: JSONObject()
        val conversion = HashMap<String, String>()
        for (key in data.keys()) {
            conversion[key] = data.optString(key)
        }
        val id = conversion["afid"] ?: ""
        if (id.isNotEmpty()) {
            afid = id
            PrefsUtils.putString(context, PREFS_NAME, KEY_AFID, id)
        }
        LogHelper.i(TAG, "install info afid=$afid")
        CallbackRegistry.getInstance().notifySuccess(1, conversion)
    }

    /** Package of the store that installed the game, or "" when unknown. */
    fun getApps(): String = apps

    fun getAfid(): String = afid

    /** Installing store, as the install-source signal reports it. */
    fun getInstallSource(): String = apps

    /** Name and id of the running process. */
    fun getProcessInfo(): String = "${android.app.Application.getProcessName()}:${android.os.Process.myPid()}"

    private fun installerOf(context: Context): String {
        return try {
            val pm = context.packageManager
            val installer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pm.getInstallSourceInfo(context.packageName).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                pm.getInstallerPackageName(context.packageName)
            }
            installer ?: ""
        } catch (e: Exception) {
            LogHelper.w(TAG, "installer not found: $e")
            ""
        }
    }

    companion object {
        private const val TAG = "AppInfoProvider"
        private const val PREFS_NAME = "RIVERSDK_APP_INFO"
        private const val KEY_AFID = "afid"
        private val INSTANCE = AppInfoProvider()

        @JvmStatic
        fun getInstance(): AppInfoProvider = INSTANCE
    }
}
