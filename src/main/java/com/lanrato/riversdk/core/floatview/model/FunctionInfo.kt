package com.lanrato.riversdk.core.floatview.model

/**
 * Float view settings from the server, read with Gson; property names are the JSON keys.
 */
class FunctionInfo {
    // "0" hides the float view.
    var sdk_state: String? = null
    var sdk_icon: String? = null
    var sdk_url: String? = null
    var sdk_bg_url: String? = null
    var function_lists: List<MenuFunctionInfo>? = null
}
