/*
 * Gives Unity Android services through the current Unity activity: asset checks, copying assets
 * out to files, storage and battery queries, package info, install and URL intents, and dialogs.
 * Assets are copied in one of two ways. CopyAssets walks a folder and writes everything in one
 * call. BeginCopyDataFiles instead fills mCopyFiles with asset paths, after which each
 * CopyAFile(dstPath) call copies the next entry and advances mCurrCopy. The activity is cached in
 * mActivity, set by Init or by lazy checks in several methods, and Mess and MessDoubleButton
 * refresh it on each call. Dialogs are built on the UI thread, and their button clicks go back to
 * Unity as messages.
 */
package com.brimetix.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AndroidTools {
	String[] errorInfoStrings = { "", "SD卡无法访问!", "创建文件夹失败!", "创建游戏数据失败!",
			"手机SD卡空间不足!" };
	String errorString;
	StringBuffer strBuffer = new StringBuffer(100);
	/**
	 * Asset paths queued by GetDataFiles, relative to the asset root; mCurrCopy is the index of
	 * the next entry CopyAFile(String) will copy.
	 */
	List<String> mCopyFiles = new ArrayList<String>(128);
	List<String> mCopyFolders = new ArrayList<String>(128);
	int mCurrCopy = 0;
	/**
	 * Set and cleared only inside runnables posted to the UI thread, so show and cancel act on it
	 * in the order they were posted.
	 */
	ProgressDialog mProgressDialog = null;

	private Activity mActivity;

	/**
	 * Must return true before FileExist, DataExist, CopyAFile(String), FileExistEx or InstallApk
	 * run, because those use mActivity without fetching it first.
	 */
	public boolean Init() {
		mActivity = UnityPlayer.currentActivity;
		if (mActivity == null) {
			Log.d("Unity", "mActivity == null");
			return false;
		}
		return true;
	}

	/**
	 * Free bytes are block size times available blocks, both held as long before multiplying; e.g.
	 * 4096-byte blocks with 1,000,000 free give 4,096,000,000, which is past the int range.
	 */
	private long GetSDFreeSize(String sdpath) {
		android.os.StatFs statFs = new android.os.StatFs(sdpath);
		long blkSize = statFs.getBlockSize();
		long blkNums = statFs.getAvailableBlocks();
		return blkSize * blkNums;
	}

	/**
	 * Lists the asset folder that holds path (the root for a bare name) and looks there for path's
	 * last name. An IOException or a null listing gives false.
	 */
	public boolean FileExist(String path) {
		try {
			int slash = path.lastIndexOf('/');
			String strings[] = mActivity.getResources().getAssets().list(slash < 0 ? "" : path.substring(0, slash));
			if (strings == null) {
				return false;
			}
			int i = 0;
			for (; i < strings.length; i++) {
				if (strings[i] != null) {
					if (strings[i].equals(path.substring(slash + 1))) {
						return true;
					}
				}
			}
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * True only when listing path yields at least one entry, so a path that lists nothing counts
	 * as absent; a listing error is printed and also gives false.
	 */
	public boolean DataExist(String path) {
		Log.d("Unity", "check data" + path);
		AssetManager am = mActivity.getResources().getAssets();
		String[] pathFiles;
		try {
			pathFiles = am.list(path);
			if (pathFiles.length != 0)
				return true;
			else
				return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Copies the queued asset at mCurrCopy to dstPath plus the same relative path, then advances
	 * the cursor. dstPath needs its own trailing separator, since it is joined by plain
	 * concatenation: "/data/x/" and "a/b.txt" write "/data/x/a/b.txt". Parent folders are not
	 * created here. It always returns 1, and copy errors are only logged by CopyFile.
	 */
	public int CopyAFile(String dstPath) {
		CopyFile(mCopyFiles.get(mCurrCopy), dstPath + mCopyFiles.get(mCurrCopy));
		mCurrCopy++;
		return 1;

	}

	/**
	 * Streams the asset in 1 MiB chunks until read returns 0 or less. Any exception, such as a
	 * missing parent folder for dst, is only logged, so the caller cannot tell that a copy failed.
	 */
	private void CopyFile(String src, String dst) {
		try (FileOutputStream fos = new FileOutputStream(dst);
				InputStream inFile = mActivity.getResources().getAssets().open(src)) {
			byte[] buffer = new byte[1048576];
			while (true) {
				int nLen = inFile.read(buffer);
				if (nLen <= 0)
					break;
				fos.write(buffer, 0, nLen);
			}
		} catch (Exception e) {
			Log.d("Unity", e.toString());
		}
		return;
	}

	/**
	 * Releases the queued paths once copying is done and resets the cursor to the start.
	 */
	public void EndCopyDataFile() {
		mCopyFiles = null;
		mCopyFolders = null;
		mCurrCopy = 0;
	}

	/**
	 * Recursively copies asset folder assetDir into dir, creating dir first; an empty assetDir
	 * means the asset root. Names without a dot are treated as folders and recursed into, so a
	 * dotless file is not copied as a file. Existing files are deleted and rewritten, and an error
	 * on one file shows an alert while the loop goes on to the next.
	 */
	public void CopyAssets(String assetDir, String dir) {
		if (mActivity == null) {
			mActivity = UnityPlayer.currentActivity;
		}
		String[] files;
		try {
			files = mActivity.getResources().getAssets().list(assetDir);
		} catch (IOException e1) {
			Mess("错误", "目录不存在", "确定", null);
			return;
		}
		File mWorkingPath = new File(dir);
		if (!mWorkingPath.exists()) {
			mWorkingPath.mkdirs();
		}

		for (int i = 0; i < files.length; i++) {
			try {
				String fileName = files[i];
				// we make sure file name not contains '.' to be a folder.
				if (!fileName.contains(".")) {
					// At the root the child asset path is the bare name, and dir must already end
					// in a separator: assetDir "" with dir "/x/" and folder "data" recurses with
					// ("data", "/x/data/").
					if (assetDir.length() == 0) {
						CopyAssets(fileName, dir + fileName + "/");
					} else {
						// Nested levels add another separator to a dir that already ends in one,
						// giving paths such as "/x/data//sub/", which java.io.File collapses.
						CopyAssets(assetDir + "/" + fileName, dir + "/"
								+ fileName + "/");
					}

					continue;
				}
				File outFile = new File(mWorkingPath, fileName);

				if (outFile.exists()) {
					outFile.delete();
				}
				InputStream in;
				if (assetDir.length() != 0)
					in = mActivity.getResources().getAssets()
							.open(assetDir + "/" + fileName);
				else
					in = mActivity.getResources().getAssets().open(fileName);
				// Naming the stream that is already open inside try-with-resources closes both
				// streams even when a write throws.
				try (in; OutputStream out = new FileOutputStream(outFile)) {
					// Transfer bytes from in to out
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				}
			} catch (FileNotFoundException fnfe1) {
				Mess("错误", fnfe1.toString(), "确定", null);
				fnfe1.printStackTrace();
			} catch (IOException ioe) {
				Mess("错误", ioe.toString(), "确定", null);
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * Asks the system to open the file as an APK package through a file URI, started in a new
	 * task.
	 */
	public void InstallApk(String fileName) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");
		mActivity.startActivity(intent);
	}

	/**
	 * 获取安装包在sd卡上剩余空间
	 * 
	 * @return 剩余空间（字节）
	 */
	public long GetInstallAssetsSDCardSize() {
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// SD卡不可访问
			return 0;
		} else {
			// 获取SD卡根目录
			File sdcardDir = Environment.getExternalStorageDirectory();
			// 返回SD卡剩余空间
			return GetSDFreeSize(sdcardDir.getPath());
		}
	}

	/**
	 * Returns "" when external storage is not mounted, so callers must test for the empty string
	 * before building paths on it.
	 */
	public String GetSDCardPath() {
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// SD卡不可访问
			return "";
		} else {
			// 获取SD卡根目录
			File sdcardDir = Environment.getExternalStorageDirectory();
			// 返回SD卡路径
			return sdcardDir.getPath();
		}
	}

	/**
	 * The dialog is built later on the UI thread. CancleProgressDialog runs there too, after it.
	 */
	public void ShowProgressDialog(final String title, final String msg) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mProgressDialog = new ProgressDialog(
							UnityPlayer.currentActivity);
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressDialog.setTitle(title);
					mProgressDialog.setMessage(msg);
					mProgressDialog.setIndeterminate(false);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.show();
				}
			});
		}
	}

	/**
	 * Posted the same way as the show call, so a cancel that comes right after ShowProgressDialog
	 * still finds the dialog. With no dialog showing it does nothing.
	 */
	public void CancleProgressDialog() {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.cancel();
						mProgressDialog = null;
					}
				}
			});
		}
	}

	/**
	 * Same view intent as InstallApk, but without FLAG_ACTIVITY_NEW_TASK, and it fetches the
	 * activity when none is cached.
	 */
	public void InstallApp(String apppath) {
		if (mActivity == null) {
			mActivity = UnityPlayer.currentActivity;
		}
		Intent it = new Intent(); // Activity转跳对象
		it.setAction(Intent.ACTION_VIEW); // 动作为显示
		it.setDataAndType(Uri.fromFile(new File(apppath)),
				"application/vnd.android.package-archive"); // 数据及对应数据类型
		mActivity.startActivity(it);

	}

	/**
	 * Shows a one-button alert on the UI thread. cancelDelegate is "object:method" or
	 * "object:method:arg", and a click turns it into UnitySendMessage(object, method, arg or "").
	 * For example "Game:OnOk:1" calls OnOk on object Game with "1". Fields past the third are
	 * dropped, a string without a colon sends nothing, and a touch outside the dialog does not
	 * dismiss it.
	 */
	public void Mess(final String title, final String msg,
			final String positiveButton, final String cancelDelegate) {

		// Refreshed on each call so the dialog attaches to the activity Unity is showing now.
		mActivity = UnityPlayer.currentActivity;
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder errBuilder = null;
					errBuilder = new AlertDialog.Builder(mActivity);
					DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (null != cancelDelegate) {
								String[] strs = cancelDelegate.split(":");
								if (strs.length == 2) {
									UnityPlayer
											.UnitySendMessage(strs[0], strs[1],
													"");
								} else if (strs.length >= 3) {
									UnityPlayer.UnitySendMessage(strs[0],
											strs[1], strs[2]);
								}
							}
						}
					};
					errBuilder
						    .setTitle(title)
							.setMessage(msg)
							.setPositiveButton(positiveButton, btnListener)
							.setPositiveButton(positiveButton, btnListener);
					
					if (errBuilder != null) {
						android.app.Dialog dlg = errBuilder.show();
						if (dlg != null) {
							dlg.setCanceledOnTouchOutside(false);
						}
					}
				}
			});
		}
	}
	

	/**
	 * Two-button form of Mess: delFun is sent on the positive button and otherFun on the negative
	 * one, each in the same colon format. It returns without showing anything when there is no
	 * current activity.
	 */
	public void MessDoubleButton(final String title, final String msg,
			final String positiveButton, final String negativeButton,
			final String delFun, final String otherFun) 
	{
		mActivity = UnityPlayer.currentActivity;
		if (mActivity == null) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder errBuilder = null;
				DialogInterface.OnClickListener btnDelListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (null != delFun) {
							String[] strs = delFun.split(":");
							if (strs.length == 2) {
								UnityPlayer.UnitySendMessage(strs[0], strs[1],
										"");
							} else if (strs.length >= 3) {
								UnityPlayer
										.UnitySendMessage(strs[0], strs[1],
												strs[2]);
							}
						}
					}
				};
				DialogInterface.OnClickListener btnOtherListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (null != otherFun) {
							String[] strs = otherFun.split(":");
							if (strs.length == 2) {
								UnityPlayer.UnitySendMessage(strs[0], strs[1],
										"");
							} else if (strs.length >= 3) {
								UnityPlayer.UnitySendMessage(strs[0], strs[1],
										strs[2]);
							}
						}
					}
				};
				errBuilder = new AlertDialog.Builder(mActivity)
						.setTitle(title)
						.setMessage(msg)
						.setPositiveButton(positiveButton, btnDelListener)
						.setNegativeButton(negativeButton, btnOtherListener);
				if (errBuilder != null) {
					android.app.Dialog dlg = errBuilder.show();
					if (dlg != null) {
						dlg.setCanceledOnTouchOutside(false);
					}
				}
			}
		});
	}

	/**
	 * Opens url with whatever app handles ACTION_VIEW for it, using UnityPlayer.currentActivity
	 * directly rather than the cached activity.
	 */
	public void OpenUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		UnityPlayer.currentActivity.startActivity(intent);
	}

	public String GetBundleId() {
		if (mActivity == null) {
			mActivity = UnityPlayer.currentActivity;
		}
		return mActivity.getPackageName();
	}

	/**
	 * Returns the versionName of this package, or "" if the lookup throws.
	 */
	public String GetBundleVersion() {
		if (mActivity == null) {
			mActivity = UnityPlayer.currentActivity;
		}
		try {
			return mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Starts a queued copy: it clears the queue and cursor, then fills the queue from path. The
	 * return value is the number of files queued, which is how many times the caller should call
	 * CopyAFile(String).
	 */
	public int BeginCopyDataFiles(String path) {
		mCopyFiles.clear();
		mCurrCopy = 0;
		return GetDataFiles(path);
	}
	
	/**
	 * Adds each file below path to mCopyFiles, depth first, and returns how many it added. A child
	 * counts as a file when FileExistEx can open it; otherwise it is recursed into. An empty
	 * listing queues path itself, so a path that is a file queues that path. E.g. "data" holding
	 * "a.bin" and a folder "sub" with "b.bin" queues "data/a.bin" and "data/sub/b.bin" and returns
	 * 2.
	 */
	public int GetDataFiles(String path) {
		if (mActivity == null) {
			mActivity = UnityPlayer.currentActivity;
		}
		String[] files;
		try {
			files = mActivity.getResources().getAssets().list(path);
		} catch (IOException e1) {
			Log.d("Unity","search error..." + e1.toString());
			Mess("错误", "路径出错", "确定", null);
			return 0;
		}
		int totalFileNums = 0;
		if (files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				String fileName = files[i];
				if (path.length() > 0) {
					if (FileExistEx(path + "/" + fileName)) {
						mCopyFiles.add(path + "/" + fileName);
						totalFileNums++;
					} else {
						totalFileNums += GetDataFiles(path + "/" + fileName);
					}
				} else {
					if (FileExistEx(fileName)) {
						mCopyFiles.add(fileName);
						totalFileNums++;
					} else {
						totalFileNums += GetDataFiles(fileName);
					}
				}
			}
		} else {
			mCopyFiles.add(path);
			totalFileNums++;
		}
		return totalFileNums;
	}

	public String[] GetFolderFiles(String path) {
		if (mActivity == null) {
			mActivity = UnityPlayer.currentActivity;
		}
		try {
			return mActivity.getResources().getAssets().list(path);
		} catch (IOException e1) {
			Mess("错误", "路径出错", "确定", null);
			return null;
		}
	}

	/**
	 * Returns "" for an index at or past the end of the queue.
	 */
	public String GetNeedCopyFileName(int index) {
		if (mCopyFiles.size() <= index)
			return "";
		return mCopyFiles.get(index);
	}
	
	/**
	 * Tells files from folders by trying to open path as a stream; folders and missing paths both
	 * throw IOException and give false.
	 */
	public boolean FileExistEx(String path){
		try{
		InputStream is = mActivity.getResources().getAssets().open(path);
			is.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Copies one asset to a given destination. It deletes any old file and creates missing parent
	 * folders first, and failures are only logged. dst needs a parent part, because getParentFile
	 * returns null for a bare name.
	 */
	public void CopyAFile(String src, String dst) {
		if (mActivity == null) {
			mActivity = UnityPlayer.currentActivity;
		}
		try {
			File outFile = new File(dst);
			if (outFile.exists()) {
				outFile.delete();
			}
			
			File outParentFile = outFile.getParentFile();
			if (!outParentFile.exists()) {
				outParentFile.mkdirs();
			}
			try (InputStream inFile = mActivity.getResources().getAssets().open(src);
					OutputStream out = new FileOutputStream(outFile)) {
				byte[] buf = new byte[1024];
				int len;
				while ((len = inFile.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			}
		} catch (IOException e) {
			Log.d("Unity", e.toString());
		}
		return;
	}

	/**
	 * Charge as the fraction level/scale, read from the sticky ACTION_BATTERY_CHANGED broadcast by
	 * registering a null receiver, so nothing stays registered. E.g. level 45 and scale 100 give
	 * 0.45. It returns -1 when the broadcast is missing, a value is zero or anything throws, so a
	 * real level of 0 also reads as -1.
	 */
	public float GetBatteryLevel() 
	{
		try {
			if (mActivity == null) {
				mActivity = UnityPlayer.currentActivity;
			}
			IntentFilter ifilter = new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED);
			Intent batteryStatus = mActivity.registerReceiver(null, ifilter);
			if(batteryStatus != null) {
				int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL,0);
				int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE,0);
				if(level > 0 && scale > 0) {
					return (float)level/scale;
				}
			}
			return -1.0f;
		} catch (Exception e) {
			Log.d("Unity", e.toString());
			return -1.0f;
		}
	}
}
