package com.lanrato.riversdk.sharemodel

import android.net.Uri

/**
 * What one platform share sends: text, a link and an image given by URL or by content Uri.
 */
class ShareContent(
    var title: String? = null,
    var description: String? = null,
    var imageUrl: String? = null,
    var contentUrl: String? = null,
    var imageUri: Uri? = null
)
