/*
 * Holds display options for a WebView dialog: whether the toolbar, logo, back icon and close icon
 * show, plus a zoom size for each orientation. The Builder creates one instance up front, mutates
 * it, and returns that same instance from build.
 */
package com.lanrato.riversdk.dialog2

/**
WebView对话框相关参数
 */
data class DialogWebViewParams(
    //是否支持显示顶部工具栏
    var showToolBar :Boolean = true,
    //是否支持显示Logo
    var showLogo :Boolean = true,
    //是否显示返回图标
    var showBackIcon :Boolean = true,
    //是否显示关闭图标
    var showCloseIcon :Boolean = true,
    //横屏时WebView对话框的大小
    var zoomSizeForLandscape :Float = 0f,
    //竖屏时WebView对话框的大小
    var zoomSizeForPortrait :Float = 0f
) {
    /**
     * Each setter writes into the shared params field and returns the builder, so calls can be
     * chained. Fields that are never set keep the constructor defaults of true and 0f.
     */
    class Builder() {
        private val params = DialogWebViewParams()

        /**
         * Returns the builder's own mutable instance rather than a copy, so setters called after
         * build still change the returned object.
         */
        fun build() :DialogWebViewParams {
            return params
        }

        fun setShowBackIcon(showBackIcon: Boolean): Builder {
            params.showBackIcon = showBackIcon
            return this
        }

        fun setShowCloseIcon(showCloseIcon: Boolean): Builder {
            params.showCloseIcon = showCloseIcon
            return this
        }

        fun setShowLogo(showLogo: Boolean): Builder {
            params.showLogo = showLogo
            return this
        }

        fun setShowToolBar(showToolBar: Boolean): Builder {
            params.showToolBar = showToolBar
            return this
        }

        fun setZoomSizeForLandscape(zoomSizeForLandscape: Float): Builder {
            params.zoomSizeForLandscape = zoomSizeForLandscape
            return this
        }

        fun setZoomSizeForPortrait(zoomSizeForPortrait: Float): Builder {
            params.zoomSizeForPortrait = zoomSizeForPortrait
            return this
        }
    }
}
