/*
 * Opens a given URI with an ACTION_VIEW intent in a new task, restricted to the store app named by
 * marketPackageName when that name is not empty.
 */
package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.common.log.LogHelper

/**
 * @description: 默认的打开 应用商店
 */
class DefaultRateProcessor : RateProcessor() {
    override fun openUri(
        activity: Activity,
        uri: Uri,
        marketPackageName: String
    ): Boolean {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(uri)
            if(StringUtils.isNotEmpty(marketPackageName)){
                intent.setPackage(marketPackageName)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
            return true
        } catch (e: Exception){
            LogHelper.e(TAG, "Error opening default rate, ${e.message}")
        }
        return false
    }

    companion object {
        private const val TAG = "DefaultRateProcessor"
    }
}
