/*
 * Forwards the Activity's lifecycle events to one GlobalSDKApi, passing the Activity with each
 * call. Every forward comes after the matching super call except onDestroy, where the SDK's call
 * comes first.
 */
package com.lanrato.riversdk.example

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.global.GlobalSDKApi

/** A game's Activity as the SDK expects it: it creates GlobalSDKApi and forwards its lifecycle. */
class ExampleGameActivity : Activity() {
    /**
     * Created with each Activity instance, so a recreated Activity gets a fresh GlobalSDKApi.
     */
    val sdk = GlobalSDKApi()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sdk.onCreate(this)
    }

    override fun onResume() {
        super.onResume()
        sdk.onResume(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        sdk.onNewIntent(this, intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        sdk.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Called before super.onDestroy, so the SDK runs its teardown before the Activity finishes
        // its own.
        sdk.onDestroy(this)
        super.onDestroy()
    }
}
