package com.lanrato.riversdk.privacychain

/** One run through a privacy chain: where it was triggered and who gets the answer. */
class PrivacyDialogRequest(val params: EventParams) {

    class EventParams(val triggerPosition: Int, val listener: PrivacyAcceptListener)
}
