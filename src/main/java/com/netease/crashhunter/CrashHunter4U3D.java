/*
 * Static entry points that a Unity game calls to set up and feed the singleton
 * AndroidCrashHandler. start registers the activity, and may also register a callback. The setter
 * methods write project, version and user fields through the handler and its network utils. The
 * post methods send a user record, a script dump or a free-text message. Every post method returns
 * the fixed string "ok" whatever the network call does, so callers get no result from it.
 */
package com.netease.crashhunter;

import android.app.Activity;
import android.util.Log;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.MyCrashCallBack;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.androidcrashhandler.MyPostEntity;

public class CrashHunter4U3D {

	public static void start(Activity activity) {

		AndroidCrashHandler.getInstance().startCrashHandle(activity, true);
	}

	/**
	 * A null callback skips setCallBack, so any callback already set on the singleton stays in
	 * place. In both branches the handler is then started the same way as the one-argument start.
	 */
	public static void start(Activity activity, MyCrashCallBack crashCallBack) {
		AndroidCrashHandler androidCrashHandler = AndroidCrashHandler.getInstance();
		if (crashCallBack != null) {
			androidCrashHandler.setCallBack(crashCallBack);
		}
		androidCrashHandler.startCrashHandle(activity, true);
	}

	/**
	 * The params are set on the entity that getDefaultPostEntity returns. The post methods below
	 * build their entities from that default, so setting these first puts project and appkey on
	 * those posts.
	 */
	public static void setProjectInfo(String project, String appkey) {
		MyNetworkUtils networkUtils = AndroidCrashHandler.getInstance().getNetworkUtils();
		MyPostEntity postEntity = networkUtils.getDefaultPostEntity();
		postEntity.setParam("project", project);
		postEntity.setParam("appkey", appkey);
	}

	public static void setVersion(String buildVer, String resVer) {
		AndroidCrashHandler androidCrashHandler = AndroidCrashHandler.getInstance();
		androidCrashHandler.setEngineVersion(buildVer);
		androidCrashHandler.setResVersion(resVer);
	}

	public static void setUserInfo(String server, String uid, String username) {
		MyNetworkUtils networkUtils = AndroidCrashHandler.getInstance().getNetworkUtils();
		MyPostEntity postEntity = networkUtils.getDefaultPostEntity();
		postEntity.setParam("server_name", server);
		postEntity.setParam("uid", uid);
		postEntity.setParam("username", username);
	}

	public static String postUserInfo(String server, String uid, String username,String project) {
		MyNetworkUtils networkUtils = AndroidCrashHandler.getInstance().getNetworkUtils();
		networkUtils.postUserInfo(server, uid, username,project);
		
		Log.v("CHU3D", "postUserInfo");
		return "ok";
	}

	public static String postUserInfo(String server, String uid, String username) {
		MyNetworkUtils networkUtils = AndroidCrashHandler.getInstance().getNetworkUtils();
		networkUtils.postUserInfo(server, uid, username);
		
		Log.v("CHU3D", "postUserInfo");
		return "ok";
	}

	/**
	 * The entity is built from the default entity and then given its own identify, error type and
	 * file. The file is attached as "<identify>.u3d" with type text/plain and is sent through
	 * postErrorWithDeviceInfo.
	 */
	public static String postScriptDump(String identify, String dumpPath) {
		MyNetworkUtils networkUtils = AndroidCrashHandler.getInstance().getNetworkUtils();
		MyPostEntity postEntity = new MyPostEntity(networkUtils.getDefaultPostEntity());
		postEntity.setParam("identify", identify);
		postEntity.setParam("error_type", "U3D_ERROR");
		postEntity.setFile(dumpPath, identify + ".u3d", "text/plain");
		networkUtils.postErrorWithDeviceInfo(postEntity);
		return "ok";
	}

	/**
	 * This follows the same steps as postScriptDump, but with error_type OTHER and a ".other"
	 * name. The message text goes where postScriptDump passes a file path, and it is sent with
	 * plain post rather than postErrorWithDeviceInfo.
	 */
	public static String postMessage(String identify, String message) {
		MyNetworkUtils networkUtils = AndroidCrashHandler.getInstance().getNetworkUtils();
		MyPostEntity postEntity = new MyPostEntity(networkUtils.getDefaultPostEntity());
		postEntity.setParam("identify", identify);
		postEntity.setParam("error_type", "OTHER");
		postEntity.setFile(message, identify + ".other", "text/plain");
		networkUtils.post(postEntity);
		return "ok";
	}

}
