/*
 * Checks that SDKCallbackInstance keeps a separate callback for each type.
 * CallbackHelper.notifyResult delivers to the callback it is given, with the message wrapped as a
 * "msg" entry.
 */
package com.lanrato.riversdk.core.callback

import com.lanrato.riversdk.callback.CallbackHelper
import com.lanrato.riversdk.core.callback.SDKCallbackInstance.SDKCallbackType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SDKCallbackInstanceTest {

    /**
     * Records every call in order, so a test can compare the whole list and also spot extra calls.
     */
    private class Recorder : SDKCallback() {
        val results = mutableListOf<Pair<Int, Map<String, String>>>()

        override fun onResult(code: Int, params: Map<String, String>) {
            results.add(code to params)
        }
    }

    @Test
    fun resultReachesOnlyTheCallbackInItsSlot() {
        val login = Recorder()
        val switch = Recorder()
        val instance = SDKCallbackInstance.getInstance()
        instance.setCallback(SDKCallbackType.LOGIN, login)
        instance.setCallback(SDKCallbackType.SWITCH, switch)

        // Only the LOGIN slot's callback is passed, so the SWITCH recorder must stay empty.
        CallbackHelper.notifyResult(-1, "cancel", instance.getCallback(SDKCallbackType.LOGIN))

        assertEquals(listOf(-1 to mapOf("msg" to "cancel")), login.results)
        assertTrue(switch.results.isEmpty())
    }
}
