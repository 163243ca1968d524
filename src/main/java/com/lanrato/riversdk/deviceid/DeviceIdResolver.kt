/*
 * Picks one device ID by version from lazily fetched GSF, MediaDrm and Android IDs, where a null
 * GSF, MediaDrm or GA ID is stored as an empty string.
 */
package com.lanrato.riversdk.deviceid

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.riversdk.idproviders.AndroidIdProvider
import com.lanrato.riversdk.idproviders.GaIdProvider
import com.lanrato.riversdk.idproviders.GsfIdProvider
import com.lanrato.riversdk.idproviders.MediaDrmIdProvider

class DeviceIdResolver(
    private val gsfIdProvider: GsfIdProvider,
    private val androidIdProvider: AndroidIdProvider,
    private val mediaDrmIdProvider: MediaDrmIdProvider,
    private val gaIdProvider: GaIdProvider,
) {
    private val gsfIdValueLazy = lazy { GsfIdValue(gsfIdProvider.getGsfId() ?: "") }
    private val androidIdValueLazy = lazy { AndroidIdValue(androidIdProvider.getAndroidId()) }
    private val mediaDrmIdValueLazy = lazy { MediaDrmIdValue(mediaDrmIdProvider.getMediaDrmId() ?: "") }
    private val gaIdValueLazy = lazy { GaIdValue(gaIdProvider.getGaId() ?: "") }

    fun resolve(version: Fingerprinter.Version): IdValue<*> =
        when {
            // Enum ranges compare by declaration order, so any version from V_1 through V_2
            // prefers GSF and then the Android ID; for example, an empty GSF ID yields the Android
            // ID even when that is empty too.
            version in Fingerprinter.Version.V_1..Fingerprinter.Version.V_2 -> {
                gsfIdValue().takeIf { it.value().isNotEmpty() }
                    ?: androidIdValue()
            }

            else -> {
                // Later versions try MediaDrm between GSF and Android ID; the GA ID is never
                // chosen here.
                gsfIdValue().takeIf { it.value().isNotEmpty() }
                    ?: mediaDrmIdValue().takeIf { it.value().isNotEmpty() }
                    ?: androidIdValue()
            }
        }

    fun gaIdValue(): GaIdValue = gaIdValueLazy.value

    fun androidIdValue(): AndroidIdValue = androidIdValueLazy.value

    fun gsfIdValue(): GsfIdValue = gsfIdValueLazy.value

    fun mediaDrmIdValue(): MediaDrmIdValue = mediaDrmIdValueLazy.value
}
