package com.lanrato.riversdk.core.floatview.model

/**
 * One entry of the float view menu, read with Gson; property names are the JSON keys.
 */
class MenuFunctionInfo {
    var FUNCTION_CONFIG_ID: String? = null
    var FUNCTION_TYPE: String? = null
    var FUNCTION_NAME: String = ""
    // Names by language code; FUNCTION_LANG_NAME_CHOOSE is shown when the language is missing.
    var FUNCTION_LANG_NAME: Map<String, String>? = null
    var FUNCTION_LANG_NAME_CHOOSE: String? = null
    var FUNCTION_ICON: String? = null
    // How the link opens (browser or webview).
    var FUNCTION_OPEN: String? = null
    var FORWARD_LINK: String? = null
    // "1" shows a red point.
    var HAS_RED_POINT: String? = null
}
