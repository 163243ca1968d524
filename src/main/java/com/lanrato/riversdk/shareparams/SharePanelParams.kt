/*
 * Holds what one share panel shows: title, link, body text and image Uri, each of which may be
 * null. It also holds the callback that must receive the result. The getters return these
 * unchanged.
 */
package com.lanrato.riversdk.shareparams

import android.net.Uri
import com.lanrato.riversdk.share3.ShareResultCallback

/**
 * What the share panel shares, and where it reports the result.
 */
class SharePanelParams(
    private val title: String?,
    private val url: String?,
    private val content: String?,
    private val imgUri: Uri?,
    private val callback: ShareResultCallback
) {
    fun getShareTitle(): String? = title

    fun getShareContent(): String? = content

    fun getShareLink(): String? = url

    fun getShareImage(): Uri? = imgUri

    fun getCallback(): ShareResultCallback = callback
}
