/*
 * Describes a named module that returns the component for a requested class, or null.
 */
package com.lanrato.riversdk.envcheck

import com.lanrato.riversdk.component.Component

/**
 * 所有依赖模块
 *
 */
interface EnvModule {
    val name: String

    fun <T : Component<*>> getComponent(clazz: Class<T>): T?
}
