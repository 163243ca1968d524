/*
 * Builds a DeviceInfo of six detection results for a fingerprint version by asking each injected
 * checker for its checks and turning them into one string apiece. Root, emulator, dual-app and
 * Magisk checks are flattened into name-to-result maps and handed, with the context, to a
 * PenInkSDKNative call, while Frida and repacking read a single signal's result directly. Whenever
 * a value comes back null, the matching field of FallbackResult.defaultDeviceInfo() is used
 * instead, and versions other than V_101 get that default object whole.
 */
package com.lanrato.riversdk.detection

import android.content.Context

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.PenInkSDKNative
import com.lanrato.riversdk.checks.EmulatorChecker
import com.lanrato.riversdk.defaults.FallbackResult
import com.lanrato.riversdk.envcheck.DeviceInfo
import com.lanrato.riversdk.envcheck2.DualAppChecker
import com.lanrato.riversdk.hooks.FridaChecker
import com.lanrato.riversdk.magisk.MagiskCheckSet
import com.lanrato.riversdk.repack.RepackingChecker
import com.lanrato.riversdk.root.RootCheckFactory

class DetectionCollector(
    private val context: Context,
    private val rootDetectedSignalsProvider: RootCheckFactory,
    private val emulatorDetectedSignalsProvider: EmulatorChecker,
    private val dualAppDetectedSignalsProvider: DualAppChecker,
    private val repackingDetectedSignalsProvider: RepackingChecker,
    private val magiskDetectedSignalsProvider: MagiskCheckSet,
    private val fridaDetectedSignalsProvider: FridaChecker,
) {
    /**
     * 获取双开应用检测结果
     */
    private fun dualAppResult(version: Fingerprinter.Version): String {
        // Maps each check's name to its result string; if two checks share a name, associate keeps
        // the later check's result.
        val isDualApp =
            dualAppDetectedSignalsProvider.signalChecks(version).associate {
                it.name() to it.result().result
            }

        // A null from the native call falls back to the default dual-app value, so this method
        // never returns null.
        return PenInkSDKNative.cda(context, isDualApp)
            ?: FallbackResult.defaultDeviceInfo().dualAppDetectionResult
    }

    /**
     * 获取模拟器检测结果
     */
    private fun emulatorResult(version: Fingerprinter.Version): String {
        val emulator =
            emulatorDetectedSignalsProvider.checks(version).associate {
                it.name() to it.result().result
            }

        return PenInkSDKNative.ce(context, emulator)
            ?: FallbackResult.defaultDeviceInfo().emuDetectionResult
    }

    /**
     * 获取Frida检测结果
     */
    private fun fridaResult(version: Fingerprinter.Version): String =
        fridaDetectedSignalsProvider.signal(version)?.result()?.result
            ?: FallbackResult.defaultDeviceInfo().fridaDetectionResult

    /**
     * 获取Magisk检测结果
     */
    private fun magiskResult(version: Fingerprinter.Version): String {
        val isMagisk =
            magiskDetectedSignalsProvider.checksFor(version).associate {
                it.name() to it.result().result
            }

        return PenInkSDKNative.cm(context, isMagisk)
            ?: FallbackResult.defaultDeviceInfo().magiskDetectionResult
    }

    /**
     * 获取重打包检测结果
     */
    private fun repackingResult(version: Fingerprinter.Version): String =
        repackingDetectedSignalsProvider.signal(version)?.result()?.result
            ?: FallbackResult.defaultDeviceInfo().repackingDetectionResult

    /**
     * 获取Root检测结果
     */
    private fun rootResult(version: Fingerprinter.Version): String {
        val isRoot =
            rootDetectedSignalsProvider.checksFor(version).associate {
                it.name() to it.result().result
            }

        return PenInkSDKNative.cr(context, isRoot)
            ?: FallbackResult.defaultDeviceInfo().rootDetectionResult
    }

    /**
     * Only V_101 runs the checkers; named arguments are evaluated in the order written, so the
     * root checks run first and the Frida check runs last.
     */
    fun collect(version: Fingerprinter.Version): DeviceInfo = when (version) {
        Fingerprinter.Version.V_101 -> {
            DeviceInfo(
                rootDetectionResult = rootResult(version),
                emuDetectionResult = emulatorResult(version),
                dualAppDetectionResult = dualAppResult(version),
                repackingDetectionResult = repackingResult(version),
                magiskDetectionResult = magiskResult(version),
                fridaDetectionResult = fridaResult(version),
            )
        }

        else -> {
            // Any other version skips every checker and returns the default DeviceInfo unchanged.
            FallbackResult.defaultDeviceInfo()
        }
    }
}
