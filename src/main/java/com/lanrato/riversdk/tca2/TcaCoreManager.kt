/*
 * Runs server-driven stages and turns app events into action tasks. startStage clears the stage's
 * cached triggers and stores the extra data, then the subclass's performStage runs; it usually
 * builds parameters with getRequestParams and calls requestServer. The reply is processed on a
 * background thread. Every action whose priority equals the stage gets the data, the "taList"
 * triggers are cached by event name, and the actions are initialised on the main thread. Later,
 * trigger() matches an event against that cache and builds ExecuteTasks; green-channel tasks are
 * dispatched at once, and the rest wait for the ActionInterceptor's verdict. The actions map lives
 * in the companion object and is shared by every instance, while triggersByEvent is guarded by
 * synchronized(this); init(context) must run first so the event tracker exists.
 */
package com.lanrato.riversdk.tca2

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.action.Action
import com.lanrato.riversdk.action.BaseAction
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.callback4.EventTracker
import com.lanrato.riversdk.callback4.InterruptListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.tca.exceptions.TaskConflictException
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.core.view.SDKProgressDialog
import com.lanrato.riversdk.event.SDKEvent
import com.lanrato.riversdk.eventbus.DefaultEventBus
import com.lanrato.riversdk.eventbus.EventSubscriber
import com.lanrato.riversdk.ordering.ExecuteTask
import com.lanrato.riversdk.ordering.TaskDispatcher
import com.lanrato.riversdk.ordering.TaskListener
import com.lanrato.riversdk.v4.BaseEventRecordService
import com.lanrato.riversdk.request.RequestManager2
import com.lanrato.riversdk.tca3.ActionInterceptor
import com.lanrato.riversdk.tcastore.TcaEventDao
import com.lanrato.riversdk.util.GsonProvider
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.executor.TaskExecutor
import com.lanrato.riversdk.utils.TimeUtils
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

/**
 * TCA 核心管理器（V2）
 */
abstract class TcaCoreManager : TaskListener {

    // 额外数据，随当前 stage 一起保存，供 Action 使用
    protected var extraData: Any? = null
    /**
     * Only assigned inside main-thread runnables, but isProgressShowing reads it from whatever
     * thread calls it, so a check can see a dialog that is about to be dismissed.
     */
    private var progressDialog: SDKProgressDialog? = null
    private val isProgressShowing get() = progressDialog?.isShowing == true

    /**
     * With the default null, requestServerIntercept dispatches every intercepted task without
     * asking anyone.
     */
    protected open val interceptor: ActionInterceptor?
        get() = null

    /**
     * Clearing first means triggers cached by an earlier run of the same stage cannot match events
     * while the new request is in flight; extraData is replaced and later handed to event
     * recording and to the interceptor.
     */
    fun <T> startStage(context: Context?, stage: Int, t: T, params: Map<String, String>?) {
        clearCurrStageTriggers(stage)
        this.extraData = t
        performStage(context, stage, t, params)
    }

    protected abstract fun <T> performStage(context: Context?, stage: Int, t: T, params: Map<String, String>?)

    // stage 2 为加服阶段
    private fun trackStageFinished(stage: Int) {
        // Only stage 2 is reported; any other stage number is a no-op here.
        when (stage) {
            2 -> {
                RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "finish_add_server")
            }
        }
    }

    /**
     * The showing check runs on the caller's thread, while the dismissal and the reset to null are
     * posted to the main thread.
     */
    private fun dismissProgressAsync() {
        if (!isProgressShowing) return
        TaskExecutor.getInstance().runOnMainThread {
            TimeUtils.dismissDialog(progressDialog)
            progressDialog = null
        }
    }

    /**
     * Scheduled TIMEOUT_MS (3000 ms) later so the spinner closes even if the interceptor never
     * answers; if the listener already dismissed it, the field is null by then.
     */
    private fun hideProgressDelayed() {
        if (!isProgressShowing) return
        TaskExecutor.getInstance().runOnMainThreadDelayed({
            TimeUtils.dismissDialog(progressDialog)
            progressDialog = null

        }, TIMEOUT_MS.toLong())
    }

    /**
     * 将服务器返回的数据交给当前 stage 的所有 Action 处理
     */
    protected fun <T> handleData(stage: Int, data: JSONObject, t: T) {
        // Process mode 0 with a null trigger list: each action of this stage sees the raw data
        // object, in the HashMap's iteration order.
        LogHelper.i(logTag, "handleData curr stage:$stage")
        for (action in actions.values) {
            if (action.getPriority() == stage) {
                LogHelper.i(logTag, "handleData action tag:" + action.tag + " stage:" + action.getPriority())
                action.process(0, null, data, t)
            }
        }
    }

    /**
     * 进行 tca 事件的处理，包括cache和begin action
     */
    private fun <T> handleTcaData(stage: Int, tcaData: JSONObject, t: T) {
        // The parsed list may hold null or invalid triggers; cacheTriggers skips those.
        val taList = tcaData.optJSONArray("taList")
        val tcaList: List<Trigger?>? =
            GsonProvider.getGson().fromJson(taList.toString(), object : TypeToken<List<Trigger?>>() {}.type)

        // 缓存事件
        this.cacheTriggers(tcaList, stage)
        // Runs after cacheTriggers, so actions in mode 1 see a cache that already holds this
        // stage's triggers.
        for (action in actions.values) {
            if (action.getPriority() == stage) {
                LogHelper.i(logTag, "handleTcaData action tag:" + action.tag + " stage:" + action.getPriority())
                action.process(1, tcaList, tcaData, t)
            }
        }
    }

    /**
     * A blank name or null action is ignored and an existing name is replaced. The tracker
     * attached is whatever init has set at this moment, so registering before init attaches null.
     */
    fun registerAction(name: String, action: Action<Any>?) {
        if (StringUtils.isNotBlank(name) && action != null) {
            if (action is BaseAction) {
                action.setEventTracker(this.eventTracker)
            }
            actions[name] = action
        }
    }

    // 初始化指定 stage 的 Action，排除列表中的 Action 跳过
    protected fun initActions(context: Context?, stage: Int) {
        // Posted to the main thread; excludedActions is read and then reset inside the runnable,
        // so one exclusion set applies to just the next initialisation round.
        TaskExecutor.getInstance().runOnMainThread {
            val finalExcludedActions = this.excludedActions ?: emptySet<String>()
            LogHelper.i(
                logTag,
                "initActionInMainThread curr stage:" + stage + ", excluding actions: " + finalExcludedActions
            )

            for (action in actions.values) {
                if (action.getPriority() == stage && !finalExcludedActions.contains(action.tag)) {
                    LogHelper.i(logTag, "initActionInMainThread action tag:" + action.tag + " stage:" + action.getPriority())
                    action.init(context)
                } else if (action.getPriority() == stage && finalExcludedActions.contains(action.tag)) {
                    LogHelper.i(
                        logTag,
                        "initActionInMainThread skipping already initialized action tag:" + action.tag + " stage:" + action.getPriority()
                    )
                }
            }
            // 清空排除列表，为下一次使用做准备
            this.excludedActions = null
        }
    }

    /**
     * 按 eventName 缓存有效的 trigger，并记录权重与 stage
     */
    @Synchronized
    private fun cacheTriggers(allTriggers: List<Trigger?>?, stage: Int) {
        // Weight is the trigger's index in the server list, counting skipped entries. For [A,
        // null, B], A gets weight 0 and B gets weight 2. remove-then-add drops an entry equal to
        // the new trigger and appends the new instance at the end of that event's list.
        if (allTriggers.isNullOrEmpty()) return
        val count = allTriggers.size
        for (i in 0..<count) {
            val newTrigger = allTriggers[i]
            if (newTrigger == null || !newTrigger.isValid()) continue
            newTrigger.weight = i
            newTrigger.stage = stage
            val triggers = this.triggersByEvent[newTrigger.eventName]
            if (triggers == null) {
                val allEvents: MutableList<Trigger?> = mutableListOf<Trigger?>()
                allEvents.add(newTrigger)
                this.triggersByEvent[newTrigger.eventName] = allEvents
            } else {
                triggers.remove(newTrigger)
                triggers.add(newTrigger)
            }
        }
    }

    /**
     * Shorthand with an empty event type and no callback, so unmatched events are not passed on
     * anywhere.
     */
    fun trigger(eventName: String, eventValue: String) {
        this.trigger("", eventName, eventValue, null)
    }

    @JvmOverloads
    fun trigger(
        eventType: String,
        eventName: String,
        eventValue: String,
        callback: EventTracker? = null,
    ) {
        // A blank event name is passed straight to the callback without recording or matching.
        if (StringUtils.isBlank(eventName)) {
            callback?.track(eventType, eventName, eventValue)
            return
        }

        // 数据埋点
        eventTracker?.recordRoleEvent(
            RiverSDKApplicationProxy.getContext(),
            this.extraData,
            eventType,
            eventName,
            eventValue
        )

        // 无trigger，则直接回调
        if (synchronized(this) { this.triggersByEvent.isEmpty() || !this.triggersByEvent.containsKey(eventName) }) {
            // No cached list for this name: the original event goes to the callback unchanged.
            callback?.track(eventType, eventName, eventValue)
            return
        }

        // 获取当前eventName的Triggers, 遍历Triggers，匹配事件并找到对应的TCA Action
        val currEventNameTriggers: List<Trigger?> = synchronized(this) { this.triggersByEvent[eventName]!!.toList() }

        // 记录当前匹配到的所有trigger
        val allTriggerTaskList = ArrayList<ExecuteTask>(currEventNameTriggers.size)

        // Iterates a snapshot copied under the lock, so removals made by the interceptor or
        // green-channel handling do not disturb this loop.
        for (currEventTrigger in currEventNameTriggers) {
            // A null entry or a trigger whose match on type, name and value fails contributes no
            // task.
            if (currEventTrigger == null || !currEventTrigger.match(
                    eventType,
                    eventName,
                    eventValue
                )
            ) {
                continue
            }

            // The trigger names its action by the key used in registerAction; an unknown or
            // inactive action is skipped with a warning.
            val currEventAction = actions[currEventTrigger.tcaAction]
            if (currEventAction == null || !currEventAction.isActivated()) {
                LogHelper.w(logTag, "trigger[$currEventTrigger] but tca action is inActivated！")
                continue
            }

            LogHelper.i(
                logTag,
                "found trigger[" + currEventTrigger + "] action=" + currEventAction.tag + " is activated！"
            )

            // 首先标记已收到，并缓存所有任务
            val task = ExecuteTask(currEventAction, currEventTrigger, callback)
            // Non-deferred actions are marked ready at once; deferred ones are added without being
            // marked.
            if (!currEventAction.isDeferred) {
                task.markReady()
            }
            allTriggerTaskList.add(task)
        }

        // 检查匹配列表, 如果没有activated的trigger，则分发原始event
        if (allTriggerTaskList.isEmpty()) {
            // Triggers matched but none had an active action, so the callback still receives the
            // original event.
            callback?.track(eventType, eventName, eventValue)
        } else {
            // 执行拦截判定;触发的事件就丢到主线程执行，后置拦截
            TaskExecutor.getInstance().runOnMainThread {
                // If no application context is available, the runnable returns without dispatching
                // the tasks or calling the callback.
                interceptAndExecuteTasks(RiverSDKApplicationProxy.getContext() ?: return@runOnMainThread, eventName, eventValue, allTriggerTaskList, callback)
            }
        }
    }

    /**
     * Returning true means the subclass owns the rest of the stage and must run continuation
     * itself to initialise actions; trackStageFinished is also skipped in that case.
     */
    protected open fun <T> onPrioritizedStage(
        context: Context?, stage: Int, data: JSONObject, t: T, continuation: Runnable
    ): Boolean {
        // 默认实现不做任何事，返回 false，表示没有被优先处理。
        return false
    }

    @PublicApi
    private fun interceptAndExecuteTasks(
        context: Context, eventName: String, eventValue: String,
        allExecutedTaskList: List<ExecuteTask>, callback: EventTracker?,
    ) {
        LogHelper.d(
            "TCACoreManagerV2",
            "interceptAndExecuteTask context=" + context + " eventName=" + eventName + " eventValue=" + eventValue + " allExecutedTaskList=" + allExecutedTaskList + " callback=" + callback
        )
        // 过滤避免冲突的PopupAction
        val remainedExecutedTaskList = removeExcludedTasks(allExecutedTaskList, callback)
        // Green-channel tasks bypass the interceptor; all others need its verdict before they run.
        val greenTaskList = ArrayList<ExecuteTask>(remainedExecutedTaskList.size)
        val interceptTaskList = ArrayList<ExecuteTask>(remainedExecutedTaskList.size)
        for (task in remainedExecutedTaskList) {
            val trigger: Trigger = task.trigger
            val action: Action<*> = task.action
            if (trigger.isGreenChannel()) {
                // A non-repeatable green trigger is removed from the cache at once, so the same
                // event cannot match it again.
                if (!action.isRepeatable()) {
                    synchronized(this) { this.triggersByEvent[trigger.eventName]!!.remove(trigger) }
                    LogHelper.i(
                        logTag,
                        "interceptAndExecuteTask remove trigger:" + trigger + " because it is not repeatable!"
                    )
                }
                greenTaskList.add(task)
            } else {
                interceptTaskList.add(task)
            }
        }

        // 如果所有触发的Task都为绿色通道，则直接回调，不执行拦截处理
        if (interceptTaskList.isEmpty()) {
            // Here every remaining task is green, so dispatching the whole list is the same as
            // dispatching greenTaskList.
            LogHelper.i(logTag, "interceptAndExecuteTask interceptTaskList is empty!! execute all tasks directly!")
            TaskDispatcher.ActionRegistry.dispatch(remainedExecutedTaskList)
            return
        }

        // 绿色通道，直接执行， 防止和拦截触发的重复
        if (!greenTaskList.isEmpty()) {
            LogHelper.i(
                logTag,
                "interceptAndExecuteTask greenTaskList is not empty!! execute green tasks directly! greenTaskList:$greenTaskList"
            )
            // Green tasks run before the interceptor is consulted, so the interceptor's answer
            // never affects them.
            TaskDispatcher.ActionRegistry.dispatch(greenTaskList)
        }

        LogHelper.i(logTag, "interceptAndExecuteTask interceptTaskList:$interceptTaskList")
        // 请求后台判断是否符合圈单条件
        requestServerIntercept(context, eventName, eventValue, interceptTaskList, callback)
    }

    // 请求后台判断是否符合圈单条件，直到后台返回结果
    private fun requestServerIntercept(
        context: Context, eventName: String, eventValue: String,
        interceptTaskList: List<ExecuteTask>, callback: EventTracker?,
    ) {
        // 创建任务列表副本，拦截结果只作用于副本
        val allTaskList: java.util.ArrayList<ExecuteTask> = ArrayList<ExecuteTask>(interceptTaskList)

        // Read once into a local so the null check and the later call see the same instance.
        val interceptor = this.interceptor
        if (interceptor == null) {
            LogHelper.e(logTag, "requestServerInterceptOrNot interceptor is null!!")
            TaskDispatcher.ActionRegistry.dispatch(allTaskList)
            return
        }

        // Any single locking trigger among the intercepted tasks shows the spinner, but only if
        // none is showing already.
        val isLock = interceptTaskList.any { it.trigger.isLock }
        val shouldShowProgress = isLock && !this.isProgressShowing
        if (shouldShowProgress) {
            this.showProgressIfNeeded(context)
        }

        // 这里对临时列表map key的目的就是为了去重
        val tempTriggerMap = LinkedHashMap<Trigger, ExecuteTask>() // 保持插入顺序
        // Keying by trigger collapses tasks with equal triggers. Two tasks sharing trigger X give
        // the interceptor just [X], while allTaskList still holds both tasks.
        for (task in interceptTaskList) {
            tempTriggerMap[task.trigger] = task
        }
        val finalInterceptTriggers = tempTriggerMap.keys.toList()
        interceptor.interceptAction(
            context, eventName, eventValue, finalInterceptTriggers, this.extraData,
            object : InterruptListener {
                override fun onInterrupt(
                    interruptTriggers: List<Trigger>?,
                    continueTriggers: Map<Trigger, String>?,
                    msg: String,
                ) {
                    // Closes the spinner as soon as the verdict arrives, ahead of the delayed
                    // fallback.
                    this@TcaCoreManager.dismissProgressAsync()
                    LogHelper.i(
                        logTag,
                        "doInterceptionV2 tcaAction:" + (interruptTriggers?.joinToString() ?: "null") + " interrupt!!"
                    )
                    // 处理拦截结果
                    if (!interruptTriggers.isNullOrEmpty()) {
                        LogHelper.i(logTag, "doInterceptionV2 remove interceptTriggers:" + interruptTriggers)
                        val interruptTaskList: MutableList<ExecuteTask> = ArrayList<ExecuteTask>()
                        for (interruptTrigger in interruptTriggers) {
                            // For each interrupted trigger, only the first task in allTaskList
                            // with an equal trigger is collected for removal.
                            val interruptTask: ExecuteTask? =
                                allTaskList.firstOrNull { it.trigger == interruptTrigger }
                            if (interruptTask != null) {
                                interruptTaskList.add(interruptTask)
                            }
                        }
                        allTaskList.removeAll(interruptTaskList.toSet())
                    }

                    // 处理连续执行列表, 目前只处理从trigger列表中移除trigger，其它流程不变。
                    if (continueTriggers != null) {
                        // Only the exact string "false" removes a trigger from the cache; any
                        // other tag leaves it cached. The current task list is not changed either
                        // way.
                        for ((currTrigger, continueTag) in continueTriggers) {
                            // 如果不能继续执行，直接从trigger列表中移除该trigger.
                            if (continueTag == "false") {
                                // Locks on the manager, not the anonymous listener, to match the
                                // other accesses to triggersByEvent.
                                synchronized(this@TcaCoreManager) {
                                    val allTriggers = this@TcaCoreManager.triggersByEvent[currTrigger.eventName]
                                    if (allTriggers != null) {
                                        allTriggers.remove(currTrigger)
                                    }
                                }
                            }
                        }
                    }

                    // 执行剩余未拦截的Task
                    TaskDispatcher.ActionRegistry.dispatch(allTaskList)

                    // 回调InterruptTrigger
                    if (callback != null && interruptTriggers != null) {
                        // Dropped-trigger callbacks fire after the remaining tasks were handed to
                        // the dispatcher.
                        for (interruptTrigger in interruptTriggers) {
                            callback.onTriggerDropped(interruptTrigger)
                        }
                    }
                }
            })

        // 延迟一会隐藏弹窗，防止一直在转圈
        if (shouldShowProgress) {
            // Scheduled as soon as interceptAction returns, whether or not the listener has been
            // called yet.
            this.hideProgressDelayed()
        }
    }


    /**
     * 请求服务器
     */
    protected fun <T> requestServer(
        context: Context?,
        stage: Int,
        t: T,
        url: String,
        params: MutableMap<String, String>,
    ) {
        LogHelper.i(logTag, "requestServer url:" + StringUtils.toLogString(url))
        LogHelper.i(logTag, "requestServer params:" + StringUtils.toLogString(params))
        // Writes into the caller's own map, so the caller sees "isMerge" too.
        params["isMerge"] = "1"

        // Only the application context is handed on to handleServerReturn and, through it, to
        // action initialisation.
        val appContext = context?.applicationContext
        RequestManager2.getInstance().request(context, url, params, object : ResultCallback<JSONObject> {
                override fun callbackSuccess(result: JSONObject?) {
                    handleServerReturn(appContext, stage, result, t)
                }

                // Failures are only logged; the triggers that startStage cleared for this stage
                // stay cleared until the next successful reply.
                override fun callbackError(error: String) {
                    LogHelper.e(logTag, "requestServer error!! url:$url")
                }
            })
    }

    /**
     * 处理请求的回包
     */
    protected open fun <T> handleServerReturn(
        context: Context?,
        stage: Int,
        result: JSONObject?,
        t: T,
    ) {
        // 放到后台线程中处理回包
        TaskExecutor.getInstance().execute(Runnable {
            // Runs on the executor's background thread; the actions' process calls below run there
            // too.
            LogHelper.i(logTag, "handleServerReturnSucc success, result:" + StringUtils.toLogString(result))
            val resultCode = result?.optInt("result")
            val data = result?.optJSONObject("data")
            // Success needs "result" equal to 1 and a "data" object. {"result":0} or a reply
            // without data ends processing, so no triggers are cached and no actions are
            // initialised.
            if (resultCode == null || resultCode != 1 || data == null) {
                LogHelper.e(logTag, "Request to server failed or data is null. Result: $result")
                return@Runnable
            }

            // 获取返回数据后，交给curr stage的所有Action处理
            this.handleData<T>(stage, data, t)

            // 获取服务器返回的tca列表
            val tcaData = data.optJSONObject("tca")
            LogHelper.i(logTag, "handleServerReturnSucc success, tcaData:" + StringUtils.toLogString(tcaData))
            // A reply without a "tca" object still initialises the stage's actions but caches no
            // triggers.
            if (tcaData != null) {
                this.handleTcaData<T>(stage, tcaData, t)
            }

            // 将后续的初始化操作统一到一个 Runnable 中
            val initializationAndEventHandling = Runnable {
                // 初始化curr stage的所有Action，真正的初始化放在主线程中
                this.initActions(context, stage)
            }

            // 调用扩展点，让子类决定是否要执行特殊流程。
            // onPrioritizedStage 返回 true，表示子类已接管流程，
            // 父类应停止后续的通用初始化。
            // 如果返回 false (默认行为)，则父类会继续执行通用流程。
            val isHandledBySubclass = this.onPrioritizedStage(context, stage, data, t, initializationAndEventHandling)

            // Default path: initialise actions, then report the stage as finished.
            if (!isHandledBySubclass) {
                LogHelper.i(logTag, "No prioritized action handled by subclass. Proceeding with standard initialization and event trigger.")
                // 如果子类没有处理，则执行通用的初始化和事件触发流程
                initializationAndEventHandling.run()
                // Runs right after initActions only posts its work, so the report can come before
                // the actions are initialised.
                this.trackStageFinished(stage)
            }
        })
    }

    ///////////////////////////////////////////////////////////////////////////
    // 以下是功能性方法
    ///////////////////////////////////////////////////////////////////////////
    override fun onTaskFinished(task: ExecuteTask?) {
        LogHelper.i(logTag, (task?.toString() ?: "null") + " onExecuteFinished")
    }

    override fun onTaskFailed(
        task: ExecuteTask?,
        error: String,
    ) {
        LogHelper.e(logTag, (task?.toString() ?: "null") + " onExecuteFailed error:" + error)
    }

    /**
     * 如果同时触发了评分类 Action 和 sdkPopup，则去除 sdkPopup 任务
     *
     * @return 去除sdkPopup后的剩余task
     */
    private fun removeExcludedTasks(
        allExecutedTaskList: List<ExecuteTask>,
        callback: EventTracker?,
    ): List<ExecuteTask> {
        // Every task's action is cast to BaseAction to read its tag.
        val hasSdkPopupAction = allExecutedTaskList.any { (it.action as BaseAction).tag == "sdkPopup" }
        val hasCsPopupAction = allExecutedTaskList.any {
            (it.action as BaseAction).tag == "appScore" || (it.action as BaseAction).tag == "popupScore"
        }

        // 进行过滤，sdkPopup 不给执行
        if (hasCsPopupAction && hasSdkPopupAction) {
            // "sdkPopup" tasks are dropped only when an "appScore" or "popupScore" task fired with
            // them in the same event.
            val remainingTasks: List<ExecuteTask> =
                allExecutedTaskList.filter { (it.action as BaseAction).tag != "sdkPopup" }

            val expungeTasks: List<ExecuteTask> =
                allExecutedTaskList.filter { (it.action as BaseAction).tag == "sdkPopup" }

            if (!expungeTasks.isEmpty()) {
                for (task in expungeTasks) {
                    LogHelper.i(logTag, "removeExcludedTasks remove popup task:$task")
                    callback?.onTriggerDropped(task.trigger)
                    // Each dropped popup is reported to the callback and failed with
                    // TaskConflictException, so its action learns it will not run.
                    task.action.fail(task.trigger, TaskConflictException())
                }
            }

            // 返回剩余的任务
            return remainingTasks
        }

        // 如果没有冲突，直接返回原列表
        return allExecutedTaskList
    }

    /**
     * Merges the Bundle params of every action in this stage, then RequestEntity.obtain adds the
     * common params, then ext is copied in last. A key in ext therefore replaces the same key from
     * the earlier steps.
     */
    protected fun getRequestParams(stage: Int, extraData: Any?, ext: Map<String, String>?): MutableMap<String, String> {
        val params = Bundle()
        // 获取Action对应的请求参数
        if (!actions.isEmpty()) {
            for (action in actions.values) {
                if (action.getPriority() == stage) {
                    LogHelper.i(logTag, "getRequestParams action tag:" + action.tag + " stage:" + action.getPriority())
                    val actionParams = action.buildParams(extraData)
                    if (actionParams != null && !actionParams.isEmpty) {
                        params.putAll(actionParams)
                    }
                }
            }
        }

        // 使用 RequestEntity 获得公参
        val finalParams: MutableMap<String, String> = RequestEntity.obtain(params)

        // 处理外部传进来的参数
        if (ext != null && !ext.isEmpty()) {
            finalParams.putAll(ext)
        }

        return finalParams
    }

    companion object {
        /**
         * Delay before the fallback dismissal of the progress dialog.
         */
        private const val TIMEOUT_MS = 3000

        /**
         * A companion field, so one map serves every subclass instance; writes in registerAction
         * are not synchronised.
         */
        private val actions: MutableMap<String, Action<Any>> =
            HashMap<String, Action<Any>>(8)

        /**
         * Read-only view for subclasses; it is the same map, not a copy.
         */
        @JvmStatic
        protected val sharedActions: Map<String, Action<Any>>
            get() = actions
    }

    /**
     * 按 eventName 缓存的 trigger 列表
     */
    private val triggersByEvent: MutableMap<String, MutableList<Trigger?>> = HashMap()
    /**
     * Created in init; until then trigger() records nothing.
     */
    private var eventTracker: BaseEventRecordService? = null
    /**
     * Volatile because subclasses may set it on any thread while initActions reads and clears it
     * on the main thread.
     */
    @Volatile
    protected var excludedActions: Set<String>? = null

    abstract val logTag: String

    /**
     * Every instance subscribes at construction, so each logout or account switch clears stage 2
     * in every live manager.
     */
    init {
        // 登出或切换账号时清理加服阶段的 trigger
        DefaultEventBus.register(AccountChangeSubscriber("LOGOUT"))
        DefaultEventBus.register(AccountChangeSubscriber("SWITCH_ACCOUNT"))
    }

    /**
     * Must run before events are triggered: it creates the event store for recording and registers
     * this manager with TaskDispatcher.ActionRegistry.
     */
    open fun init(context: Context?) {
        this.eventTracker = BaseEventRecordService(TcaEventDao(context))
        TaskDispatcher.ActionRegistry.register(this)
    }

    @PublicApi
    @Synchronized
    private fun clearCurrStageTriggers(stage: Int) {
        // Walks each list backwards so removeAt does not shift the entries not yet visited; null
        // entries are removed too. Clearing stage 2 from [A(stage 1), null, B(stage 2)] leaves
        // [A]. Emptied lists stay in the map.
        LogHelper.d("TCACoreManagerV2", "clearCurrStageTriggers stage=" + stage)
        // 清空当前 stage 缓存的trigger
        if (this.triggersByEvent.isEmpty()) return
        for (allTriggers in triggersByEvent.values) {
            if (allTriggers.isEmpty()) continue
            for (i in allTriggers.indices.reversed()) {
                val trigger = allTriggers.get(i)
                if (trigger != null) {
                    if (trigger.stage == stage) {
                        allTriggers.removeAt(i)
                    }
                } else {
                    allTriggers.removeAt(i)
                }
            }
        }

        // 加服阶段同时清理已分发的任务
        if (stage == 2) {
            // Stage 2 also clears the task dispatcher, so tasks from the previous stage 2 are
            // dropped.
            TaskDispatcher.ActionRegistry.clear()
        }
    }

    /**
     * Uses the given context if it is an Activity, otherwise the proxy's current activity; nothing
     * is shown when that activity fails the validity check.
     */
    private fun showProgressIfNeeded(context: Context) {
        val currentActivity: Activity?
        if (context is Activity) {
            currentActivity = context
        } else {
            currentActivity = RiverSDKApplicationProxy.getCurrentActivity()
        }

        // 防止该 Activity 已不存活
        if (!TimeUtils.isActivityValid(currentActivity)) return

        // The null check runs on the main thread, so repeated calls still create at most one
        // dialog.
        TaskExecutor.getInstance().runOnMainThread {
            if (progressDialog == null) {
                progressDialog = SDKProgressDialog(currentActivity)
                progressDialog!!.showDialog()
            }
        }
    }

    /**
     * Any received event of the subscribed type clears stage 2 triggers; the event's contents are
     * ignored.
     */
    private inner class AccountChangeSubscriber(eventType: Any) : EventSubscriber<SDKEvent>(eventType = eventType) {
        override fun onReceive(t: SDKEvent) {
            clearCurrStageTriggers(2)
        }
    }
}
