/*
 * Base type for store-specific rating processors: by default openUri and rateApp do nothing and
 * return false, and onActivityResult ignores results, so each subclass overrides only the entry
 * points it supports.
 */
package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import android.content.Intent
import android.net.Uri

abstract class RateProcessor {
    enum class RateProcess {
        // 请求应用内 UI, 如果失败再跳转至商店评分
        APP_RATE_WITH_STORE_RATE,

        //只请求应用内 UI
        IN_APP_RATE_ONLY,

        //只跳转商店评分
        IN_STORE_RATE_ONLY
    }

    open fun openUri(activity: Activity, uri: Uri, marketPackageName: String): Boolean {
        return false
    }

    /**
     * @param packageName App包名
     */
    open fun rateApp(activity: Activity, packageName: String, rateProcess: RateProcess): Boolean {
        return false
    }

    open fun onActivityResult(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {

    }
}
