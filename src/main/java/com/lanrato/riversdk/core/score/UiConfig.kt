/*
 * Holds popup styling settings as nullable strings: star images, theme, background, title and
 * content text, and default and primary button styles, with named constants for their text values.
 */
package com.lanrato.riversdk.core.score

import com.lanrato.riversdk.core.base.BaseEntityInterface

/**
 * Every property is a nullable String with no default value, so a caller must pass each one, null
 * included. Being a data class gives it value equality and copy.
 */
data class UiConfig (
    val noScoredStarImage: String?,
    val popupBgColor: String?,
    val popupBgImage: String?,
    val popupBgType: String?,
    val popupContentColor: String?,
    val popupContentFont: String?,
    val popupContentWeight: String?,//bold or normal
    val popupTitleColor: String?,
    val popupTitleFont: String?,
    val popupTitleWeight: String?,//bold or normal
    val scoredStarImage: String?,
    val theme: String?,//dark or light
    val popupDefaultBtnBgType: String?,
    val popupDefaultBtnBgImage: String?,
    val popupDefaultBtnColor: String?,
    val popupDefaultBtnWeight: String?,//bold or normal
    val popupDefaultBtnBgColor: String?,
    val popupDefaultBtnFont: String?,
    val popupPrimaryBtnBgType: String?,
    val popupPrimaryBtnBgColor: String?,
    val popupPrimaryBtnBgImage: String?,
    val popupPrimaryBtnColor: String?,
    val popupPrimaryBtnWeight: String?,//bold or normal
    val popupPrimaryBtnFont: String?
    ): BaseEntityInterface
{
    // The theme and weight constants hold the same words as the field comments: dark or light, and
    // bold or normal.
    companion object{
        const val UI_CONFIG_DARK_THEME = "dark"
        const val UI_CONFIG_LIGHT_THEME = "light"
        const val POPUP_TYPE_IMAGE = "image"
        const val POPUP_TYPE_COLOR = "color"
        const val POPUP_FONT_WEIGHT_BOLD = "bold"
        const val POPUP_FONT_WEIGHT_NORMAL = "normal"
    }

}
