/*
 * Singleton BaseWebPopup that logs under the GlobalPopupMgrV2 tag.
 */
package com.lanrato.riversdk.globalpopup

object PopupService : BaseWebPopup(){
    private const val MGR_NAME = "GlobalPopupMgrV2"
    override fun getLogTag() = MGR_NAME
}
