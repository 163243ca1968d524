/*
 * Runs sqSDKInit and checks, from the RiverSDK/TaskChain log, that every listed init task ran
 * after each task it depends on. Init must also answer code 1 with a gameId. The test polls the
 * main looper until both the answer and a full task log arrive, or until 10 seconds pass. Each
 * dependency check then compares the log positions of the two tasks.
 */
package com.lanrato.riversdk.global

import android.app.Activity
import android.os.Looper
import com.lanrato.riversdk.core.callback.SDKCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GlobalSDKApiInitTest {

    // Each init task with the tasks sqSDKInit makes it wait for.
    private val waits = mapOf(
        "ApplicationInitTask" to listOf(),
        "InitSDKParamsTask" to listOf(),
        "RiverRouterInit" to listOf("ApplicationInitTask"),
        "ADPluginInitTask" to listOf("InitSDKParamsTask"),
        "GameUpgradeTask" to listOf("InitSDKParamsTask"),
        "ViewInitTask" to listOf("InitSDKParamsTask"),
        "LifecycleInitTask" to listOf("ADPluginInitTask"),
        "ModuleInitTask" to listOf("ADPluginInitTask", "RiverRouterInit"),
        "FacebookInitTask" to listOf("InitSDKParamsTask", "RiverRouterInit"),
        "CallbackTask" to listOf("ADPluginInitTask", "ViewInitTask", "LifecycleInitTask"),
        "FirebaseIdTask" to listOf("ADPluginInitTask"),
        "FpInitTask" to listOf("ModuleInitTask")
    )

    /**
     * The log order is the run order. Each "run task X" line yields X.
     */
    private fun tasksRun() = ShadowLog.getLogsForTag("RiverSDK/TaskChain")
        .map { it.msg }.filter { it.startsWith("run task ") }.map { it.removePrefix("run task ") }

    @Test
    fun initRunsEveryTaskAfterTheTasksItWaitsForThenAnswersInit() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var code: Int? = null
        var params: Map<String, String>? = null
        GlobalSDKApi().sqSDKInit(activity, object : SDKCallback() {
            override fun onResult(resultCode: Int, resultParams: Map<String, String>?) {
                code = resultCode
                params = resultParams
            }
        })
        val deadline = System.currentTimeMillis() + 10_000
        // Both conditions must hold, because init can answer before later tasks have logged their
        // run.
        while ((code == null || !tasksRun().containsAll(waits.keys)) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        val order = tasksRun()
        // The message names the tasks that never logged a run.
        assertTrue("not run: ${waits.keys - order.toSet()}", order.containsAll(waits.keys))
        for ((task, before) in waits) {
            for (other in before) {
                // indexOf uses the first run of each task, so a task that ran twice is judged by
                // its first run.
                assertTrue("$task ran before $other: $order", order.indexOf(other) < order.indexOf(task))
            }
        }
        assertEquals(1, code)
        assertTrue(params!!.containsKey("gameId"))
    }
}
