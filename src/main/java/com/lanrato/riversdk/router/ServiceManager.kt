package com.lanrato.riversdk.router

import com.lanrato.riversdk.router.template.IServices
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds services by route path. A lookup of a path with no service gives null from get().
 */
class ServiceManager private constructor() {

    private val services = ConcurrentHashMap<String, IServices>()

    fun register(path: String, service: IServices) {
        services[path] = service
    }

    fun lookup(path: String): Lookup {
        return Lookup(path)
    }

    /** A pending lookup of one path. */
    inner class Lookup(private val path: String) {
        fun get(): IServices? = services[path]
    }

    companion object {
        @JvmStatic
        val instance: ServiceManager = ServiceManager()
    }
}
