/*
 * Closes the given share dialog only when a result with code 1 arrives; any other code leaves it
 * open.
 */
package com.lanrato.riversdk.global.share

import com.lanrato.riversdk.core.callback.SDKCallback

class DismissCallback(private val dialog: BottomShareDialog) : SDKCallback() {
    override fun onResult(code: Int, params: MutableMap<String, String>) {
        when (code) {
            1 -> dialog.dismiss()
        }
    }

}
