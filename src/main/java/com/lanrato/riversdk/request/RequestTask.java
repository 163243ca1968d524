package com.lanrato.riversdk.request;

import android.content.Context;

import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;

import java.util.Map;

/**
 * One HTTP request: url, method (2 GET, 4 POST), parameters, retries and the callback that gets
 * the parsed JSON reply. Java so that Kotlin callers can use both setUrl(x) and task.url = x.
 */
public class RequestTask {
    public static final int METHOD_GET = 2;
    public static final int METHOD_POST = 4;

    private Context context;
    private String url = "";
    private int requestMethod = METHOD_POST;
    private int domainFunction;
    private RequestEntity requestEntity = RequestEntity.obtain((Map<String, ?>) null);
    private boolean showProgress;
    private int maxRetryTimes;
    private ResultCallback<?> callback;

    public static RequestTask obtain() {
        return new RequestTask();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    /** Which of the SDK's domains the url belongs to (1 gpassport, 3 gabres, ...), as HostManager numbers them. */
    public int getDomainFunction() {
        return domainFunction;
    }

    public void setDomainFunction(int domainFunction) {
        this.domainFunction = domainFunction;
    }

    public RequestEntity getRequestEntity() {
        return requestEntity;
    }

    /** Values are kept as text; the public parameters are added where missing. */
    public void setRequestEntity(Map<String, ?> params) {
        this.requestEntity = RequestEntity.obtain(params);
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public int getMaxRetryTimes() {
        return maxRetryTimes;
    }

    /** Extra attempts after a network failure; 0 sends once. */
    public void setMaxRetryTimes(int maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
    }

    public ResultCallback<?> getCallback() {
        return callback;
    }

    public void setCallback(ResultCallback<?> callback) {
        this.callback = callback;
    }
}
