/*
 * Detects signs that the app runs as a cloned or duplicated copy, using the app's Context, shell
 * output and the package manager. Each public check runs inside SafeRunner with a time limit and
 * yields a CheckResult whose second value is "1" when the sign is found and "0" otherwise. A
 * failure or timeout falls back to FallbackResult.value(). checkSameUid relies on appUserName,
 * which turns the process's cgroup uid into a ps-style user name.
 */
package com.lanrato.riversdk.envcheck2

import android.content.Context
import android.text.TextUtils
import com.lanrato.riversdk.defaults.FallbackResult
import com.lanrato.riversdk.paths.PathRules
import com.lanrato.riversdk.shell.ShellRunner
import com.lanrato.riversdk.signal.CheckResult
import com.lanrato.riversdk.timeout.SafeRunner
import java.io.File
import java.util.Locale

class ContextSignalDetector(
    private val context: Context
) : DualAppDetector {

    /**
     * Reads /proc/self/cgroup through a shell and takes the text after the last "uid" up to the
     * last "/pid", or to the end when there is no "/pid", skipping four characters for "uid" plus
     * one separator. For example "uid_10123/pid_4567" yields "10123", and 10123 minus 10000 gives
     * "u0_a123". Returns null on empty output, a missing "uid" or a non-numeric value; a decimal
     * passes isNumeric but makes toInt throw, which the catch turns into null.
     */
    private fun appUserName(): String? {
        val resp = ShellRunner.execCmd("cat /proc/self/cgroup", false)
        val cgroup = resp.successMsg
        if (cgroup.isNullOrEmpty()) {
            return null
        }
        val appLine = cgroup.lastIndexOf("uid")
        var appLineEnd = cgroup.lastIndexOf("/pid")
        if (appLine < 0) {
            return null
        }
        if (appLineEnd <= 0) {
            appLineEnd = cgroup.length
        }
        try {
            var appUser = cgroup.substring(appLine + 4, appLineEnd).replace("\n".toRegex(), "")
            if (isNumeric(appUser)) {
                var uid = appUser.toInt() - 10000
                appUser = String.format("u0_a%d", uid)
                return appUser
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun isNumeric(str: String?): Boolean {
        if (str.isNullOrEmpty()) {
            return false
        }
        return str.matches("-?\\d+(\\.\\d+)?".toRegex())
    }

    /**
     * 私有文件路径检查
     */
    override fun checkPrivateFilePath(): CheckResult {
        // Flags "1" as soon as the files directory path contains any entry of
        // PathRules.forbiddenPaths(); the labeled return stops at the first match.
        val response = SafeRunner.withLongTimeout {
            val privateFileDir = context.filesDir.path
            PathRules.forbiddenPaths().forEach {
                if (privateFileDir.contains(it)) {
                    return@withLongTimeout CheckResult("Private file path contains $it", "1")
                }
            }
            CheckResult("Private file path is normal", "0")
        }
        return response.getOrDefault(FallbackResult.value())
    }

    /**
     * 检查是否存在同UID的应用
     */
    override fun checkSameUid(): CheckResult {
        val response = SafeRunner.withLongTimeout {
            // A missing user name, empty ps output or an empty line list each report "0" instead
            // of failing.
            var uid = appUserName()
            if (TextUtils.isEmpty(uid)) {
                return@withLongTimeout CheckResult("No uid", "0")
            }
            val response = ShellRunner.execCmd("ps", false)
            val ppsMsg: String = response.successMsg
            if (TextUtils.isEmpty(ppsMsg)) {
                return@withLongTimeout CheckResult("No uid", "0")
            }
            val psMsgArray = ppsMsg.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (psMsgArray.isEmpty()) {
                return@withLongTimeout CheckResult("No uid", "0")
            }
            var samePackageCount = 0
            // A ps line counts when one of its whitespace-separated fields equals the user name
            // exactly. Its last space-separated field is taken as a package name, and the line
            // adds to the count only if /data/data/<that name> exists.
            psMsgArray.forEach { msg ->
                if (msg.split("\\s+".toRegex()).contains(uid!!)) {
                    var appniaoLine = msg.lastIndexOf(" ")
                    if (appniaoLine <= 0) {
                        appniaoLine = 0
                    } else {
                        appniaoLine += 1
                    }
                    val appName = msg.substring(appniaoLine, msg.length)
                    val folder = String.format("/data/data/%s", appName, Locale.ROOT)
                    if (File(folder).exists()) {
                        samePackageCount++
                    }
                }
            }
            // One matching package is the expected case, so only two or more are flagged.
            if (samePackageCount <= 1) {
                CheckResult("No same uid with other package", "0")
            } else {
                CheckResult("Has same uid with other package", "1")
            }
        }
        return response.getOrDefault(FallbackResult.value())
    }

    /**
     * 存储路径检查
     */
    override fun checkStoragePath(): CheckResult {
        // Uses the default one-second timeout, while the other checks use the three-second one.
        val result = SafeRunner.safeWithTimeout {
            // 判断是否双开应用
            val filesDir = context.filesDir.absolutePath
            val packageExternal = context.packageName
            val rightInternalStoragePath1 = "/data/data/$packageExternal/files"
            val rightInternalStoragePath2 = "/data/user/0/$packageExternal/files"

            // The files directory must equal one of the two standard internal paths exactly; any
            // other location, such as one under a different user number, is flagged "1".
            if (rightInternalStoragePath1 != filesDir && rightInternalStoragePath2 != filesDir) {
                val result = "$rightInternalStoragePath1 internal storage path invalid!"
                CheckResult(result, "1")
            } else {
                val result = "$rightInternalStoragePath1 internal storage path invalid!"
                CheckResult(result, "0")
            }
        }
        return result.getOrDefault(FallbackResult.value())
    }

    override fun checkOriginPackage(): CheckResult {
        val response = SafeRunner.withLongTimeout {
            val originPackageName = context.packageName
            val installedPackages = context.packageManager.getInstalledPackages(0)
            // Flags when the installed package list holds more than one entry with this app's own
            // package name.
            val matchingPackages = installedPackages.filter { it.packageName == originPackageName }
            if (matchingPackages.size > 1) {
                CheckResult("Origin package name is over 1", "1")
            } else {
                CheckResult("Origin package name is normal", "0")
            }
        }
        return response.getOrDefault(FallbackResult.value())
    }
}
