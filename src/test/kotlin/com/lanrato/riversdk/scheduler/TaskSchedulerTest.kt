/*
 * Checks that TaskScheduler runs SdkTasks in the order its builder chain declares, mixing
 * main-thread tasks with background ones. Each task sleeps briefly and then appends its name to a
 * shared list, so the list records completion order.
 */
package com.lanrato.riversdk.scheduler

import android.os.Looper
import com.lanrato.riversdk.task.SdkTask
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class TaskSchedulerTest {

    /**
     * Synchronized because tasks append from different threads.
     */
    private val order = Collections.synchronizedList(mutableListOf<String>())

    private fun task(name: String, uiThread: Boolean) = object : SdkTask(name, 2, uiThread) {
        override fun execute() {
            Thread.sleep(20)
            order.add(name)
        }
    }

    @Test
    fun runsTasksInTheOrderOfAddAfterAndWaitFor() {
        val first = task("first", true)
        val second = task("second", false)
        val router = task("router", true)
        val last = task("last", false)

        // router is never added itself: waitFor adds it, waiting for second.
        TaskScheduler.getInstance()
            .add(first)
            .add(second)
            .addAfter(first)
            .waitFor(router, second)
            .add(last)
            .waitFor(first, router)
            .start()

        val deadline = System.currentTimeMillis() + 5000
        // Pumps the main looper, where the uiThread tasks run, until all four names are in or five
        // seconds pass.
        while (order.size < 4 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(listOf("first", "second", "router", "last"), order)
    }
}
