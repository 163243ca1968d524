package com.lanrato.riversdk.datastore2

import android.content.Context
import com.lanrato.riversdk.callback.ResultCallback2

/**
 * Uploads one batch of encoded offline data.
 */
interface RequestUtils {
    fun reportOfflineDatum(context: Context?, encryptDatum: String, callback: ResultCallback2<String?>)
}
