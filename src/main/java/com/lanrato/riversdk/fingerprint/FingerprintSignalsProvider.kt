package com.lanrato.riversdk.fingerprint

import android.os.Build
import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.defaults.CheckFactory
import com.lanrato.riversdk.signals.BoardSignal
import com.lanrato.riversdk.signals.BuildIdSignal
import com.lanrato.riversdk.signals.BuildTagsSignal
import com.lanrato.riversdk.signals.BuildTypeSignal
import com.lanrato.riversdk.signals.BuildVersionSignal
import com.lanrato.riversdk.signals.ManufacturerSignal
import com.lanrato.riversdk.signals.ModelSignal
import com.lanrato.riversdk.signals.SysVersionSignal

/** Device build signals that make up the fingerprint, read from android.os.Build. */
class FingerprintSignalsProvider {

    /** Signals of [version] at least as stable as [stabilityLevel], in a fixed order. */
    fun getSignals(version: Fingerprinter.Version, stabilityLevel: StabilityLevel): List<FingerprintingSignal<*>> =
        listOf(
            BoardSignal.METADATA to { BoardSignal(Build.BOARD.orEmpty()) },
            BuildIdSignal.METADATA to { BuildIdSignal(Build.ID.orEmpty()) },
            BuildTagsSignal.METADATA to { BuildTagsSignal(Build.TAGS.orEmpty()) },
            BuildTypeSignal.METADATA to { BuildTypeSignal(Build.TYPE.orEmpty()) },
            BuildVersionSignal.METADATA to { BuildVersionSignal(Build.DISPLAY.orEmpty()) },
            ManufacturerSignal.METADATA to { ManufacturerSignal(Build.MANUFACTURER.orEmpty()) },
            ModelSignal.METADATA to { ModelSignal(Build.MODEL.orEmpty()) },
            SysVersionSignal.METADATA to { SysVersionSignal(Build.VERSION.RELEASE.orEmpty()) },
        ).mapNotNull { CheckFactory.create(version, stabilityLevel, it.first, it.second) }
}
