/*
 * Reads the install referrer row from the Facebook or Instagram app's content provider and
 * forwards it as JSON to PenetrateThirdManager under the FB type. A shared-preferences flag,
 * written only from the report's success callback, makes later calls return at once. Errors and
 * failures leave the flag unset, so the next call queries and reports again. uploadInstallReferrer
 * is the entry point: it resolves a provider, queries the first row, builds the JSON and hands it
 * off.
 */
package com.lanrato.riversdk.global.penetrate

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.os.Build
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.utils.PrefsUtils
import org.json.JSONObject

object InstallReferrerUploader {
    const val LOG_TAG = "MIRManager"

    private const val FACEBOOK_PROVIDER_AUTHORITY = "com.facebook.katana.provider.InstallReferrerProvider"
    private const val INSTAGRAM_PROVIDER_AUTHORITY = "com.instagram.contentprovider.InstallReferrerProvider"
    private const val INSTALL_REFERRER_KEY = "install_referrer"
    private const val ACTUAL_TIMESTAMP_KEY = "actual_timestamp"
    private const val IS_CT_KEY = "is_ct"

    private const val UPLOAD_SUCCESS_FLAG_KEY = "MetaMirUploadSucFlag"

    fun uploadInstallReferrer(context: Context) {
        // The flag is true only after an earlier report succeeded, so the provider is not queried
        // again.
        if (isUploadSucceeded(context)) return
        var cursor: Cursor? = null
        try {
            // These are the projection columns. The same names are reused as the JSON keys below.
            val contentProvider = arrayOf(INSTALL_REFERRER_KEY, IS_CT_KEY, ACTUAL_TIMESTAMP_KEY)
            val installReferrerProvider: Uri
            // The Facebook provider is preferred. Instagram's is tried only when Facebook's does
            // not resolve, and with neither, the method returns without touching the flag.
            if(resolveReferrerProvider(context, FACEBOOK_PROVIDER_AUTHORITY) != null){
                // The URI path is the app's facebook_app_id string resource. Both providers are
                // queried with that same id.
                installReferrerProvider = Uri.parse("content://$FACEBOOK_PROVIDER_AUTHORITY/${ResourceUtils.getString(context,"facebook_app_id")}")
            } else if(resolveReferrerProvider(context, INSTAGRAM_PROVIDER_AUTHORITY) != null){
                installReferrerProvider = Uri.parse("content://$INSTAGRAM_PROVIDER_AUTHORITY/${ResourceUtils.getString(context,"facebook_app_id")}")
            } else {
                LogHelper.e(LOG_TAG, "not find ReferrerProvider ")
                return
            }
            cursor = context.contentResolver.query(installReferrerProvider, contentProvider, null, null, null)
            // Only the first row is read. A null cursor or an empty result is logged, and the flag
            // is not set.
            if (cursor != null && cursor.moveToFirst()) {
                val installReferrerKeyIndex = cursor.getColumnIndex(INSTALL_REFERRER_KEY)
                val actualTimestampKeyIndex = cursor.getColumnIndex(ACTUAL_TIMESTAMP_KEY)
                val isCTKeyIndex = cursor.getColumnIndex(IS_CT_KEY)
                val installReferrer = cursor.getString(installReferrerKeyIndex)
                val actualTimestamp = cursor.getLong(actualTimestampKeyIndex)
                val isClickThrough = cursor.getInt(isCTKeyIndex)
                val referrerParams =
                    JSONObject().apply {
                        put(IS_CT_KEY, isClickThrough)
                        put(ACTUAL_TIMESTAMP_KEY, actualTimestamp)
                        put(INSTALL_REFERRER_KEY, installReferrer)
                    }
                val referrerData = referrerParams.toString()
                sendReferrerToPenetrate(context, referrerData)
                LogHelper.d(
                    LOG_TAG,
                    "installReferrer:$installReferrer,actualTimestamp:$actualTimestamp,isCT:$isClickThrough"
                )
            } else {
                LogHelper.e(LOG_TAG, "data is null or empty")
            }
        } catch (e: Exception){
            LogHelper.e(LOG_TAG, "MIRManager error:${e.message}")
        } finally {
            // This runs on every exit, including the early return above, where the cursor is still
            // null.
            cursor?.close()
        }
    }

    private fun sendReferrerToPenetrate(context: Context, data: String) {
        // Only onSuccess records the flag. onError and onFailure do nothing, so a failed report is
        // retried on the next uploadInstallReferrer call.
        PenetrateThirdManager.report(
            context,
            PenetrateThirdManager.PenetrateType.FB,
            data,
            object : ResultCallback2<JSONObject> {
                override fun onSuccess(statusCode: Int, data: JSONObject?) {
                    setUploadSucceeded(context, true)
                }

                override fun onError(statusCode: Int, errorMsg: String?) {}

                override fun onFailure(statusCode: Int, errorMsg: String?) {}
            }
        )
    }

    private fun isUploadSucceeded(context: Context): Boolean {
        // The flag lives in the "RIVERSDK_PENETRATE_THIRD_SP_STORAGE" preferences under
        // UPLOAD_SUCCESS_FLAG_KEY and defaults to false.
        return PrefsUtils.getBoolean(context, "RIVERSDK_PENETRATE_THIRD_SP_STORAGE", UPLOAD_SUCCESS_FLAG_KEY, false)
    }

    private fun setUploadSucceeded(context: Context, flag: Boolean) {
        PrefsUtils.putBoolean(context, "RIVERSDK_PENETRATE_THIRD_SP_STORAGE", UPLOAD_SUCCESS_FLAG_KEY, flag)
    }

    /**
     * Returns null when no provider with that authority resolves. API 33 and above needs the
     * ComponentInfoFlags overload, and older levels use the int-flags one, both with no flags set.
     */
    private fun resolveReferrerProvider(context: Context, authority: String): ProviderInfo? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.resolveContentProvider(authority, PackageManager.ComponentInfoFlags.of(0L))
        } else {
            context.packageManager.resolveContentProvider(authority, 0)
        }
    }
}
