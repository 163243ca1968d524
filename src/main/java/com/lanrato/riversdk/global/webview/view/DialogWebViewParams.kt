/*
 * Options for a web view dialog: the toolbar, logo, back icon and close icon all default to shown,
 * and both zoom sizes default to 0. The Builder sets the fields one at a time on a single instance
 * and returns itself so calls can be chained.
 */
package com.lanrato.riversdk.global.webview.view

data class DialogWebViewParams(
    var showToolBar: Boolean = true,
    var showLogo: Boolean = true,
    var showBackIcon: Boolean = true,
    var showCloseIcon: Boolean = true,
    var zoomSizeForLandscape: Float = 0f,
    var zoomSizeForPortrait: Float = 0f
) {
    class Builder {
        private val params = DialogWebViewParams()

        fun setShowLogo(showLogo: Boolean): Builder {
            params.showLogo = showLogo
            return this
        }

        fun setShowToolBar(showToolBar: Boolean): Builder {
            params.showToolBar = showToolBar
            return this
        }

        fun setShowBackIcon(showBackIcon: Boolean): Builder {
            params.showBackIcon = showBackIcon
            return this
        }

        fun setShowCloseIcon(showCloseIcon: Boolean): Builder {
            params.showCloseIcon = showCloseIcon
            return this
        }

        fun setZoomSizeForLandscape(zoomSize: Float): Builder {
            params.zoomSizeForLandscape = zoomSize
            return this
        }

        fun setZoomSizeForPortrait(zoomSize: Float): Builder {
            params.zoomSizeForPortrait = zoomSize
            return this
        }

        /**
         * Returns the builder's own instance rather than a copy, so setters called after build
         * still change the object already returned.
         */
        fun build(): DialogWebViewParams {
            return params
        }
    }
}
