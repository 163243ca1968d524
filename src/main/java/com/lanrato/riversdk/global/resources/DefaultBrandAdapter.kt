package com.lanrato.riversdk.global.resources

import android.text.TextUtils
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.resource2.LanguageUtils

/**
 * Fallback brand whose name is always "37games".
 */
open class DefaultBrandAdapter : BrandAdapter() {
    override val brandName: String
        get() = "37games"

    /**
     * Language set in the SDK information, or the one from LanguageUtils when it is empty
     */
    protected fun resolveLanguage(): String {
        var lang = SDKInformation.getInstance().getLanguage()
        // A null or empty SDK language falls back to LanguageUtils.
        if (TextUtils.isEmpty(lang)) {
            lang = LanguageUtils.getLanguage()
        }
        return lang
    }
}
