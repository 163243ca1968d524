/*
 * Maps each supported SDK locale to a language tag and a country code, and finds an entry from a
 * language/country pair. fromLanguage tries the country first, case-insensitively and in
 * declaration order, and only then falls back to a substring match on the language tag.
 */
package com.lanrato.riversdk.global.model

enum class SDKLanguage(val language: String, val country: String) {
    SIMPLIFIED_CHINESE("zh-CN", "CN"),
    ENGLISH("en-US", "US"),
    TRADITIONAL_CHINESE("zh-TW", "TW"),
    /**
     * HK and MO share the "zh-TW" tag with TRADITIONAL_CHINESE, so only the country code tells
     * these three apart.
     */
    HK("zh-TW", "HK"),
    MO("zh-TW", "MO"),
    VIETNAMESE("vi-VN", "VN"),
    THAI("th-TH", "TH"),
    KOREAN("ko-KR", "KR"),
    JAPANESE("ja-JP", "JP"),
    FRENCH("fr-FR", "FR"),
    GERMAN("de-DE", "DE"),
    PORTUGUESE("pt-PT", "PT"),
    SPANISH("es-ES", "ES"),
    RUSSIAN("ru-RU", "RU"),
    TURKISH("tr-TR", "TR"),
    ITALY("it-IT", "IT"),
    ARABIC("ar-SA", "SA"),
    INDONESIA("in-ID", "ID"),
    MALAY("ms-MY", "MY"),
    DUTCH("nl-NL", "NL"),
    POLAND("pl-PL", "PL");

    /**
     * The tag already carries the country, so the country appears twice, for example
     * SIMPLIFIED_CHINESE prints "zh-CN-CN".
     */
    override fun toString(): String {
        return "$language-$country"
    }

    companion object {
        /**
         * 获取语言
         * @param language 语言
         * @param country 国家
         * @return 语言
         */
        fun fromLanguage(language: String?, country: String?): SDKLanguage? {
            for (sdkLanguage in SDKLanguage.values()) {
                // A country match wins even when the language disagrees. For example, ("en", "TW")
                // returns TRADITIONAL_CHINESE, and a null country matches nothing.
                if (sdkLanguage.country.equals(country, ignoreCase = true)) {
                    return sdkLanguage
                }
            }
            if(language != null){
                for (sdkLanguage in SDKLanguage.values()) {
                    // This is a case-sensitive substring test that returns the first hit. "zh"
                    // gives SIMPLIFIED_CHINESE, and "zh-TW" gives TRADITIONAL_CHINESE, never HK or
                    // MO.
                    if (sdkLanguage.language.contains(language)) {
                        return sdkLanguage
                    }
                }
            }

            return null
        }
    }

}
