/*
 * Callback contract that is invoked with the details of a popup once that popup has been
 * triggered.
 */
package com.lanrato.riversdk.callback5

import com.lanrato.riversdk.core.popup.TriggerPopupInfo

interface PopupTriggerListener {

    /**
     * 当触发弹窗事件时的回调。
     *
     * @param triggerPopupInfo 已触发的弹窗相关信息
     */
    fun onTriggerPopup(triggerPopupInfo: TriggerPopupInfo)

}
