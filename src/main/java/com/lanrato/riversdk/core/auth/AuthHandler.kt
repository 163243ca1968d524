/*
 * Contract one sign-in platform implements: set up with init, made ready with prepare for a
 * PlatformConfig, then driven by auth or authWithExtra, with results of started activities passed
 * back through onActivityResult and teardown in release.
 */
package com.lanrato.riversdk.core.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.component.core.model.PlatformInfo.PlatformConfig
import com.lanrato.riversdk.listener.CallbackListener

/**
 * Sign-in of one platform: prepare, then auth with a type (0 login, 1 logout, 2 profile).
 */
abstract class AuthHandler {

    abstract fun getName(): String

    abstract fun init(context: Context?)

    abstract fun release(context: Context?)

    abstract fun prepare(context: Context, config: PlatformConfig, listener: CallbackListener<Int>?)

    /**
     * The type picks the operation; the result comes as a Bundle through the listener, which may
     * be null.
     */
    abstract fun auth(activity: Activity, config: PlatformConfig, type: Int, listener: CallbackListener<Bundle>?)

    abstract fun authWithExtra(activity: Activity, config: PlatformConfig, type: Int, extra: Bundle, listener: CallbackListener<Bundle>?)

    abstract fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, intent: Intent?)
}
