/*
 * Keeps reporting records in a local store and uploads them in batches once a network is
 * available. init acts only in leisure mode. On a background thread it loads the pending count,
 * tries an upload, deletes consumed rows and registers a listener that retries on each reconnect.
 * saveBizDataSync adds rows and bumps the shared pendingCount, which gates every upload attempt. A
 * successful upload marks its batch consumed and subtracts the batch size from pendingCount.
 */
package com.lanrato.riversdk.datastore2;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.lanrato.riversdk.annotation.PublicApi;
import com.lanrato.riversdk.callback.ResultCallback2;
import com.lanrato.riversdk.data.DataCleaner;
import com.lanrato.riversdk.codec.Base64Codec;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkStateManager;
import com.lanrato.riversdk.logincache.LoginCacheManager;
import com.lanrato.riversdk.util.ByteCompressor;
import com.lanrato.riversdk.utils.NetworkUtils;
import com.lanrato.riversdk.util.ThreadManager;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Singleton with double-checked locking on the volatile instance. store and requestUtils stay null
 * until init passes the leisure-mode check, and until then saves and uploads return without doing
 * anything.
 */
public class BizDataReporter {
    private static final String TAG = "DatastorePlugin";
    private static volatile BizDataReporter instance;
    /**
     * Cached number of rows awaiting upload. It is set from the store at init, incremented by each
     * save before the insert runs, and reduced after a successful upload. An upload is attempted
     * only while it is above zero.
     */
    private AtomicLong pendingCount = new AtomicLong(0);
    private RequestUtils requestUtils;
    private BizDataStore store;

    private BizDataReporter() {
    }

    public static BizDataReporter getInstance() {
        if (instance == null) {
            synchronized (BizDataReporter.class) {
                if (instance == null) {
                    instance = new BizDataReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 检测是否存在未上报的埋点数据
     */
    @WorkerThread
    private boolean hasUnconsumedEntries() {
        if (null != store) {
            // Status 0 is what this class treats as not yet uploaded. The count replaces
            // pendingCount only when positive, so an empty store leaves the counter unchanged.
            long entriesCount = store.countByStatus(0);
            if (entriesCount > 0) {
                pendingCount.set(entriesCount);
                LogHelper.i(TAG, "exist UnConsume Entries size:" + pendingCount.get());
                return true;
            }
        }

        return false;
    }

    @PublicApi
    private void reportBizEntries(final Context context) {
        LogHelper.d(TAG, "reportBizEntries context=" + context);
        if (this.store == null) {
            return;
        }

        if (this.requestUtils == null) {
            return;
        }

        // Returns null for an empty result as well, so an empty batch is never sent. The map keys
        // are the row ids that updateConsumeStatus later hands to markConsumed.
        final Map<String, String> bizDataEntries = loadBizEntries();
        if (bizDataEntries == null) {
            return;
        }
        String reportData = null;

        // Encoding runs through ThreadManager while the caller blocks for at most 3000 ms. If
        // compression takes longer, this attempt is abandoned and the rows stay pending for a
        // later check.
        Future<String> future = ThreadManager.getInstance().submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return encodeData(bizDataEntries);
            }
        }, null);

        try {
            // A timeout, a cancellation or any exception from encodeData leaves reportData null,
            // which ends the method below without sending anything.
            reportData = future.get(3000, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | CancellationException ex) {
            LogHelper.exception(TAG, ex);
        } catch (Exception ex) {
            LogHelper.exception(TAG, ex);
        }

        if (reportData == null) {
            return;
        }

        requestUtils.reportOfflineDatum(context, reportData, new ResultCallback2<String>() {
            @Override
            public void onSuccess(int state, String responseJson) {
                // 更新数据库记录
                LogHelper.i(TAG, "reportOfflineDatum onSuccess,then update datastore");
                // Only the keys of this batch are marked. Rows saved while the request was in
                // flight keep status 0 and stay counted.
                updateConsumeStatusAsync(bizDataEntries);
            }

            // Neither failure path touches the store or pendingCount, so the same rows are sent
            // again on the next check.
            @Override
            public void onError(int state, String errorMsg) {
                LogHelper.i(TAG, "reportOfflineDatum onError errorMsg:" + errorMsg);
            }

            @Override
            public void onFailure(int state, String errorMsg) {
            }
        });

    }

    /**
     * @param context
     * @param requestUtils
     */
    @PublicApi
    public void init(final Context context, final RequestUtils requestUtils) {
        LogHelper.d(TAG, "init context=" + context + " requestUtils=" + requestUtils);
        if (!LoginCacheManager.isLeisureModeEnabled()) {
            return;
        }
        // 初始化存储
        this.store = new BizDataStore(context);
        this.requestUtils = requestUtils;
        // Order matters here: pendingCount must be loaded first, because checkNetReportEntries
        // skips the upload while the counter is zero. The deletion of consumed rows is queued as a
        // separate task.
        ThreadManager.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                // 检测是否存在未上报的埋点数据
                hasUnconsumedEntries();
                checkNetReportEntries(context);
                // 清理埋点数据
                deleteConsumedEntries();
                // 网络状态监听器
                NetworkStateManager.getInstance().addListener(new NetworkListener());
            }
        });
    }

    /**
     * Each init call adds one listener. Each reconnect retries the upload and runs DataCleaner. A
     * disconnect needs no handling because checkNetReportEntries tests connectivity itself.
     */
    private class NetworkListener implements NetworkStateManager.OnNetworkChangeListener {

        @Override
        public void onConnected() {
            LogHelper.d(TAG, "DatastoreNetworkListener onConnected");
            Context context = RiverSDKApplicationProxy.getContext();
            checkNetReportEntries(context);
            // 调用清理数据
            cleanupOldData(context);
        }

        @Override
        public void onDisconnected() {
        }
    }


    /**
     * Only the counter update and entry building happen on the calling thread. The insert is
     * queued in the background, so the row may not be in the store yet when this returns.
     */
    public void saveBizDataSync(String type, RequestEntity bizData) {
        // 判断是否初始化成功或是否有保存数据
        if (this.store == null || bizData == null) {
            return;
        }
        LogHelper.d(TAG, "saveBizDataSync type:" + type + " uniqueId:" + bizData.getValue("timeStamp"));
        // 更新统计数据
        pendingCount.incrementAndGet();
        // 包装数据
        final DataEntry dataEntry = buildEntry(type, bizData);
        ThreadManager.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                saveEntry(dataEntry);
            }
        });

    }

    /**
     * 保存数据
     */
    @WorkerThread
    private void saveEntry(DataEntry dataEntry) {
        if (this.store != null) {
            this.store.insert(dataEntry);
        }
    }

    /**
     * Puts type into the caller's bizData before serializing it, so the stored data string
     * includes the type. The unique id is the entity's timeStamp value; for example, timeStamp
     * 1700 becomes the map key that is later marked consumed.
     */
    private DataEntry buildEntry(String type, RequestEntity bizData) {
        bizData.put("type", type);
        String data = bizData.toString();
        DataEntry entry = new DataEntry();
        entry.setType(type);
        entry.setUniqueId(bizData.getValue("timeStamp"));
        entry.setUid(bizData.getValue("uid"));
        entry.setGameServerId(bizData.getValue("gameServerId"));
        entry.setRoleId(bizData.getValue("roleId"));


        entry.setData(data);
        entry.setType(type);

        return entry;
    }

    /**
     * 检测上报离线数据
     */
    @PublicApi
    public void checkNetReportEntries(final Context context) {
        LogHelper.d(TAG, "checkNetReportEntries context=" + context);
        boolean isNetAvailable = NetworkUtils.isNetworkAvailable(context);
        // An upload needs both a network and a positive counter. Checking the counter avoids
        // querying the store on reconnects when nothing is pending.
        if (isNetAvailable && pendingCount.get() > 0) {
            LogHelper.i(TAG, "checkNetReportEntries has offline Datum need report");
            reportBizEntries(context);
        }
    }

    /**
     * 根据上报成功的数据 key 更新状态
     *
     * @param consumedDatum 上报成功的数据
     */
    private void updateConsumeStatus(Map<String, String> consumedDatum) {
        if (this.store == null) {
            return;
        }
        if (consumedDatum == null) return;
        // 更新统计数据
        if (consumedDatum.size() > 0) {
            LogHelper.d(TAG, "updateBizEntriesConsumeStatusSync consumedDatum size:" + consumedDatum.size());
            for (Map.Entry<String, String> entry : consumedDatum.entrySet()) {
                String uniqueId = entry.getKey();
                this.store.markConsumed(uniqueId);
            }
            // For example, 5 pending rows and an uploaded batch of 3 leave 2.
            pendingCount.addAndGet(-consumedDatum.size());
        }
    }

    /**
     * 数据编码
     *
     * @param entries
     */
    private String encodeData(Map<String, String> entries) {
        //拼接数据
        StringBuilder builder = new StringBuilder();
        // Only the map values are sent, each followed by the system line separator. Rows x and y
        // become x, separator, y, separator, and that text is then compressed and Base64-encoded.
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            String value = entry.getValue();
            builder.append(value).append(System.getProperty("line.separator"));
        }
        LogHelper.w(TAG, "encodeBizDatum reportData before compress size:" + builder.length());
        //压缩
        byte[] compressedData = ByteCompressor.compress(builder.toString());
        //编码
        return Base64Codec.encode(compressedData);
    }

    private Map<String, String> loadBizEntries() {
        Map<String, String> tempMap = this.store.queryUnconsumedEntries();
        if (tempMap == null || tempMap.size() == 0) {
            LogHelper.d(TAG, "reportBizEntries-bizDataEntries empty, break func");
            return null;
        } else {
            return tempMap;
        }
    }

    /**
     * 执行数据清理
     */
    private void deleteConsumedEntries() {
        if (this.store != null) {
            // 执行已上报数据清理
            ThreadManager.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    LogHelper.i(TAG, "execute delConsumedBizEntriesSync");
                    // Status 1 marks rows that have already been uploaded. Deleting them keeps the
                    // store from growing.
                    store.deleteByStatus(1);
                }
            });
        }
    }

    private void updateConsumeStatusAsync(final Map<String, String> bizDataEntries) {
        ThreadManager.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                updateConsumeStatus(bizDataEntries);
            }
        });
    }

    /**
     * 数据清理
     */
    private void cleanupOldData(Context context) {
        DataCleaner.clean(context);
    }


}
