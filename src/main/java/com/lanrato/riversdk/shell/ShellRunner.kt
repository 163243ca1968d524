package com.lanrato.riversdk.shell

import com.lanrato.riversdk.common.log.LogHelper

/** Runs a shell command and collects its output. */
object ShellRunner {

    private const val TAG = "ShellRunner"

    /** Output of one command; [successMsg] is stdout, empty when the command could not run. */
    class CommandResult(val result: Int, val successMsg: String, val errorMsg: String)

    @JvmStatic
    fun execCmd(command: String, isRoot: Boolean): CommandResult = try {
        val process = Runtime.getRuntime().exec(arrayOf(if (isRoot) "su" else "sh", "-c", command))
        val out = process.inputStream.bufferedReader().readText()
        val err = process.errorStream.bufferedReader().readText()
        CommandResult(process.waitFor(), out, err)
    } catch (e: Exception) {
        LogHelper.w(TAG, "execCmd failed: $e")
        CommandResult(-1, "", e.toString())
    }
}
