/*
 * Finds the UI, language, brand and privacy-dialog adapters through ServiceManager, using paths
 * built from the variant name. When a lookup yields nothing of the expected type, a new default
 * adapter is returned. The variant is created by reflection from a fixed class name. It is cached
 * once it is a VariantConfig, and retried on each call while still null.
 */
package com.lanrato.riversdk.resource2

import com.lanrato.riversdk.router.ServiceManager
import com.lanrato.riversdk.global.resources.BrandAdapter
import com.lanrato.riversdk.global.resources.DefaultBrandAdapter
import com.lanrato.riversdk.global.resources.DefaultLanguageAdapter
import com.lanrato.riversdk.global.resources.DefaultPrivacyDialogProvider
import com.lanrato.riversdk.global.resources.DefaultUIAdapter
import com.lanrato.riversdk.global.resources.LanguageAdapter
import com.lanrato.riversdk.global.resources.PrivacyDialogProvider
import com.lanrato.riversdk.global.resources.UIAdapter
import com.lanrato.riversdk.variant.VariantConfig
import com.lanrato.riversdk.locale.ReflectionUtils

/**
 * Central registry for resource adapters looked up by variant path.
 *
 * Paths follow the pattern:
 * `/<variantDir>/ui`, `/<variantDir>/language`, `/<variantDir>/brand`, `/<variantDir>/privacyDialog`
 */
object ResourceRegistry {

    /**
     * Set only by getVariant. It is not synchronized, so concurrent first calls may each create an
     * instance.
     */
    private var cachedVariant: VariantConfig? = null

    fun getVariant(): VariantConfig? {
        if (cachedVariant == null) {
            val instance = ReflectionUtils.newInstance("com.lanrato.riversdk.global.resource.ConcreteVariant")
            // The safe cast leaves the cache null when the created object is missing or not a
            // VariantConfig.
            cachedVariant = instance as? VariantConfig
        }
        return cachedVariant
    }

    /**
     * With no variant, the template renders null, giving "/null/ui". The same holds for the other
     * three paths.
     */
    val uiPath: String
        get() = "/${getVariant()?.getVariantName()}/ui"

    val languagePath: String
        get() = "/${getVariant()?.getVariantName()}/language"

    val brandPath: String
        get() = "/${getVariant()?.getVariantName()}/brand"

    @JvmStatic
    val privacyDialogPath: String
        get() = "/${getVariant()?.getVariantName()}/privacyDialog"

    /**
     * 获取UI
     */
    fun getUIAdapter(): UIAdapter {
        // A result that is not a UIAdapter yields a fresh DefaultUIAdapter on every call; the
        // fallback is not cached.
        val raw = ServiceManager.instance.lookup(uiPath).get()
        return (raw as? UIAdapter) ?: DefaultUIAdapter()
    }

    /**
     * 获取语言
     */
    fun getLanguageAdapter(): LanguageAdapter {
        val raw = ServiceManager.instance.lookup(languagePath).get()
        // A language adapter supplied this way is what applyAppLocale uses to map numeric setting
        // ids to locale ids.
        return (raw as? LanguageAdapter) ?: DefaultLanguageAdapter()
    }

    /**
     * 获取品牌
     */
    fun getBrandAdapter(): BrandAdapter {
        val raw = ServiceManager.instance.lookup(brandPath).get()
        return (raw as? BrandAdapter) ?: DefaultBrandAdapter()
    }

    /**
     * 获取隐私协议弹窗
     */
    fun getPrivacyDialogAdapter(): PrivacyDialogProvider {
        val raw = ServiceManager.instance.lookup(privacyDialogPath).get()
        return (raw as? PrivacyDialogProvider) ?: DefaultPrivacyDialogProvider()
    }
}
