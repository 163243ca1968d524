/*
 * Holds one rating-popup configuration as nullable string codes. It tells which popup kind applies
 * by comparing popupType with the companion constants, so a null or unlisted popupType makes both
 * checks return false.
 */
package com.lanrato.riversdk.core.score

import com.lanrato.riversdk.core.base.BaseEntityInterface

data class AppScoreBeanItem(
    val popupType: String?,
    //弹框类型 1：sdk弹框，2：商店弹框
    val badType: String?,
    //差评类型 1：feed back弹框反馈，2：跳转到指定链接
    val badUrl: String?,
    //差评url 差评跳转链接
    val badWord: List<String>?,
    val eventName: String?,
    //英文埋点标题
    val eventNameCN: String?,
    //中文埋点标题
    val eventValue: String?,
    val goodInApp: String?,
    val goodScore: String?,
    val goodType: String?,
    val goodUrl: String?,
    val isSetEventValue: Boolean = false,
    val showInfo: ShowInfo?,
    val tcaActionId: String?,
    val actionCreateId: String?,
    val uiConfig: UiConfig?
) : BaseEntityInterface {

    /**
     * This is plain string equality, so only exactly "1" matches; a value such as " 1" or a
     * missing field does not.
     */
    fun isPopupTypeSdk(): Boolean {
        return popupType == POPUP_TYPE_SDK
    }

    fun isPopupTypeStore(): Boolean {
        return popupType == POPUP_TYPE_STORE
    }

    companion object {
        const val POPUP_TYPE_SDK = "1" //sdk弹框
        const val POPUP_TYPE_STORE = "2" //商店弹框

        //差评类型 1：feed back弹框反馈，2：跳转到指定链接
        const val BAD_TYPE_FEED_BACK_DIALOG = "1"
        const val BAD_TYPE_USE_LINK = "2"

        /**
         * Nothing in this class reads these goodInApp codes or the goodType codes below.
         */
        const val GOOD_IN_APP_YES = "1"
        const val GOOD_IN_APP_NO = "2"

        //按钮跳转类型: 1:跳转到指定商店链接；2:跳转到指定链接
        const val GOOD_TYPE_STORE = "1"
        const val GOOD_TYPE_LINK = "2"
    }
}
