package com.lanrato.riversdk.shell

import com.lanrato.riversdk.common.log.LogHelper
import kotlin.concurrent.thread

/** Runs a shell command and collects its output. */
object ShellRunner {

    private const val TAG = "ShellRunner"

    /** Output of one command; [successMsg] is stdout, empty when the command could not run. */
    class CommandResult(val result: Int, val successMsg: String, val errorMsg: String)

    @JvmStatic
    fun execCmd(command: String, isRoot: Boolean): CommandResult = try {
        val process = Runtime.getRuntime().exec(arrayOf(if (isRoot) "su" else "sh", "-c", command))
        try {
            process.outputStream.close()
            var err = ""
            val errReader = thread {
                err = runCatching { process.errorStream.bufferedReader().use { it.readText() } }.getOrElse { it.toString() }
            }
            val out = process.inputStream.bufferedReader().use { it.readText() }
            errReader.join()
            CommandResult(process.waitFor(), out, err)
        } finally {
            process.destroy()
        }
    } catch (e: Exception) {
        LogHelper.w(TAG, "execCmd failed: $e")
        CommandResult(-1, "", e.toString())
    }
}
