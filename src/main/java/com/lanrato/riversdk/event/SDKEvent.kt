/*
 * Carries an SDK event's code, message and string params. activity resolves the weakly held game
 * Activity and is null when none was given or it was collected.
 */
package com.lanrato.riversdk.event

import android.app.Activity

import java.lang.ref.WeakReference

/**
 * 标准SDK事件
 */
data class SDKEvent @JvmOverloads constructor(
    // 错误码
    val code: Int,
    // 消息
    val msg: String,
    // Other params
    val params: Map<String, String>,
    // Game Activity
    val gameActivityRef: WeakReference<Activity>? = null
) {
    val activity: Activity?
        get() = gameActivityRef?.get()
}
