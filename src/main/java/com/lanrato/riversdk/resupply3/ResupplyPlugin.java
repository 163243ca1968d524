/*
 * Keeps pending in-app purchase records and their SDK orders in two memory maps backed by
 * OrderStore, and redelivers undelivered purchases as BaseResupplyTask jobs. init loads both
 * caches and queues tasks; most public calls hop to TaskExecutor's worker thread and do the
 * matching *Sync work there. Purchase records are keyed by their origin MD5 and orders by transId,
 * and a purchase points at its order through its developer payload. dispatchTask takes tasks from
 * the deque one at a time, and reDeliverTask runs each one, maps the server code to an order
 * status, then persists it or requeues the task, notifies a callback on the main thread and
 * dispatches the next.
 */
package com.lanrato.riversdk.resupply3;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.constants3.RoleData;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.resupply.ResupplyInfo;
import com.lanrato.riversdk.resupply.ResupplyResult;
import com.lanrato.riversdk.resupplytask.BaseResupplyTask;
import com.lanrato.riversdk.task.ResupplyUiTask;
import com.lanrato.riversdk.annotation.PublicApi;
import com.lanrato.riversdk.purchase.ProductIdProvider;
import com.lanrato.riversdk.purchase.PurchaseModeRegistry;
import com.lanrato.riversdk.utils.StringUtils;
import com.lanrato.riversdk.executor.TaskExecutor;
import com.lanrato.riversdk.callback.ContactServiceAction;
import com.lanrato.riversdk.listener.DialogListener;
import com.lanrato.riversdk.callback.ResupplyCallback;
import com.lanrato.riversdk.store.OrderStore;
import com.lanrato.riversdk.purchase.PurchaseHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

/**
 * One shared instance comes from getInstance. init(Context) has to run before any method that
 * reaches store, because store stays null until init assigns it.
 */
public class ResupplyPlugin {
    private final static String TAG = "ResupplyPlugin";

    /**
     * A failed, retryable task goes back on the queue only while its getAttemptCount() is below
     * this value.
     */
    private final static int MAX_RETRY_COUNT = 2;
    /**
     * isExpired compares this against the current time minus the purchase time, both in
     * milliseconds.
     */
    private static final long EXPIRY_MS = 1296000000L; // 15天 s *1000ms=ms  24*60*60*15*1000L

    /**
     * Created in init. The two cache loaders check it for null, but the other methods use it
     * directly.
     */
    private OrderStore store;

    /**
     * Upper bound passed to queryOrderInfos when init fills the order cache, so at most this many
     * orders are loaded into memory at startup.
     */
    private static final int LOAD_LIMIT = 15;
    /**
     * Size at which putOrderInfoInMemory starts evicting. trimOldOrders also uses it as the number
     * of status -1 rows kept in the database.
     */
    private static final int MEMORY_CACHE_SIZE = 20;
    /**
     * Maximum number of status -1 orders that one evictOrderInfoCache pass removes.
     */
    private static final int EVICT_BATCH_SIZE = 10;

    /**
     * Only evictOrderInfoCache runs under this lock. The put that follows eviction, and every
     * other map access, relies on ConcurrentHashMap alone.
     */
    private final Object lock = new Object();

    /**
     * Fallback for createDeliverTask when the caller passes no factory or its factory returns
     * null. It builds a plain BaseResupplyTask tagged with the purchase's order id.
     */
    private static final OrderTaskFactory DEFAULT_FACTORY = new OrderTaskFactory() {
        @Override
        public BaseResupplyTask create(String tag, ResupplyInfo info) {
            return new BaseResupplyTask(tag, info);
        }
    };

    // 兜单任务,所有兜单都先加入任务队列
    private final Deque<BaseResupplyTask> taskQueue;
    // 保存正在执行的兜单任务,用于去重，防止相同的兜单进入不通线程导致重复兜单
    private final Queue<BaseResupplyTask> runningTasks;
    // 本地缓存订单，达到20条时淘汰状态为-1的订单
    private final Map<String, OrderInfo> orderInfos;
    // 本地缓存的iap的信息
    private final Map<String, StorePurchaseData> purchaseDataMap;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static ResupplyPlugin instance;

    private ResupplyPlugin() {
        // A LinkedBlockingDeque is used so tasks can be added at either end. Retries go to the
        // tail with offerLast, and user-confirmed tasks jump the queue with offerFirst.
        taskQueue = new LinkedBlockingDeque<>();
        runningTasks = new ConcurrentLinkedQueue<>();

        orderInfos = new ConcurrentHashMap<>(32);
        purchaseDataMap = new ConcurrentHashMap<>();
    }

    public static ResupplyPlugin getInstance() {
        if (instance == null) {
            synchronized (ResupplyPlugin.class) {
                if (instance == null) {
                    instance = new ResupplyPlugin();
                }
            }
        }
        return instance;
    }

    /**
     * handleEnterServer uses this as a quick check before posting a dispatch.
     */
    private boolean isTaskQueueEmpty() {
        return taskQueue.isEmpty();
    }

    /**
     * 任务工厂,用于控制任务的创建
     */
    public interface OrderTaskFactory {
        /**
         * Receives the purchase's order id as the tag and the paired order and purchase data.
         * Returning null makes createDeliverTask fall back to DEFAULT_FACTORY.
         */
        BaseResupplyTask create(String tag, ResupplyInfo info);
    }

    /**
     * 初始化本地存储并加载缓存数据
     */
    @PublicApi
    public void init(Context context) {
        LogHelper.d(TAG,"init context=" + context);
        // The store is built on the caller's thread, so it exists before the worker job below
        // reads it.
        store = new OrderStore(context);
        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // Purchase data has to load before addAllDeliverTasks, which only walks
                // purchaseDataMap. Orders load before it as well, so getOrderInfoByTransId can
                // answer from memory.
                loadPurchaseDataCache();
                loadOrderInfoCache();
                // A null factory gives every startup task the default BaseResupplyTask. No
                // dispatch happens here; handleEnterServer or a later add starts draining the
                // queue.
                addAllDeliverTasks((OrderTaskFactory) null);
                trimOldOrders();
            }
        });
    }

    /**
     * 对外保存订单信息的接口
     *
     * @param info {@link OrderInfo}
     */
    @PublicApi
    public void saveOrderInfoIfNeed(final OrderInfo info) {
        LogHelper.d(TAG,"saveOrderInfoIfNeed orderInfo=" + info);
        if (!isValidOrderInfo(info)) {
            LogHelper.d(TAG,"saveOrderInfoIfNeed orderInfo invalid!!!");
            return;
        }

        // Deduplicates by transId against memory only. saveOrderInfoSync checks the database again
        // before inserting.
        if (orderInfos.containsKey(info.getTransId())) {
            LogHelper.d(TAG,"saveOrderInfoIfNeed orderInfo already put!!!");
            return;
        }

        // The order becomes visible in memory right away, while the database insert happens later
        // on the worker thread.
        putOrderInfoInMemory(info);

        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                ResupplyPlugin.this.saveOrderInfoSync(info);
            }
        });
    }

    @PublicApi
    private boolean saveOrderInfoSync(OrderInfo info) {
        LogHelper.d(TAG,"saveOrderInfoSync orderInfo=" + info);
        OrderInfo orderInfo = store.queryOrderInfo(info.getTransId());
        if (orderInfo != null) {
            return false;
        }

        store.insertOrderInfo(info);
        return true;
    }

    @PublicApi
    private void updateOrderInfoSync(OrderInfo info) {
        LogHelper.d(TAG,"updateOrderInfoSync orderInfo=" + info);
        if (!isValidOrderInfo(info))
            return;
        putOrderInfoInMemory(info);
        store.updateOrderInfo(info);
    }

    @PublicApi
    private void putOrderInfoInMemory(OrderInfo info) {
        LogHelper.d(TAG,"putOrderInfoInMemory orderInfo=" + info);
        if (!isValidOrderInfo(info))
            return;
        // Eviction runs whenever the size is at least MEMORY_CACHE_SIZE (20) before the insert. It
        // removes at most 10 status -1 entries and may remove none.
        if (orderInfos.size() >= MEMORY_CACHE_SIZE) {
            synchronized (lock) {
                evictOrderInfoCache();
            }
        }
        orderInfos.put(info.getTransId(), info);
    }

    @PublicApi
    public void updateConsumeStatus(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG,"updateConsumeStatus storePurchaseData=" + storePurchaseData);
        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                ResupplyPlugin.this.updateConsumeStatusSync(storePurchaseData);
            }
        });
    }

    @PublicApi
    private void updateConsumeStatusSync(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG,"updateConsumeStatusSync storePurchaseData=" + storePurchaseData);
        // A record whose origin MD5 is not cached yet is inserted in full. A known one only has
        // its consume status copied and persisted.
        if (storePurchaseData == null || !storePurchaseData.isValid()) {
            return;
        }
        if (purchaseDataMap.get(storePurchaseData.getOriginMD5()) == null) {
            saveStorePurchaseDataSync(storePurchaseData);
        } else {
            updateConsumeStatusSync(storePurchaseData.getOriginMD5(), storePurchaseData);
        }
    }

    /**
     * 对外更新消耗状态
     */
    @PublicApi
    public void updateConsumeStatusBatch(final List<StorePurchaseData> transList) {
        LogHelper.d(TAG,"updateConsumeStatusBatch storePurchaseDataList=" + transList);
        if (transList == null || transList.isEmpty()) {
            return;
        }
        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                ResupplyPlugin.this.updateConsumeStatusBatchSync(transList);
            }
        });
    }

    @PublicApi
    private void updateConsumeStatusBatchSync(List<StorePurchaseData> transList) {
        // Unlike the single-record version, records whose origin MD5 is not already cached are
        // skipped rather than inserted.
        LogHelper.d(TAG,"updateConsumeStatusBatchSync storePurchaseDataList=" + transList);
        if (transList == null || transList.isEmpty()) {
            return;
        }
        for (StorePurchaseData storePurchaseData : transList) {
            if (purchaseDataMap.get(storePurchaseData.getOriginMD5()) != null) {
                updateConsumeStatusSync(storePurchaseData.getOriginMD5(), storePurchaseData);
            }
        }
    }

    @PublicApi
    private void updateConsumeStatusSync(String key, StorePurchaseData data) {
        LogHelper.d(TAG,"updateConsumeStatusSync key=" + key + " data=" + data);
        if (purchaseDataMap.get(key) != null) {
            purchaseDataMap.get(key).setConsumeStatus(data.getConsumeStatus());
        }
        store.updateConsumeStatus(data.getOrderId(), data.getPurchaseToken(), data.getConsumeStatus());
    }

    /**
     * Keeps the cached copy, if any, and the stored row in step. It uses the same order id and
     * token lookup as the consume-status update.
     */
    private void updateDeveloperPayload(StorePurchaseData data, String developerPayload) {
        if (purchaseDataMap.get(data.getOriginMD5()) != null) {
            purchaseDataMap.get(data.getOriginMD5()).setDeveloperPayload(developerPayload);
        }
        store.updateDeveloperPayload(data.getOrderId(), data.getPurchaseToken(), developerPayload);
    }

    /**
     * 对外保存StorePurchaseData
     */
    @PublicApi
    public void saveStorePurchaseData(final StorePurchaseData data) {
        LogHelper.d(TAG,"saveStorePurchaseData storePurchaseData=" + data);
        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                ResupplyPlugin.this.saveStorePurchaseDataSync(data);
            }
        });
    }

    @PublicApi
    private void saveStorePurchaseDataSync(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG,"saveStorePurchaseDataSync storePurchaseData=" + storePurchaseData);
        if (storePurchaseData == null || !storePurchaseData.isValid()) {
            return;
        }
        purchaseDataMap.put(storePurchaseData.getOriginMD5(), storePurchaseData);
        // 保存到本地
        store.insertPurchaseData(storePurchaseData);
    }

    /**
     * 对外移除当前缓存的orderInfo以及DB中缓存的orderInfo
     */
    @PublicApi
    public void removeOrderAndPurData(final StorePurchaseData data) {
        LogHelper.d(TAG,"removeOrderAndPurData data=" + data);
        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                ResupplyPlugin.this.removeOrderAndDataSync(data);
            }
        });
    }

    @PublicApi
    private void removeOrderAndDataSync(StorePurchaseData data) {
        // The purchase's developer payload is used as the order key, which is how a purchase is
        // linked to its transId.
        LogHelper.d(TAG,"removeOrderAndDataSync storePurchaseData=" + data);
        removeOrderInfoSync(data.getDeveloperPayload());// 移除orderInfo数据
        removeStorePurchaseDataSync(data);// StorePurchaseData移除
    }

    /**
     * 对外移除内存中缓存的orderInfo以及DB中缓存的orderInfo
     */
    @PublicApi
    public void removeOrderInfo(final String sdkOrderId) {
        LogHelper.d(TAG,"removeOrderInfo sdkOrderId=" + sdkOrderId);
        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                ResupplyPlugin.this.removeOrderInfoSync(sdkOrderId);
            }
        });
    }

    @PublicApi
    private void removeOrderInfoSync(String sdkOrderId) {
        LogHelper.d(TAG,"removeOrderInfoSync sdkOrderId=" + sdkOrderId);
        // An empty key returns before any removal, so a purchase with no payload keeps its order
        // entries.
        if (StringUtils.isEmpty(sdkOrderId)) {
            return;
        }
        // The argument is used as the orderInfos key, which is the same key putOrderInfoInMemory
        // takes from getTransId.
        orderInfos.remove(sdkOrderId);
        store.deleteOrderInfo(sdkOrderId);
    }

    @PublicApi
    private void removeStorePurchaseDataSync(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG,"removeStorePurchaseDataSync storePurchaseData=" + storePurchaseData);
        // Removal from memory uses the origin MD5, while removal from the store uses order id and
        // purchase token.
        purchaseDataMap.remove(storePurchaseData.getOriginMD5());
        store.deletePurchaseData(storePurchaseData.getOrderId(), storePurchaseData.getPurchaseToken());
    }

    /**
     * 更新订单的角色信息
     */
    @PublicApi
    private void updateOrderRoleInfoSync(OrderInfo info) {
        LogHelper.d(TAG,"updateOrderRoleInfoSync orderInfo=" + info);
        if (!isValidOrderInfo(info)) {
            return;
        }
        putOrderInfoInMemory(info);
        store.updateOrderRoleInfo(info);
    }

    @PublicApi
    public void updateOrderStatusOrInsert(final OrderInfo info) {
        LogHelper.d(TAG,"updateOrderStatusOrInsert orderInfo=" + info);
        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                if (info == null) {
                    return;
                }
                // The check goes straight to the store, so an order held only in memory that has
                // not been persisted yet still counts as missing here.
                OrderInfo cacheOrder = store.queryOrderInfo(info.getTransId());
                if (cacheOrder == null) {
                    // This posts another worker job. When memory already has the transId, nothing
                    // is saved.
                    ResupplyPlugin.this.saveOrderInfoIfNeed(info);
                } else {
                    // Product details are copied only when the stored order has no valid details
                    // and the incoming one does, so existing valid details are never replaced.
                    if (!ResupplyPlugin.this.hasValidProductDetails(cacheOrder) && ResupplyPlugin.this.hasValidProductDetails(info)) {
                        store.updateProductDetails(info.getTransId(), info.getProductId(), info.getProductDetails().getPriceMicros(), info.getProductDetails().getCurrencyCode());
                    }
                    ResupplyPlugin.this.updateOrderStatusSync(info.getTransId(), info.getStatus());
                }
            }
        });
    }

    @PublicApi
    private void addDeliverTask(StorePurchaseData storePurchaseData, OrderTaskFactory factory) {
        LogHelper.d(TAG,"addDeliverTask storePurchaseData=" + storePurchaseData + " factory=" + factory);
        BaseResupplyTask task = createDeliverTask(storePurchaseData, factory);
        if (task == null) {
            return;
        }

        if (taskQueue.contains(task)) {
            LogHelper.w(TAG,"DeliverTask already in queue!!!" + storePurchaseData.getDeveloperPayload());
            return;
        }

        LogHelper.i(TAG,"DeliverTask:" + StringUtils.toLogString(task));
        taskQueue.offer(task);
    }

    @PublicApi
    public void addTask(final StorePurchaseData data) {
        LogHelper.d(TAG,"addTask storePurchaseData=" + data);
        if (data == null) {
            return;
        }

        Runnable addTask = new Runnable() {
            @Override
            public void run() {
                // A purchase already cached by origin MD5 ends the job here. No rescan and no
                // dispatch happen for it.
                if (purchaseDataMap.containsKey(data.getOriginMD5())) {
                    return;
                }
                saveStorePurchaseDataSync(data);
                // This rebuilds tasks for every cached purchase, not only the new one, and the
                // queue's contains check stops tasks already in the queue from being added twice.
                addAllDeliverTasks((OrderTaskFactory) null);
                // The dispatch runs on the worker thread that handled the add, not on the resupply
                // thread that postDispatchTask uses.
                dispatchTask();
            }
        };
        TaskExecutor.getInstance().runOnWorkerThread(addTask);
    }

    /**
     * 批量添加兜单任务
     */
    public void addTaskBatch(List<StorePurchaseData> dataList) {
        addTaskBatch(dataList, true);
    }

    public void addTaskBatch(List<StorePurchaseData> dataList, boolean isDispatchTask) {
        addTaskBatch(dataList, isDispatchTask, null);
    }

    @PublicApi
    public void addTaskBatch(final List<StorePurchaseData> dataList, final boolean isDispatchTask, final OrderTaskFactory factory) {
        LogHelper.d(TAG,"addTaskBatch storePurchaseDataList=" + dataList + " dispatch=" + (isDispatchTask ? 1 : 0) + " factory=" + factory);
        if (dataList == null || dataList.isEmpty()) {
            return;
        }

        Runnable addTaskBatch = new Runnable() {
            @Override
            public void run() {
                // Walks the list from last to first and saves only purchases whose origin MD5 is
                // not cached yet.
                for (int i = dataList.size() - 1; i >= 0; i--) {
                    StorePurchaseData data = dataList.get(i);
                    if (!purchaseDataMap.containsKey(data.getOriginMD5())) {
                        saveStorePurchaseDataSync(data);
                    }
                }
                // The given factory applies to every task built in this scan, including tasks for
                // purchases that were cached before this call.
                addAllDeliverTasks(factory);
                if (isDispatchTask) {
                    dispatchTask();
                }
            }
        };
        TaskExecutor.getInstance().runOnWorkerThread(addTaskBatch);
    }

    public void resupplyUndeliveredOrdersAsync() {
        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                resupplyUndeliveredOrders();
            }
        });
    }

    /**
     * 对外更新当前DB中缓存SDKOrderId
     */
    @PublicApi
    public void updateSDKOrderIdAsync(final String transId, final String SDKOrderId) {
        LogHelper.d(TAG,"updateSDKOrderIdAsync transId=" + transId + " orderId=" + SDKOrderId);
        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // Changes the store only. A cached OrderInfo for this transId keeps its old
                // values.
                store.updateSdkOrderId(transId, SDKOrderId);
            }
        });
    }

    /**
     * 对外更新当前DB中缓存productDetails信息
     */
    @PublicApi
    public void updateProductDetailsAsync(final String transId, final String productId, final String localMoney, final String localCurrency) {
        LogHelper.d(TAG,"updateProductDetailsAsync transId=" + transId + " productId=" + productId + " localMoney="
                + localMoney + " localCurrency=" + localCurrency);
        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                store.updateProductDetails(transId, productId, localMoney, localCurrency);
            }
        });
    }

    /**
     * 通过transId获取OrderInfo，优先取内存缓存
     */
    @PublicApi
    public OrderInfo getOrderInfoByTransId(String transId) {
        LogHelper.d(TAG,"getOrderInfoByTransId transId=" + transId);
        if (StringUtils.isEmpty(transId)) {
            return null;
        }

        // Memory is checked first. A hit in the store is returned without being added to
        // orderInfos.
        if (orderInfos.get(transId) != null) {
            return orderInfos.get(transId);
        }

        return store.queryOrderInfo(transId);
    }

    /**
     * 更新当前订单状态
     */
    @PublicApi
    public void updateOrderStatus(final String transId, final int status) {
        LogHelper.d(TAG,"updateOrderStatus transId=" + transId + " status=" + status);
        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                updateOrderStatusSync(transId, status);
            }
        });
    }

    @PublicApi
    private void updateOrderStatusSync(String transId, int status) {
        LogHelper.d(TAG,"updateOrderStatusSync transId=" + transId + " status=" + status);
        // Accepts only statuses -1 through 2. For example, the -100 marker from resupplySuccess
        // for a missing order is rejected here, so nothing is written.
        if (StringUtils.isEmpty(transId) || (status < -1 || status > 2)) {
            return;
        }
        // The cached object is changed in place before the store update, so readers in memory see
        // the new status first.
        if (orderInfos.get(transId) != null) {
            orderInfos.get(transId).setStatus(status);
        }

        store.updateOrderStatus(transId, status);
    }

    @PublicApi
    public boolean setDeveloperPayload(StorePurchaseData data) {
        LogHelper.d(TAG,"setDeveloperPayload storePurchaseData=" + data);
        // True only for a non-null record whose payload is empty and for which a stored order was
        // found by product and time. That order's transId is written into the record only when it
        // also passes isValidOrderInfo.
        return data != null && !StringUtils.isNotEmpty(data.getDeveloperPayload()) && fixMissingDevPayload(data) != null;
    }

    /**
     * 进入游戏服后需要主动调用此接口
     */
    @PublicApi
    public void handleEnterServer(final Activity activity) {
        LogHelper.d(TAG,"handleEnterServer activity=" + activity);

        // With nothing queued, no dispatch is posted, so tasks added later have to be dispatched
        // by their own add path.
        if (isTaskQueueEmpty())
            return;

        postDispatchTask();
    }

    // 在兜单线程中分发队列内的任务
    private void postDispatchTask() {
        // Runs dispatchTask on the separate resupply thread instead of the worker thread used by
        // the add methods.
        TaskExecutor.getInstance().runOnResupplyThread(new Runnable() {
            @Override
            public void run() {
                dispatchTask();
            }
        });
    }

    @PublicApi
    private void dispatchTask() {
        LogHelper.d(TAG,"dispatchTask");
        LogHelper.e(TAG,"dispatchTask remain size:" + taskQueue.size());

        // Takes the head of the queue. When the task is already running, it has been removed by
        // this poll and is not put back.
        BaseResupplyTask task = taskQueue.pollFirst();
        if (task == null) {
            return;
        }
        if (runningTasks.contains(task)) {
            LogHelper.e(TAG,"DeliverTask is running!!!");
            LogHelper.e(TAG,"deliverTask:" + StringUtils.toLogString(task));
            return;
        }
        // reDeliverTask calls dispatchTask again when it finishes, so one dispatch keeps draining
        // the queue until it is empty or a running task is hit.
        reDeliverTask(task);
    }

    /**
     * 弹出补单确认框，确认后发起补单兜底
     *
     * @param activity 当前页面
     * @param data 要补单兜底的支付信息
     * @param contactServiceAction 回调结果给游戏
     */
    @PublicApi
    public void showResupplyDialog(final Activity activity, final StorePurchaseData data, final ContactServiceAction<JSONObject> contactServiceAction) {
        LogHelper.d(TAG,"showResupplyDialog activity=" + activity + " storePurchaseData=" + data + " contactServiceAction=" + contactServiceAction);
        if (data == null) {
            // A null purchase ends as a cancel, and no dialog is shown.
            if (contactServiceAction != null) {
                contactServiceAction.onResupplyCancel();
            }
            return;
        }
        DialogUtils.showConfirmDialog(activity, new DialogListener() {
            @Override
            public void onConfirm() {
                // Only confirming starts the resupply. Cancel and dialog errors go straight back
                // to the caller's action.
                addResupplyTask(activity, data, contactServiceAction);
            }

            @Override
            public void onCancel() {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyCancel();
                }
            }

            @Override
            public void onError(Exception exception) {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyFailure(exception.getMessage(), null);
                }
            }
        });
    }


    /**
     * 更新角色信息用于后续的补单兜底上报
     *
     */
    public void updateOrderRoleInfo(final OrderInfo transModel, final RoleData roleInfo, String uid, String loginAccount) {
        // Role data is filled in only when the order has no role id or no server id. Orders that
        // have both are left as they are.
        if (transModel == null) {
            return;
        }
        if (roleInfo == null || roleInfo.isEmpty()) {
            return;
        }
        if (StringUtils.isEmpty(uid) || StringUtils.isEmpty(loginAccount))
            return;
        if (StringUtils.isEmpty(transModel.getRoleId()) || StringUtils.isEmpty(transModel.getServerId())) {
            // These fields are set on the caller's thread. The store write happens later on the
            // worker thread.
            transModel.setRoleId(roleInfo.getRoleId());
            transModel.setRoleName(roleInfo.getRoleName());
            transModel.setServerId(roleInfo.getServerId());
            transModel.setServerName(roleInfo.getServerName());

            transModel.setUserId(uid);
            transModel.setLoginAccount(loginAccount);

            TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    updateOrderRoleInfoSync(transModel);
                }
            });
        }
    }

    /**
     * Reads only the in-memory order cache, so purchases whose order is not loaded in memory are
     * not included.
     */
    public List<OrderInfo> resupplyUndeliveredOrders() {
        List<OrderInfo> orderList = new ArrayList<>();
        List<StorePurchaseData> dataList = new ArrayList<>();

        if (purchaseDataMap.isEmpty()) {
            return orderList;
        }

        for (Map.Entry<String, StorePurchaseData> entry : purchaseDataMap.entrySet()) {
            StorePurchaseData data = entry.getValue();
            String key = data.getDeveloperPayload();

            OrderInfo orderInfo = orderInfos.get(key);
            // Status below 1 covers 0 and -1, so both pending and failed orders are queued again.
            if (orderInfo != null && orderInfo.getStatus() < 1) {
                dataList.add(data);
                orderList.add(orderInfo);
            }
        }

        if (!dataList.isEmpty()) {
            // Tasks are added and dispatched later on the worker thread. The returned list is
            // built before any of them runs.
            addTaskBatch(dataList);
        }
        return orderList;
    }

    private PurchaseHandler findPurchaseHandler(String purchaseMode) {
        return PurchaseModeRegistry.getHandler(purchaseMode);
    }

    private boolean isKnownTransId(String devPayload) {
        return ProductIdProvider.contains(devPayload);
    }

    /**
     * Mode falls back to "1" when there is no order. An order whose mode is empty becomes "2" only
     * if ProductIdProvider knows the purchase's payload; otherwise the empty mode is returned.
     */
    private String getPurchaseMode(OrderInfo orderInfo, StorePurchaseData purchaseData) {
        String purchaseMode;
        if (orderInfo != null) {
            purchaseMode = orderInfo.getPurchaseMode();
        } else {
            purchaseMode = "1";
        }
        return StringUtils.isEmpty(purchaseMode) && isKnownTransId(purchaseData.getDeveloperPayload()) ? "2" : purchaseMode;
    }

    @PublicApi
    private OrderInfo fixMissingDevPayload(StorePurchaseData data) {
        LogHelper.d(TAG,"fixMissingDevPayload storePurchaseData=" + data);
        OrderInfo orderInfo = null;
        if(StringUtils.isEmpty(data.getDeveloperPayload())) {
            String productId = data.getProductId();

            // The lookup prefers timestamp and uses purchaseTime only when timestamp is empty, the
            // same order isExpired uses.
            String purchaseTime = data.getTimestamp();
            if(StringUtils.isEmpty(purchaseTime)) {
                purchaseTime = data.getPurchaseTime();
            }
            orderInfo = store.queryOrderInfoByProduct(productId, purchaseTime);
            if(isValidOrderInfo(orderInfo)) {
                data.setDeveloperPayload(orderInfo.getTransId());
                putOrderInfoInMemory(orderInfo);
                // Also updates the cached object when it is a different instance from data.
                if (purchaseDataMap.containsValue(data)) {
                    purchaseDataMap.get(data.getOriginMD5()).setDeveloperPayload(orderInfo.getTransId());
                }
            }
        }
        return orderInfo;
    }

    private boolean isValidOrderInfo(OrderInfo info) {
        if (info != null && info.isValid()) {
            return true;
        }
        return false;
    }

    private boolean hasValidProductDetails(OrderInfo info) {
        // Expects a non-null order, since it calls getProductDetails without a null check.
        return (info.getProductDetails() != null && info.getProductDetails().isValid());
    }

    /**
     * 支付数据是否已超过15天
     */
    private boolean isExpired(StorePurchaseData data) {
        if (data == null) {
            return false;
        }
        long currentTimeMillis = System.currentTimeMillis();
        String timestamp = data.getTimestamp();
        // Example: a purchaseTime 16 days before now gives a difference above 1296000000 ms, so
        // the record counts as expired.
        String purchaseTime = StringUtils.isEmpty(timestamp) ? data.getPurchaseTime() : timestamp;
        try {
            if (currentTimeMillis - Long.parseLong(purchaseTime) >= EXPIRY_MS) {
                return true;
            }
        } catch (Exception exception) {
            // 时间无法解析时视为未过期
        }
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 兜单核心执行流程
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 加载缓存的orderInfoData
     */
    private void loadOrderInfoCache() {
        if (store != null) {
            List<OrderInfo> orderList = store.queryOrderInfos(LOAD_LIMIT);
            if (orderList == null || orderList.size() == 0) {
                return;
            }
            for (OrderInfo orderInfo : orderList) {
                // Orders are put directly without calling putOrderInfoInMemory, so no validation
                // or eviction runs during loading.
                orderInfos.put(orderInfo.getTransId(), orderInfo);
            }
        }
    }

    /**
     * 加载缓存的App内未兜底数据
     */
    private void loadPurchaseDataCache() {
        if (store != null) {
            List<StorePurchaseData> dataList = store.queryPurchaseDatas();
            if (dataList == null || dataList.isEmpty()) {
                return;
            }
            for (StorePurchaseData data : dataList) {
                // A later record with the same origin MD5 replaces an earlier one in the map.
                purchaseDataMap.put(data.getOriginMD5(), data);
            }
        }
    }

    /**
     * 内存中缓存的orderInfoData达到上限时淘汰状态为-1的数据
     */
    private void evictOrderInfoCache() {
        // Copies the values first so the sort works on a snapshot while other threads keep writing
        // the map.
        List<OrderInfo> infoList = new ArrayList<>();
        infoList.addAll(orderInfos.values());
        Collections.sort(infoList);
        // Walks the sorted list from its last element backward, so entries at the end of
        // OrderInfo's natural order are removed first. Entries with any other status are skipped
        // and not counted.
        for (int i = infoList.size() - 1, count = 0; i >= 0; i--) { // 从小到大排序
            if (count == EVICT_BATCH_SIZE)
                break;

            OrderInfo info = infoList.get(i);
            if (info.getStatus() == -1) {
                orderInfos.remove(info.getTransId());
                count++;
            }
        }
    }

    /**
     * 发起所有兜单逻辑
     * @param factory 任务工厂
     */
    private void addAllDeliverTasks(OrderTaskFactory factory) {
        // Delivered and consumed records are removed first, so they do not get tasks in the loop
        // below.
        clearDeliveredData();

        if (purchaseDataMap.isEmpty()) {
            return;
        }
        // Iterating a ConcurrentHashMap allows removals during the loop, which createDeliverTask
        // can cause through removeOrderAndDataSync.
        for (Map.Entry<String, StorePurchaseData> entry : purchaseDataMap.entrySet()) {
            StorePurchaseData data = entry.getValue();
            addDeliverTask(data, factory);
        }
    }

    /**
     * 创建单个兜单任务
     */
    private BaseResupplyTask createDeliverTask(StorePurchaseData data, OrderTaskFactory factory) {
        String devPayload = data.getDeveloperPayload();
        String orderId = data.getOrderId();
        String purchaseToken = data.getPurchaseToken();

        OrderInfo orderInfo;
        // With no payload, the order is looked up by product and purchase time, which can also
        // fill in the payload. devPayload is then read again for the purchase-row update below.
        if (StringUtils.isNotEmpty(devPayload)) {
            orderInfo = getOrderInfoByTransId(devPayload);
        } else {
            orderInfo = fixMissingDevPayload(data);
            devPayload = data.getDeveloperPayload();
        }

        // Checks the record's own payload, so a payload just filled in by fixMissingDevPayload
        // also gets an order built or repaired here.
        if (StringUtils.isNotEmpty(data.getDeveloperPayload())) {
            if (orderInfo == null) {
                // 数据丢失时使用支付数据补回
                orderInfo = new OrderInfo();
                orderInfo.setTransId(data.getDeveloperPayload());
                orderInfo.setTimestamp(data.getTimestamp());
                orderInfo.setPlatform(data.getPlatform());
                saveOrderInfoIfNeed(orderInfo);
            } else if (!orderInfo.isValid()) {
                orderInfo.setTransId(data.getDeveloperPayload());
                orderInfo.setTimestamp(data.getTimestamp());
                orderInfo.setPlatform(data.getPlatform());
                updateOrderInfoSync(orderInfo);
            }
        }

        // Status 1 or 2 means no task is built. Records that are also consumed with deliver type
        // "0" are deleted as well.
        if (orderInfo != null && orderInfo.getStatus() >= 1) {
            LogHelper.w(TAG,"order already deliver!!!orderInfo:" + StringUtils.toLogString(orderInfo));
            // 大于等于1就是补单以及成功，不执行后续操作
            if (data.isConsumed() && "0".equals(orderInfo.getDeliverType())) {
                LogHelper.d(TAG,"clear invalid info!!!");
                removeOrderAndDataSync(data);
            }
            return null;
        }
        // Expiry is only logged here; the task is still built.
        if (isExpired(data)) {
            LogHelper.i(TAG,"pending order is expired!!");
        }
        // The purchase row is looked up by order id when present, otherwise by purchase token. A
        // missing row is inserted, and an existing row gets the current payload.
        if ((StringUtils.isNotEmpty(orderId) ? store.queryPurchaseDataByOrderId(orderId)
                : store.queryPurchaseDataByToken(purchaseToken)) == null) {
            store.insertPurchaseData(data);
        } else if (StringUtils.isNotEmpty(devPayload)) {
            updateDeveloperPayload(data, devPayload);
        }

        ResupplyInfo info = new ResupplyInfo(orderInfo, data);

        BaseResupplyTask task = null;
        if (factory != null) {
            task = factory.create(data.getOrderId(), info);
        }
        // Covers both a null factory and a factory that returns null.
        if (task == null) {
            task = DEFAULT_FACTORY.create(data.getOrderId(), info);
        }
        return task;
    }

    /**
     * 删除已兜底的数据（包括缓存的storePurchaseData和orderInfo）
     */
    private void clearDeliveredData() {
        if (purchaseDataMap.isEmpty())
            return;
        for (Map.Entry<String, StorePurchaseData> entry : purchaseDataMap.entrySet()) {
            StorePurchaseData data = entry.getValue();
            String key = data.getDeveloperPayload();
            OrderInfo orderInfo = getOrderInfoByTransId(key);
            // An order missing from both memory and store, or one with status below 1, is kept.
            if (orderInfo != null && orderInfo.getStatus() >= 1) {
                if (data.isConsumed() && "0".equals(orderInfo.getDeliverType())) {
                    removeOrderAndDataSync(data);
                }
            }
        }
    }

    /**
     * 初始化时删除超出上限的状态为-1的订单
     */
    private void trimOldOrders() {
        // Example: 27 rows with status -1 give 27 - 20 = 7 as the count passed to deleteOrders,
        // along with -1 and "0".
        int count = (int) store.countOrders(-1);
        if (count > MEMORY_CACHE_SIZE) {
            store.deleteOrders(-1, "0", count - MEMORY_CACHE_SIZE);
        }
    }

    /**
     * 兜单完成后更新本地数据库以及内存中维护的数据
     * @param serverResult 兜单请求结果,成功还是失败
     * @param resupplyInfo 兜单的订单以及参数信息
     */
    @PublicApi
    private void resupplySuccess(ResupplyResult serverResult, ResupplyInfo resupplyInfo) {
        LogHelper.d(TAG,"resupplySuccess serverResult=" + serverResult + " resupplyInfo=" + resupplyInfo);
        if (resupplyInfo == null || resupplyInfo.getPurchaseData() == null) {
            return;
        }
        // -100 marks a missing order. It lets the removal check below pass and is rejected by the
        // status range check if it reaches updateOrderStatusSync.
        int orderStatus = -100;
        if (resupplyInfo.getOrderInfo() == null) {
            orderStatus = -100;
        } else {
            orderStatus = resupplyInfo.getOrderInfo().getStatus();
        }
        String delTyoe = "0";
        if (resupplyInfo.getOrderInfo() == null) {
            delTyoe = "0";
        } else {
            delTyoe = resupplyInfo.getOrderInfo().getDeliverType();
        }
        StorePurchaseData storePurchaseData = resupplyInfo.getPurchaseData();
        // Removal needs a record that is not pending and is consumed, plus an order that is
        // delivered or missing with deliver type "0". A missing order counts as deliver type "0".
        if (!storePurchaseData.isPendingOrder() && storePurchaseData.isConsumed()
                && (orderStatus >= 1 || orderStatus == -100) && "0".equals(delTyoe)) {
            // 发起补单的数据是消耗过的订单的补单，补单成功需要移除数据
            removeOrderAndDataSync(storePurchaseData);
        } else {
            // Persists the status that updateOrderStatusByResult has already set on the cached
            // order object.
            updateOrderStatusSync(resupplyInfo.getPurchaseData().getDeveloperPayload(), orderStatus);
        }
    }

    private void updateOrderStatusByResult(ResupplyResult serverResult, OrderInfo orderInfo) {
        if (orderInfo != null) {
            // Changes only the in-memory object. Code 10001 gives status 0, 1 gives 1, 20060 gives
            // 2, and any other code gives -1.
            int status = serverResult.getCode();
            switch (status) {
                case 10001:
                    orderInfo.setStatus(0);
                    break;
                case 1:
                    orderInfo.setStatus(1);
                    break;
                case 20060:
                    orderInfo.setStatus(2);
                    break;
                default:
                    orderInfo.setStatus(-1);
                    break;
            }
        }
    }

    /**
     * 执行兜单任务
     */
    @PublicApi
    private void reDeliverTask(final BaseResupplyTask task) {
        LogHelper.d(TAG,"reDeliver task=" + task);

        // Being in runningTasks during execute makes dispatchTask drop an equal task instead of
        // running it twice at once.
        runningTasks.add(task);

        PurchaseHandler purchaseHandler = findPurchaseHandler(getPurchaseMode(task.getResupplyInfo().getOrderInfo(), task.getResupplyInfo().getPurchaseData()));
        // Runs on the calling thread, and the queue does not advance until this returns.
        final ResupplyResult serverResult = task.execute(purchaseHandler);

        runningTasks.remove(task);
        // 根据结果更新订单状态
        updateOrderStatusByResult(serverResult, task.getResupplyInfo().getOrderInfo());
        if (serverResult.isSuccess()) {
            resupplySuccess(serverResult, task.getResupplyInfo());
        } else if (task.isRetryable() && task.getAttemptCount() < MAX_RETRY_COUNT) { // 补单失败，重新存入列表
            // The retried task goes to the tail, so other queued tasks run before it again.
            taskQueue.offerLast(task);
        } else if (task.getResupplyInfo().getOrderInfo() != null) {
            // 不重试，更新失败状态
            int status = task.getResupplyInfo().getOrderInfo().getStatus();
            String tranid = task.getResupplyInfo().getPurchaseData().getDeveloperPayload();
            updateOrderStatusSync(tranid, status);
        }

        // When the task is retried, the callback still receives this failure right away.
        if (task.getResupplyCallback() != null) {
            final ResupplyCallback callback = task.getResupplyCallback();
            Runnable callbackRun = new Runnable() {
                @Override
                public void run() {
                    if (serverResult.isSuccess()) {
                        callback.onResupplySuccess(serverResult.getData(), task.getResupplyInfo());
                    } else {
                        callback.onResupplyFailure(serverResult.getMessage(), task.getResupplyInfo());
                    }
                }
            };
            // Posted to the main thread so UI callbacks such as the reminder dialog can run there.
            TaskExecutor.getInstance().runOnMainThread(callbackRun);
        }

        dispatchTask();
    }

    /**
     * 发起补单兜底
     * @param activity  用于主线程回调 主要回调和ui相关的操作
     * @param data 要补单兜底的支付信息
     * @param contactCallback 回调结果给游戏
     */
    @PublicApi
    private void addResupplyTask(final Activity activity, final StorePurchaseData data, final ContactServiceAction<JSONObject> contactCallback) {
        LogHelper.d(TAG,"addResupplyTask activity=" + activity + " storePurchaseData=" + data + " contactServiceAction=" + contactCallback);
        // The weak reference lets the Activity be collected while the task waits in the queue. The
        // callback then cancels instead of showing a dialog.
        final WeakReference<Activity> weakReference = new WeakReference<>(activity);
        Runnable addTaskBatch = new Runnable() {
            @Override
            public void run() {
                // A ResupplyUiTask is used instead of the default task. Null means the order is
                // already delivered, and then no callback fires.
                BaseResupplyTask task = createDeliverTask(data, new OrderTaskFactory() {
                    @Override
                    public BaseResupplyTask create(String tag, ResupplyInfo info) {
                        return new ResupplyUiTask(tag, info);
                    }
                });
                if (task == null) {
                    return;
                }

                if (taskQueue.contains(task)) {
                    LogHelper.w(TAG,"DeliverTask already in queue!!!" + data.getDeveloperPayload());
                    return;
                }
                task.setResupplyCallback(new ResupplyCallbackWrapper(weakReference, contactCallback));
                // Put at the head so this confirmed request runs before background tasks, and
                // dispatched at once on the worker thread.
                taskQueue.offerFirst(task);
                dispatchTask();
            }
        };
        TaskExecutor.getInstance().runOnWorkerThread(addTaskBatch);
    }

    /**
     * Adapts task results to the caller's action. A failure shows the contact-service dialog only
     * while the Activity is still alive, and otherwise reports a cancel.
     */
    private class ResupplyCallbackWrapper implements ResupplyCallback<JSONObject> {

        private ContactServiceAction<JSONObject> contactCallback;
        private WeakReference<Activity> activityWeakReference;

        public ResupplyCallbackWrapper(WeakReference<Activity> activityWeakReference, ContactServiceAction<JSONObject> contactCallback) {
            this.contactCallback = contactCallback;
            this.activityWeakReference = activityWeakReference;
        }

        @Override
        public void onResupplyCancel() {
            if (contactCallback != null) {
                contactCallback.onResupplyCancel();
            }
        }

        @Override
        public void onResupplyFailure(String error, ResupplyInfo resupplyInfo) {
            // get() is called twice, so the Activity could be collected between the check and the
            // use.
            if (activityWeakReference.get() != null) {
                showRemindDialog(activityWeakReference.get(), error, resupplyInfo, contactCallback);
            } else {
                onResupplyCancel();
            }
        }

        @Override
        public void onResupplySuccess(JSONObject result, ResupplyInfo resupplyInfo) {
            if (contactCallback != null) {
                contactCallback.onResupplySuccess(result, resupplyInfo);
            }
        }
    }

    @PublicApi
    private void showRemindDialog(Activity activity, String error, ResupplyInfo resupplyInfo, final ContactServiceAction<JSONObject> contactCallback) {
        LogHelper.d(TAG,"showRemindDialog activity=" + activity + " originalError=" + error + " resupplyInfo=" + resupplyInfo + " contactServiceAction=" + contactCallback);
        final String originalError = error;
        final ResupplyInfo orderData = resupplyInfo;
        // Confirm asks the caller to contact service, and cancel reports a cancel. A dialog error
        // reports the original resupply error, not the dialog's own exception.
        DialogUtils.showContactServiceDialog(activity, new DialogListener() {
            @Override
            public void onConfirm() {
                if (contactCallback != null) {
                    contactCallback.onContactService();
                }
            }

            @Override
            public void onCancel() {
                if (contactCallback != null) {
                    contactCallback.onResupplyCancel();
                }
            }

            @Override
            public void onError(Exception exception) {
                if (contactCallback != null) {
                    contactCallback.onResupplyFailure(originalError, orderData);
                }
            }
        });
    }
}
