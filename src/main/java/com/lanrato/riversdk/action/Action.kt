package com.lanrato.riversdk.action

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.callback4.FinishListener
import com.lanrato.riversdk.core.tca.model.Trigger
import org.json.JSONObject

/**
 * A TCA action: set up from the server reply of its stage, then run when one of its triggers
 * fires. T is the type of the stage's extra data (the role data at stage 2).
 */
interface Action<T> {
    /** Name the action is registered under. */
    val tag: String

    /** Deferred actions are queued until their content is ready, then run through executeReady. */
    val isDeferred: Boolean

    /** Stage whose reply configures this action; tasks of a smaller value run first. */
    fun getPriority(): Int

    /** Order inside the stage, smaller first. */
    fun getOrder(): Int

    fun isActivated(): Boolean

    fun isEnabled(): Boolean

    /** A trigger of a repeatable action stays cached after it fired. */
    fun isRepeatable(): Boolean

    fun init(context: Context?)

    /** Request parameters this action adds to its stage's request. */
    fun buildParams(extra: T?): Bundle?

    /** Hands over the stage's reply: mode 0 with plain data, mode 1 with the parsed trigger list. */
    fun process(mode: Int, triggers: List<Trigger?>?, data: JSONObject?, extra: T?)

    fun onTrigger(trigger: Trigger)

    /** Runs a task that is not ready yet. */
    fun execute(context: Context?, trigger: Trigger, callback: FinishListener?)

    /** Runs a task that is ready. */
    fun executeReady(context: Context?, trigger: Trigger, callback: FinishListener?)

    /** The task was dropped, for example because a conflicting task runs instead. */
    fun fail(trigger: Trigger, e: Exception)

    fun className(): String
}
