package com.lanrato.riversdk.detection

import android.content.Context

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.PenInkSDKNative
import com.lanrato.riversdk.checks.EmulatorChecker
import com.lanrato.riversdk.defaults.CheckResults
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
        val isDualApp =
            dualAppDetectedSignalsProvider.signals(version).associate {
                // Throws ClassCastException if a value is not a DetectionResult. Duplicate names
                // keep the last entry, because associate overwrites.
                it.name() to (it.value() as DetectionResult).result
            }

        // A null from the native call falls back to the default dualApp value.
        return PenInkSDKNative.cda(context, isDualApp)
            ?: CheckResults.FallbackResult.defaultDeviceInfo().dualApp()
    }

    /**
     * 获取模拟器检测结果
     */
    private fun emulatorResult(version: Fingerprinter.Version): String {
        val emulator =
            emulatorDetectedSignalsProvider.signals(version).associate {
                it.name() to (it.value() as DetectionResult).result
            }

        // A null from the native call falls back to the default emulator value.
        return PenInkSDKNative.ce(context, emulator)
            ?: CheckResults.FallbackResult.defaultDeviceInfo().emulator()
    }

    /**
     * 获取Frida检测结果
     */
    private fun fridaResult(version: Fingerprinter.Version): String =
        fridaDetectedSignalsProvider.signal(version)?.value()?.result
            ?: CheckResults.FallbackResult.defaultDeviceInfo().frida()

    /**
     * 获取Magisk检测结果
     */
    private fun magiskResult(version: Fingerprinter.Version): String {
        val isMagisk =
            magiskDetectedSignalsProvider.signals(version).associate {
                it.name() to (it.value() as DetectionResult).result
            }

        // A null from the native call falls back to the default magisk value.
        return PenInkSDKNative.cm(context, isMagisk)
            ?: CheckResults.FallbackResult.defaultDeviceInfo().magisk()
    }

    /**
     * 获取重打包检测结果
     */
    private fun repackingResult(version: Fingerprinter.Version): String =
        repackingDetectedSignalsProvider.signal(version)?.value()?.result
            ?: CheckResults.FallbackResult.defaultDeviceInfo().repacking()

    /**
     * 获取Root检测结果
     */
    private fun rootResult(version: Fingerprinter.Version): String {
        val isRoot =
            rootDetectedSignalsProvider.signals(version).associate {
                it.name() to (it.value() as DetectionResult).result
            }

        // A null from the native call falls back to the default root value.
        return PenInkSDKNative.cr(context, isRoot)
            ?: CheckResults.FallbackResult.defaultDeviceInfo().root()
    }

    /**
     * Only V_101 runs the checks. Every other version returns defaults and calls no provider or
     * native method.
     */
    fun collect(version: Fingerprinter.Version): DeviceInfo = when (version) {
        Fingerprinter.Version.V_101 -> {
            // Arguments run in the written order, root through frida. For frida and repacking, a
            // missing signal or null value falls back to the default.
            DeviceInfo(
                root = rootResult(version),
                emulator = emulatorResult(version),
                dualApp = dualAppResult(version),
                repacking = repackingResult(version),
                magisk = magiskResult(version),
                frida = fridaResult(version),
            )
        }

        else -> {
            CheckResults.FallbackResult.defaultDeviceInfo()
        }
    }
}
