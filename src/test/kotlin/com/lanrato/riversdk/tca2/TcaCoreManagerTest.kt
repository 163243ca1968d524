/*
 * Runs a TcaCoreManager under Robolectric with performStage replaced, so that starting stage 1
 * hands the fixed REPLY straight to handleServerReturn instead of asking a server. REPLY lists one
 * trigger: event level_up with value 10, running action recordAction. The test registers a
 * RecordingAction under that name and fires one event that is not listed and one that is. It then
 * drains the main looper and checks that only level_up reached the action.
 */
package com.lanrato.riversdk.tca2

import android.content.Context
import android.os.Looper
import com.lanrato.riversdk.action.BaseAction
import com.lanrato.riversdk.callback4.FinishListener
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.executor.TaskExecutor
import com.lanrato.riversdk.hostdr.DirectExecutorService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TcaCoreManagerTest {

    private class RecordingAction : BaseAction("recordAction") {
        val executed = mutableListOf<Trigger>()
        override fun getPriority(): Int = 1
        override fun isActivated(): Boolean = true
        override fun init(context: Context?) {}
        /**
         * Records each trigger it is handed, then reports code 1 and "success" through the
         * callback when one is given.
         */
        override fun execute(context: Context?, trigger: Trigger, callback: FinishListener?) {
            executed.add(trigger)
            callback?.onFinished(1, "success", this, trigger)
        }
    }

    /** Feeds the stage reply the way requestServer does once the server answers. */
    private class TestTcaManager : TcaCoreManager() {
        override val logTag: String = "TestTcaManager"
        override fun <T> performStage(context: Context?, stage: Int, t: T, params: Map<String, String>?) {
            // Every stage gets the same REPLY, whatever stage and params are passed.
            handleServerReturn(context, stage, REPLY, t)
        }
    }

    @Test
    fun matchingEventRunsTheTriggersAction() {
        val app = RuntimeEnvironment.getApplication()
        RiverSDKApplicationProxy.init(app)
        // The executor is set before the manager is created and initialised.
        TaskExecutor.getInstance().setExecutor(DirectExecutorService())
        val manager = TestTcaManager()
        manager.init(app)
        val action = RecordingAction()
        manager.registerAction("recordAction", action)

        manager.startStage(app, 1, null, null)
        // other_event matches no trigger in REPLY, so the action must not record it. level_up with
        // "10" matches the listed eventName and eventValue.
        manager.trigger("other_event", "1")
        manager.trigger("level_up", "10")
        // Robolectric holds work posted to the main looper until the looper is idled, so this runs
        // that work before the assertion.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("level_up"), action.executed.map { it.eventName })
    }

    companion object {
        /**
         * result 1 with data.tca.taList holding one trigger: tcaActionId 7, greenChannel true.
         */
        private val REPLY = JSONObject(
            """{"result":1,"data":{"tca":{"taList":[{"tcaActionId":7,"tcaAction":"recordAction",
            "eventName":"level_up","eventValue":"10","greenChannel":true}]}}}"""
        )
    }
}
