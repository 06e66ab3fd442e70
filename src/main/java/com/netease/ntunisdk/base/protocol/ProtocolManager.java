/*
 * Drives the user-agreement prompt for one activity. The constructor stores the COMPACT_LAN
 * setting in the shared ProtocolGlobalManager.sLanguage and warns with a toast when the default
 * agreement asset is missing. showProtocol decides on a background thread whether a prompt is
 * needed, then passes the text and labels to a ProtocolDialog on the UI thread. It either reports
 * code 3 to SdkBase.protocolFinish itself, when nothing is to be shown, or leaves the result to
 * the dialog's buttons. The host forwards resume and configuration changes so the dialog window
 * can be resized, and killProcess ends the app's processes after a rejection.
 */
package com.netease.ntunisdk.base.protocol;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.protocol.data.GlobalInfo;
import com.netease.ntunisdk.base.protocol.data.ProtocolGlobalManager;
import com.netease.ntunisdk.base.protocol.data.ProtocolProvider;
import com.netease.ntunisdk.base.protocol.view.ProtocolDialog;
import com.netease.ntunisdk.base.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class ProtocolManager {
	private final static String TAG = "UniSDK-protocol-manager";
	/**
	 * Created eagerly by the constructor and rebuilt by showProtocol if null; the same instance is
	 * reused across calls, which lets isShowing stop a prompt from being shown twice.
	 */
	private ProtocolDialog mDialog;
	private Activity mActivity;

	
	public ProtocolManager(Activity a) {
		mActivity = a;
		mDialog = new ProtocolDialog(mActivity);
		init();
	}
	
	private void init() {
		String language = SdkMgr.getInst().getPropStr("COMPACT_LAN");
		UniSdkUtils.i(TAG, "language = " + language);
		ProtocolGlobalManager.sLanguage = language;
		
		// 检查默认协议文本是否已拷贝到assets
		String defaultProtocolFileName = ProtocolGlobalManager.getDefaultProtocolTextFileName();
		// The asset name depends on the sLanguage value just stored, so a blank language checks
		// the fixed fallback name rather than a per-language HTML file. Only a toast is raised;
		// construction goes on either way.
		if (!FileUtil.isAssetsFileExist(mActivity, defaultProtocolFileName)) {
			String msg = String.format("没有拷贝默认协议文本(%s)到assets", defaultProtocolFileName);
			Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	public void handleOnResume() {
		UniSdkUtils.i(TAG, "handleOnResume");
		// ProtocolDialog.resume only re-applies the window size, and does nothing before the
		// dialog has been shown once.
		if (mDialog != null) {
			mDialog.resume();
		}
	}
	
	public void handleOnConfigurationChanged(Configuration newConfig) {
		UniSdkUtils.i(TAG, "handleOnConfigurationChanged");
		// Rotation changes which side of the display is longer, so the dialog size is recomputed
		// from the new display size.
		if (mDialog != null) {
			mDialog.resume();
		}
	}	
	
	/**
	 * @param uid
	 *            用户id
	 * @param force
	 *            force = true 版本变更,强制弹出协议框 用户必须同意
	 */
	public void showProtocol(final String uid, final boolean force) {
		UniSdkUtils.i(TAG, "showProtocol >> uid = " + uid);
		
		// The checks and the text loading run off the UI thread; both outcomes post back with
		// runOnUiThread, because views and dialogs must be touched on the UI thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// Re-read on every call, so a COMPACT_LAN change made after construction still
				// affects file names and labels.
				String language = SdkMgr.getInst().getPropStr("COMPACT_LAN");
				UniSdkUtils.i(TAG, "language = " + language);
				ProtocolGlobalManager.sLanguage = language;

				// A forced call skips the version and per-uid checks and always reaches the
				// dialog.
				boolean needShowCompactView = force;
				if (!force) { // 版本强制变更不需要判断同意状态
					// 聚合协议版本查询
					ProtocolProvider.checkLatestProtocol(mActivity);
					needShowCompactView = ProtocolProvider.checkNeedShowProtocolByUid(mActivity, uid);
				}

				if (!needShowCompactView) { // 直接结束
					UniSdkUtils.i(TAG, "no need showCompactView ");
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((SdkBase) SdkMgr.getInst()).protocolFinish(3);
						}
					});
					return;
				}

				// 获取协议文本
				final String text = ProtocolProvider.getProtocolText(mActivity);
				UniSdkUtils.i(TAG, "ProtocolText = " + text);

				// 初始化 globalInfo
				final GlobalInfo globalInfo = ProtocolGlobalManager.initGlobalInfo(mActivity);
				if (globalInfo != null) {
					UniSdkUtils.i(TAG, globalInfo.toString());
				}

				// 弹出对话框
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mDialog == null) {
							mDialog = new ProtocolDialog(mActivity);
						}
						mDialog.setUid(uid);
						mDialog.setProtocolGlobalInfo(globalInfo);
						// Keeps a second call from replacing the layout of a dialog the user still
						// sees.
						if (!mDialog.isShowing()) {
							mDialog.show(text, force);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Kills the app's side processes and then itself. It finds the current process name by pid,
	 * then kills each running process whose name contains that name but differs from it. For
	 * example, with main name "app", "app:push" is killed and "app" is killed last. If no name is
	 * found, only the current process is killed.
	 */
	public static void killProcess(Context context) {  
        int pid = android.os.Process.myPid();  
        String processName = "";  
        ActivityManager manager = (ActivityManager)context.getSystemService (Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : processes)  
        {  
            if (pid == process.pid) {    
            	processName = process.processName;
            	break;
            }  
        }
        
        UniSdkUtils.i(TAG,"mainProcessName = " +processName);
        if (TextUtils.isEmpty(processName)) {
        	android.os.Process.killProcess(pid);
            return ;
		}
        
        List<Integer> pids = new ArrayList<Integer>();
        for (ActivityManager.RunningAppProcessInfo process : processes)  
        {  
        	UniSdkUtils.i(TAG,process.processName);
        	
        	if (process.processName.contains(processName) && !process.processName.equals(processName)) {  
        		UniSdkUtils.i(TAG,"add " + process.pid);
        		pids.add(process.pid);
        	}
        }

        for (Integer integer : pids) {
        	UniSdkUtils.i(TAG,"id = " + integer);
        	android.os.Process.killProcess(integer);
		}
        
        // The own pid goes last, because killing it earlier would stop the loop above.
        android.os.Process.killProcess(pid); 
    }  
}
