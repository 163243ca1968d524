package com.lanrato.riversdk.data.annotation

/** Marks an SDK member for readers and tools; it changes nothing at run time. */
@Retention(AnnotationRetention.BINARY)
annotation class RiverLogger
