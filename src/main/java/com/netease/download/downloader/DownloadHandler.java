/*
 * Holds one download request, or a list of them, together with a Context and an int status, and
 * passes itself to DownloadProxy to start or stop. startSyn checks the network before it hands
 * off. With no connection it reports a finish event for the first entry to the global download
 * listener and returns false. On a mobile connection, a wifi-only first entry returns false with
 * no event. Otherwise the handler is passed to DownloadProxy.startSynDownload and startSyn returns
 * true.
 */
package com.netease.download.downloader;

import android.content.Context;

import com.netease.download.listener.DownloadListenerCore;
import com.netease.download.network.NetworkStatus;
import com.netease.download.util.LogUtil;
import com.netease.ntunisdk.base.ReplacebyPatch;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 下载组的管理工具类
 */
public class DownloadHandler {

    private static final String TAG = "DownloadHandler";

    /**
     * Starts at 0, and is changed only through setStatus. Inside this class it is read only by
     * getStatus and toString.
     */
    private int mStatus;
    private DownloadParams mParams;
    private Context mContext;
    private List<DownloadParams> mParamsList;

    /**
     * The one-file constructor also makes that file the list, which startSyn and the proxy read.
     */
    DownloadHandler(Context context, DownloadParams params){
        this.setParams(params);
        this.setParamsList(Collections.singletonList(params));
        this.setContext(context);
    }

    /**
     * mParams is never set on this path, so getParams returns null for a handler built from a
     * list.
     */
    DownloadHandler(Context context, List<DownloadParams> paramsList){
        this.setParamsList(paramsList);
        this.setContext(context);
    }

    int getStatus() {
        return mStatus;
    }

    void setStatus(int status) {
        this.mStatus = status;
    }

    Context getContext() {
        return mContext;
    }

    void setContext(Context context) {
        this.mContext = context;
    }

    DownloadParams getParams() {
        return mParams;
    }

    void setParams(DownloadParams params) {
        this.mParams = params;
    }

    /**
     * The list from the one-file constructor is a Collections.singletonList, so it cannot be
     * changed in size.
     */
    void setParamsList(List<DownloadParams> paramsList) {
        this.mParamsList = paramsList;
    }

    List<DownloadParams> getParamsList() {
        return this.mParamsList;
    }

    /**
     * A true result only means the handler was passed to DownloadProxy, not that the download ran
     * or finished.
     */
    public boolean startSyn(Context context) {
        if(!NetworkStatus.isConnected(context)) {
            sendFinish();
            LogUtil.i(TAG, "no network connected");
            return false;
        }

        // Only the first entry's wifi-only flag is checked.
        if(NetworkStatus.isConnectedMobile(context) && getParamsList().size() > 0 && getParamsList().get(0).isWifiOnly()) {
            LogUtil.i(TAG, "this is a wifi only task");
            return false;
        }

        // Replaces the constructor's context, so the proxy works with the context passed here.
        setContext(context);
        LogUtil.i(TAG, "handler to start");
        DownloadProxy.startSynDownload(this);
        return true;
    }

    public boolean stop() {
        LogUtil.i(TAG, "handler to stop");
        DownloadProxy.stopTaskDownload(this);
        return true;
    }

    @Override
    public String toString() {
        return "DownloadHandler{" +
                "mStatus=" + mStatus +
                ", mParams=" + mParams +
                ", mContext=" + mContext +
                '}';
    }
    
    private void supportPatch(){
		LogUtil.v("patch", ReplacebyPatch.class.toString());
    }
    
    /**
     * Nothing happens for a null or empty list. Otherwise, only the first entry's size, suffix,
     * path and md5 are reported, together with code 13. When no listener is registered, the event
     * is only logged.
     */
    private void sendFinish() {
        if(mParamsList != null && mParamsList.size() > 0) {
            DownloadParams params = mParamsList.get(0);
            JSONObject data = new JSONObject();
            try {
                data.put("size", params.getSize());
                data.put("filename", params.getUrlSuffix());
                data.put("code", 13);
                data.put("filepath", params.getFilePath());
                data.put("md5", params.getMd5());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogUtil.i(TAG, "onFinish data=" + data);
            if(DownloadListenerCore.getInstances().getDownloadListener() != null) {
                DownloadListenerCore.getInstances().getDownloadListener().onFinish(data);
            }
        }
    }
}
