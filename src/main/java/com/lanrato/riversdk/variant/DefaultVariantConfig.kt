/*
 * Provides the default SDK variant: a name that can be set through the constructor and a fixed set
 * of route paths.
 */
package com.lanrato.riversdk.variant

import com.lanrato.riversdk.variant.VariantConfig
import com.lanrato.riversdk.variantannotation.SdkVariant

@SdkVariant
class DefaultVariantConfig(
    private var variantName: String = "at37Games"
) : VariantConfig {

    /**
     * Route paths for the privacy dialog, brand, language and UI.
     */
    companion object {
        const val privacyDialogPath = "/at37Games/privacyDialog"
        const val brandPath = "/at37Games/brand"
        const val languagePath = "/at37Games/language"
        const val uiPath = "/at37Games/ui"
    }

    /**
     * Returns the constructor's name, which is "at37Games" unless another name was passed in.
     */
    override fun getVariantName(): String {
        return variantName
    }

}
