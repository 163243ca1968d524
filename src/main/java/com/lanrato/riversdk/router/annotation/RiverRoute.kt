package com.lanrato.riversdk.router.annotation

/** Route path a handler is known under. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class RiverRoute(val path: String)
