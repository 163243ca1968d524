/*
 * Probes the device environment by looking up files in a caller-supplied directory list that is
 * extended with PATH entries, running the mount and getprop commands, reading system properties,
 * and checking which packages are installed. The lookup methods report a Pair whose second element
 * is "1" on a hit and "0" otherwise. On a miss they all share the NOT_FOUND pair. Errors from
 * commands and reflection are caught and turned into null, false or a fallback value instead of
 * being thrown. searchPaths writes into the caller's list, so passing the same list again adds
 * each PATH entry only once.
 */
package com.lanrato.riversdk.environment

import com.lanrato.riversdk.utils.AppContextWrapper
import com.lanrato.riversdk.logging.ErrorLogger
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.util.Scanner

/**
 * 底层探测服务：文件查找、mount 点、系统属性、包安装状态。
 */
object DeviceProbe {

    private val NOT_FOUND: Pair<String, String> = "" to "0"

    /**
     * 在 [searchPaths] 下查找 [filename]，命中返回 `(描述, "1")`，否则 `("", "0")`。
     */
    fun findFile(filename: String, suPaths: MutableList<String>): Pair<String, String> {
        // Directories are checked in list order, and the first one that contains the file wins.
        for (dir in searchPaths(suPaths)) {
            if (File(dir, filename).exists()) {
                return "$filename was found in $dir" to "1"
            }
        }
        return NOT_FOUND
    }

    /**
     * 执行 `mount` 命令并返回输出行。
     */
    fun mountPoints(): List<String>? = try {
        val process = Runtime.getRuntime().exec("mount")
        val stream = process.inputStream
        // The "\\A" delimiter makes next() return the whole output as one token; empty output
        // makes next() throw, which the catch turns into null.
        stream?.let { input ->
            Scanner(input).use { scanner ->
                scanner.useDelimiter("\\A").next().split("\n")
            }
        }
    } catch (e: Exception) {
        ErrorLogger.log("Error reading mount points", e)
        null
    }

    /**
     * 执行 `getprop` 并返回所有属性行数组（去掉末尾的空行）。
     */
    fun getPropLines(): Array<String>? = try {
        val process = Runtime.getRuntime().exec("getprop")
        val stream = process.inputStream
        // dropLastWhile strips trailing empty strings, e.g. output "a\nb\n" splits to ["a","b",""]
        // and becomes ["a","b"].
        stream?.let { input ->
            val propList = Scanner(input).use { scanner -> scanner.useDelimiter("\\A").next().split("\n").dropLastWhile { it.isEmpty() } }
            propList.toTypedArray()
        }
    } catch (e: Exception) {
        ErrorLogger.log("Error reading props", e)
        null
    }

    /**
     * 在搜索路径下查找 [filenames] 中的任一文件。
     */
    fun findAnyFile(filenames: List<String>, suPaths: MutableList<String>): Pair<String, String> {
        // An empty list returns before searchPaths runs, so suPaths is left unchanged.
        if (filenames.isEmpty()) return NOT_FOUND
        for (filename in filenames) {
            // Filenames are the outer loop, so the first filename found anywhere wins, even if a
            // later filename sits in an earlier directory.
            val location = searchPaths(suPaths).find { dir -> File(dir, filename).exists() }
            if (location != null) {
                return "$filename was found in $location" to "1"
            }
        }
        return NOT_FOUND
    }

    /**
     * 对每个包名返回安装状态 `Map<pkgName, "1"|"0">`。
     */
    fun packageStatus(context: android.content.Context, packages: List<String>): Map<String, String> {
        // Duplicate package names collapse into a single map key.
        if (packages.isEmpty()) return emptyMap()
        val schemes = mutableMapOf<String, String>()
        for (pkg in packages) {
            schemes[pkg] = if (AppContextWrapper.isInstalled(context, pkg)) "1" else "0"
        }
        return schemes
    }

    /**
     * 用环境变量 `PATH` 补充搜索路径。变更会写回入参 [suPaths]。
     */
    private fun searchPaths(suPaths: MutableList<String>): List<String> {
        val pathEnv = System.getenv("PATH")
        // When PATH is unset or empty, the caller's list is returned as it is.
        if (pathEnv.isNullOrEmpty()) return suPaths

        val paths = pathEnv.split(":")
        for (rawPath in paths) {
            // A trailing slash is added so entries compare alike, e.g. PATH "/sbin:/system/bin/"
            // adds "/sbin/" and "/system/bin/".
            val dir = if (rawPath.endsWith("/")) rawPath else "$rawPath/"
            if (dir !in suPaths) {
                suPaths.add(dir)
            }
        }
        return suPaths
    }

    /**
     * 检测 selinux 属性（仅在 Android 6.x 及以下可靠）。
     *
     * @deprecated 在 Android 7.0+ 上不可靠。
     */
    @Deprecated(
        "This method is not reliable on Android 7.0 and up. " +
            "Use isSelinuxFlagInEnabled() instead."
    )
    @Suppress("DEPRECATION", "SpellCheckingInspection")
    fun isSelinuxEnabledLegacy(): Boolean = try {
        // Any reflection failure yields false, and only the exact value "1" yields true.
        val spClazz = Class.forName("android.os.SystemProperties")
        val method = spClazz.getMethod("get", String::class.java)
        "1" == method.invoke(spClazz, "ro.build.selinux")
    } catch (e: Exception) {
        false
    }

    /**
     * 查找任一 [packages] 是否安装，命中返回 `("$pkg is installed", "1")`，否则 `("", "0")`。
     */
    fun findInstalled(context: android.content.Context, packages: List<String>): Pair<String, String> {
        // Packages are checked in list order, and the first installed one is reported.
        if (packages.isEmpty()) return NOT_FOUND
        for (pkg in packages) {
            if (AppContextWrapper.isInstalled(context, pkg)) {
                return "$pkg is installed" to "1"
            }
        }
        return NOT_FOUND
    }

    /** 通过 `android.os.SystemProperties.get(property)` 读取属性。 */
    @SuppressWarnings("PrivateApi")
    fun getSystemProperty(property: String): String = try {
        val spClazz = Class.forName("android.os.SystemProperties")
        val method = spClazz.getMethod("get", String::class.java)
        method.invoke(spClazz, property) as String
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }

    /** 通过 `/system/bin/getprop property` 命令读取属性，取输出的最后一行。 */
    fun getSystemProperty(property: String, defaultVal: String): String = try {
        // Because stderr is merged into stdout, an error line can become the returned value.
        val process = ProcessBuilder("/system/bin/getprop", property)
            .redirectErrorStream(true)
            .start()
        val reader = BufferedReader(InputStreamReader(process.inputStream))
        var line: String? = null
        // Only the last line read is kept; with no output, line stays null and the elvis returns
        // defaultVal.
        while (true) {
            val l = reader.readLine()
            if (l != null) {
                line = l
            } else {
                break
            }
        }
        process.destroy()
        line
    } catch (e: IOException) {
        // Only IOException is caught here, and the null it yields is replaced by defaultVal.
        null
    } ?: defaultVal

    /**
     * 将整数 [x] 转为左侧补零到 [len] 位的二进制字符串。
     */
    fun toPaddedBinary(x: Int, len: Int): String {
        // For example, x=5 and len=8 give "101", then "     101", then "00000101". A longer binary
        // string is not truncated, and a negative x gives 32 digits.
        val str = String.format("%" + len + "s", Integer.toBinaryString(x))
        return str.replace(" ".toRegex(), "0")
    }

}
