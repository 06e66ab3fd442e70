/*
 * Connects a voice SDK to Unity. initRecord stores the name of the Unity object to notify, applies
 * the recording and server settings to the voice manager, and installs one callback. That callback
 * turns each event into a string and sends it to the object's OnCallback method. In each message
 * the event name comes first, the fields are joined by ==, and success is 1 or 0. The target name
 * is one static shared by all messages, so a later initRecord redirects every report.
 */
package com.brimetix.n2slg;

import android.util.Log;

import com.netease.unisdk.ngvoice.NgVoiceCallback;
import com.netease.unisdk.ngvoice.NgVoiceManager;
import com.netease.unisdk.ngvoice.NgVoiceSettings;
import com.netease.unisdk.ngvoice.log.NgLog;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

public class RecorderUtils {

  static String TAG = "Unity";
  /**
   * Replaced by initRecord's callbackName; messages sent before that go to the object named here.
   */
  static String _callback = "RecorderCallbackMessage";
  static final String _join = "==";

  public static void unity3dSendMessage(final String str) {
    Log.i(TAG, "sending msg: " + str);
    UnityPlayer.UnitySendMessage(_callback, "OnCallback", str);
  }

  public static void initRecord(final String callbackName,final int maxDuration,final String url, final String useragent,final String uid,final String host,final String tousers,final String keep_type) {
    _callback = callbackName;
    // 通过反射打开 NgLog 的调试输出
    try {
      // A missing field or denied access is only logged, and setup goes on without debug output.
      Field _f = NgLog.class.getDeclaredField("isDebug");
      _f.setAccessible(true);
      _f.set(null, true);
    } catch (NoSuchFieldException e) {
      Log.i(TAG, e.toString());
    } catch (IllegalAccessException e) {
      Log.i(TAG, e.toString());
    }

    NgVoiceManager vm = NgVoiceManager.getInstance(UnityPlayer.currentActivity);

    NgVoiceSettings vs = new NgVoiceSettings();
    vs.maxDuration  = maxDuration;
    vs.url = url;
    vs.useragent = useragent;
    vs.uid = uid;
    vs.host = host;
    vs.tousers = tousers;
    vs.keep_type = keep_type;

    vm.setVoiceSettings(vs);
    vm.setCallback(new NgVoiceCallback() {
      @Override
      public void onRecordFinish(final boolean success, final String path, final float time, final String from) {
        // 录音完成，path为路径，time为长度
        Log.i(TAG, "[onRecordFinish] " + path + ":" + time + ":" + from);
        // For example, success with time 3.5, path a and from b sends
        // onRecordFinish==3.5==1==a==b. Field order differs from event to event, so the Unity side
        // must split each kind by its own layout.
        unity3dSendMessage(
          "onRecordFinish" + _join + time + _join + (success ? "1" : "0") + _join + path + _join + from   // 返回值也是使用 == 进行分割
          );
      }

      @Override
      public void onUploadFinish(final boolean success, final String path, final String result) {
        Log.i(TAG, "[onUploadFinish] " + success);
        unity3dSendMessage(
          "onUploadFinish" + _join + path + _join + result + _join + (success ? "1" : "0")
          );
      }

      @Override
      public void onTranslateFinish(final String path, final String result) {
        // path为路径
        // result为翻译结果
        Log.i(TAG, "[onTranslateFinish] " + path + _join + result);
        // The SDK gives this event no success flag, so 1 is always sent last.
        unity3dSendMessage(
          "onTranslateFinish" + _join + result + _join + path + _join + "1"
          );
      }

      @Override
      public void onDownloadFinish(final boolean success, final String path, final String url) {
        Log.i(TAG, "[onDownloadFinish] " + success);
        unity3dSendMessage(
          "onDownloadFinish" + _join + url + _join + path + _join + (success ? "1" : "0")
          );
      }

      @Override
      public void onPlaybackFinish(final boolean success) {
        // 录音播放 完成，success为是否成功
        Log.i(TAG, "[onPlaybackFinish] " + success);
        unity3dSendMessage(
          "onPlaybackFinish" + _join + (success ? "1" : "0")
          );
      }

      @Override
      public void onRequestPermissions(final boolean success) {
        Log.i(TAG, "permissions:" + success);
        unity3dSendMessage(
          "onRequestPermissions" + _join + (success ? "1" : "0")
          );
      }
    });
  }

  /**
   * Looks up the manager with the current activity, the same way initRecord does.
   */
  public static NgVoiceManager getVoiceManager(){
    NgVoiceManager vm = NgVoiceManager.getInstance(UnityPlayer.currentActivity);
    return vm;
  }
}
