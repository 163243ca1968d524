package com.lanrato.riversdk.annotation

/** Marks a member that games and plug-ins call; it changes nothing at run time. */
@Retention(AnnotationRetention.BINARY)
annotation class PublicApi
