/*
 * Declares callbacks mirroring the Activity lifecycle, each receiving the Activity concerned, plus
 * onActivityResult with the request code, result code and optional returned Intent.
 */
package com.lanrato.riversdk.lifecycle

import android.app.Activity
import android.content.Intent

/** The Activity lifecycle as ProxyActivity hands it to its presenter. */
interface ActivityLifecycleListener {
    fun onCreate(activity: Activity)

    fun onStart(activity: Activity)

    fun onRestart(activity: Activity)

    fun onResume(activity: Activity)

    fun onPause(activity: Activity)

    fun onStop(activity: Activity)

    fun onDestroy(activity: Activity)

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)
}
