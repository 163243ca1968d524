/*
 * Wraps two RequestManager2 calls for static resources: fetching the resource list for the current
 * game and downloading one cached file. Both translate RequestManager2's ResultCallback into
 * ResultCallback2, reporting state 1 on success and 0 on error.
 */
package com.lanrato.riversdk.resource;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.callback.ResultCallback2;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.request.RequestManager2;
import com.lanrato.riversdk.utils.StringUtils;

import java.io.File;

import org.json.JSONObject;

public class ResourceUtils2 {
    private static final String TAG = "f";

    public static void fetchResourceList(final Context context, String url, final ResultCallback2<JSONObject> callback) {
        // The request body carries only game_id, taken from the game config's PRODUCTID value.
        String game_id = SDKInformation.getInstance().getGameConfig().getStringData("PRODUCTID");
        Bundle body = new Bundle();
        body.putString("game_id", game_id);
        RequestEntity params = RequestEntity.obtain(body);
        // fetch resource list data
        RequestManager2.getInstance().request(context, url, params, new ResultCallback<JSONObject>() {

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "getStaticResourceList error :" + msg);
                callback.onError(0, msg);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.i(TAG, "getStaticResourceList callbackSuccess result:" + StringUtils.toLogString(paramObject));
                // A null response calls neither callback method, so a caller waiting on it gets no
                // answer.
                if (null != paramObject) {
                    // response code
                    int result = paramObject.optInt("result");
                    String msg = paramObject.optString("msg");
                    JSONObject data = paramObject.optJSONObject("data");
                    // Only result 1 counts as success, and a missing result reads as 0. data is
                    // passed on as is and is null when the response has no data object, so
                    // {"result":1} yields onSuccess(1, null).
                    if (result == 1) {
                        callback.onSuccess(1, data);
                    } else {
                        // server response code isn't success
                        callback.onError(0, msg);
                    }
                }
            }
        });
    }

    public static void downloadResource(Context context, final CacheEntry entry, final ResultCallback2<File> callback) {
        // The URL, file name and target path all come from the CacheEntry. On success, the File
        // that RequestManager2 reports is forwarded unchanged.
        RequestManager2.getInstance().download(context, entry.getUrl(), entry.getFileName(), entry.getFilePath(), false, new ResultCallback<File>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "downloadResource failed msg=" + msg + ",url=" + entry.getUrl());
                callback.onError(0, msg);
            }

            @Override
            public void callbackSuccess(File paramObject) {
                LogHelper.i(TAG, "downloadResource success url=" + entry.getUrl());
                callback.onSuccess(1, paramObject);
            }
        });

    }
}
