package com.netease.androidcrashhandler;

import android.os.Build;
import android.util.Log;

/**
 * Stand-in for the crash report service's uploader. There is no report server: each post is
 * logged with what it would send.
 */
public class MyNetworkUtils {
    private static final String TAG = "MyNetworkUtils";
    private final MyPostEntity mDefault = new MyPostEntity();

    public MyPostEntity getDefaultPostEntity() {
        return mDefault;
    }

    public void postUserInfo(String server, String uid, String username, String project) {
        MyPostEntity entity = new MyPostEntity(mDefault);
        entity.setParam("project", project);
        postUserInfo(entity, server, uid, username);
    }

    public void postUserInfo(String server, String uid, String username) {
        postUserInfo(new MyPostEntity(mDefault), server, uid, username);
    }

    private void postUserInfo(MyPostEntity entity, String server, String uid, String username) {
        entity.setParam("server_name", server);
        entity.setParam("uid", uid);
        entity.setParam("username", username);
        post(entity);
    }

    public void postErrorWithDeviceInfo(MyPostEntity entity) {
        entity.setParam("device", Build.MANUFACTURER + " " + Build.MODEL);
        entity.setParam("os_ver", Build.VERSION.RELEASE);
        post(entity);
    }

    public void post(MyPostEntity entity) {
        Log.i(TAG, "post " + entity);
    }
}
