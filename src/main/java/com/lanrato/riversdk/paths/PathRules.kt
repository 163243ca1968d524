package com.lanrato.riversdk.paths

/** File names, directories and packages the environment checks look for. */
object PathRules {

    /** Magisk package names. */
    val props = listOf("com.topjohnwu.magisk", "io.github.vvb2060.magisk", "io.github.huskydg.magisk")

    /** Magisk binaries and files, looked up in [secondary] and the PATH directories. */
    fun primary(): List<String> = listOf("magisk", "magiskinit", "magiskpolicy", ".magisk")

    /** Directories searched for [primary]. */
    fun secondary(): List<String> = listOf("/sbin/", "/system/bin/", "/system/xbin/", "/data/adb/", "/debug_ramdisk/")

    /** Path parts of app-cloning and virtual-space hosts that a private files dir must not contain. */
    fun forbiddenPaths(): List<String> = listOf(
        "/data/user/999/", "parallel", "virtual", "/data/data/com.lbe.parallel", "/data/data/com.excelliance.dualaid",
        "/data/data/io.va.exposed", "/data/data/com.bly.dkplat", "/data/user/0/com.qihoo.magic"
    )
}
