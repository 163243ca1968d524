package com.lanrato.riversdk.variantannotation

/**
 * Marks the class that supplies the SDK variant.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class SdkVariant
