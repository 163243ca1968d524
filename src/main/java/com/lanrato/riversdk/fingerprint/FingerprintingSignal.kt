package com.lanrato.riversdk.fingerprint

import com.lanrato.riversdk.signals.Signal

/** A signal that goes into the fingerprint hash. */
typealias FingerprintingSignal<T> = Signal<T>
