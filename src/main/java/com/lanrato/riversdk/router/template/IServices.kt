package com.lanrato.riversdk.router.template

import android.content.Context

/**
 * A service that can be registered with ServiceManager under a route path.
 */
interface IServices {
    val name: String

    fun init(context: Context?)
}
