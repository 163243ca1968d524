/*
 * Deeplink popup content view that keeps the parent's back handling and web client but sends page
 * status events to GlobalDeeplinkPopupMgr instead of PopupService.
 */
package com.lanrato.riversdk.global.popup.deeplink_popup

import android.app.Activity
import com.lanrato.riversdk.annotation.ApiAnnotation
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.global.popup.GlobalPopupWebContentView
import com.lanrato.riversdk.callback5.TcaEventListener

@ApiAnnotation
class GlobalDPPopupWebContentView(activity: Activity, bundle: DataBundle) : GlobalPopupWebContentView(activity, bundle) {

    override fun getOnPopupPageStatusListener(): TcaEventListener {
        return GlobalDeeplinkPopupMgr
    }
}
