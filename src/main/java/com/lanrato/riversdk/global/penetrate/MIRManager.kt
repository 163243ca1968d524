/*
 * Reads one row of install referrer data from a content provider, trying the Facebook authority
 * first and the Instagram authority second. It packs is_ct, actual_timestamp and install_referrer
 * into a JSON string and sends it through a_2.a with PenetrateType.FB. A flag stored under
 * RIVERSDK_PENETRATE_THIRD_SP_STORAGE is checked before any work, and it is written only from the
 * onSuccess callback. After one successful send, later calls return immediately. Missing
 * providers, empty results, exceptions and error or failure callbacks leave the flag unset, so the
 * next call tries again.
 */
package com.lanrato.riversdk.global.penetrate

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.os.Build

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.r1.a.b
import com.lanrato.riversdk.x3.a_2

import com.lanrato.riversdk.r1.f.h

import org.json.JSONObject

/**
 * Description : facebook metaMIR的透传上报
 */
object MIRManager {
    const val TAG = "MIRManager"
    private const val IS_CT = "is_ct"
    private const val ACTUAL_TIMESTAMP = "actual_timestamp"
    private const val INSTALL_REFERRER = "install_referrer"
    private const val META_MIR_UPLOAD_SUCCESS_FLAG = "MetaMirUploadSucFlag"
    private const val FB_INSTALL_REFERRER_PROVIDER =
        "com.facebook.katana.provider.InstallReferrerProvider"
    private const val INSTAGRAM_INSTALL_REFERRER_PROVIDER =
        "com.instagram.contentprovider.InstallReferrerProvider"

    fun penetrateData(context: Context) {
        if (getMIRUploadFlag(context)) {
            return
        }
        var cursor: Cursor? = null
        try {
            val projection = arrayOf(INSTALL_REFERRER, IS_CT, ACTUAL_TIMESTAMP)
            val uri =
                if (resolveContentProvider(context, FB_INSTALL_REFERRER_PROVIDER) != null) {
                    Uri.parse(
                        "content://$FB_INSTALL_REFERRER_PROVIDER/" + ResourceUtils.getString(
                            context,
                            "facebook_app_id"
                        )
                    )
                } else if (resolveContentProvider(context, INSTAGRAM_INSTALL_REFERRER_PROVIDER) != null) {
                    Uri.parse(
                        "content://$INSTAGRAM_INSTALL_REFERRER_PROVIDER/" + ResourceUtils.getString(
                            context,
                            "facebook_app_id"
                        )
                    )
                } else {
                    LogHelper.e(TAG, "not find ReferrerProvider ")
                    // Returning here still runs the finally block; cursor is still null at this
                    // point, so nothing is closed.
                    return
                }
            cursor = context.contentResolver.query(uri, projection, null, null, null)
            // Only the first row is read, and any further rows are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                val installReferrerIndex = cursor.getColumnIndex(INSTALL_REFERRER)
                val actualTimestampIndex = cursor.getColumnIndex(ACTUAL_TIMESTAMP)
                val isCTIndex = cursor.getColumnIndex(IS_CT)
                // Declared as non-null String, so a null column value throws NullPointerException
                // here, which the catch below logs without setting the flag.
                val installReferrer: String = cursor.getString(installReferrerIndex)
                val actualTimestamp = cursor.getLong(actualTimestampIndex)
                val isCT = cursor.getInt(isCTIndex)
                val dataJson = JSONObject()
                dataJson.put(IS_CT, isCT)
                dataJson.put(ACTUAL_TIMESTAMP, actualTimestamp)
                dataJson.put(INSTALL_REFERRER, installReferrer)
                val data = dataJson.toString()
                penetrateMetaStatistic(context, data)
                LogHelper.d(TAG, "installReferrer:$installReferrer,actualTimestamp:$actualTimestamp,isCT:$isCT")
            } else {
                LogHelper.e(TAG, "data is null or empty")
            }
        } catch (e: Exception) {
            // Any exception from the query or column reads ends up here and is only logged, so the
            // upload is retried on the next call.
            LogHelper.e(TAG, "MIRManager error:${e.message}")
        } finally {
            // Runs on every path, including the early return and exceptions, so the cursor is
            // always released once opened.
            cursor?.close()
        }
    }

    /**
     * On API 33 and above the ComponentInfoFlags overload is used, and the older int overload is
     * deprecated there. Both branches pass no flags, so the lookup is the same. A null result
     * means no visible provider has that authority.
     */
    @Suppress("DEPRECATION")
    private fun resolveContentProvider(context: Context, providerName: String): ProviderInfo? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.resolveContentProvider(
                providerName,
                PackageManager.ComponentInfoFlags.of(0)
            )
        } else {
            context.packageManager.resolveContentProvider(providerName, 0)
        }
    }

    /**
     * Only onSuccess has an effect. onError and onFailure are empty, so any outcome other than
     * success leaves the stored flag false and penetrateData will read and send again.
     */
    private fun penetrateMetaStatistic(context: Context, data: String) {
        a_2.a(
            context,
            PenetrateThirdManager.PenetrateType.FB,
            data,
            object : h<JSONObject?> {
                override fun onSuccess(statusCode: Int, t: JSONObject?) {
                    // 上报成功后打标
                    setMIRUploadFlag(context, true)
                }

                override fun onError(statusCode: Int, errorMsg: String?) {
                }

                override fun onFailure(statusCode: Int, errorMsg: String?) {
                }
            }
        )
    }

    /**
     * Uses the same storage name and key as setMIRUploadFlag; the two must stay in step for the
     * early return in penetrateData to work.
     */
    private fun getMIRUploadFlag(context: Context): Boolean {
        return b.a(context,"RIVERSDK_PENETRATE_THIRD_SP_STORAGE", META_MIR_UPLOAD_SUCCESS_FLAG, false)
    }

    private fun setMIRUploadFlag(context: Context, flag: Boolean) {
        b.b(context,"RIVERSDK_PENETRATE_THIRD_SP_STORAGE", META_MIR_UPLOAD_SUCCESS_FLAG, flag)
    }
}
