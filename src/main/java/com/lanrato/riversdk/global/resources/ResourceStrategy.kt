/*
 * Base for resource strategies: it reports the service name ResourceStrategy unless overridden,
 * and its init does nothing.
 */
package com.lanrato.riversdk.global.resources

import android.content.Context
import com.lanrato.riversdk.router.template.IServices

abstract class ResourceStrategy : IServices {
    override val name: String
        get() = "ResourceStrategy"

    override fun init(context: Context?) {
    }
}
