/*
 * Static helpers that Unity code calls on the Android side: copying text to the clipboard, asking
 * for runtime permissions and reporting the result back to Unity by message, and finding a top
 * inset for screens with a cutout. GetSafeAreaWidth runs four device probes, each of which catches
 * its own errors and returns false. It returns the status bar height in pixels when any probe says
 * yes, and 0 otherwise. Methods that touch the activity read UnityPlayer.currentActivity, so it
 * must be set before they run.
 */
package com.brimetix.game;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.unity3d.player.UnityPlayer;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

public class GameUtils {

    /**
     * The copy is posted to the UI thread, so this returns before the text is on the clipboard;
     * str goes in as a plain-text clip labelled pasteData.
     */
    public static void CopyTextToClipboard(final String str) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            public void run() {
                ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // With no clipboard service the copy is dropped and the caller is not told.
                if (clipboard == null) {
                    return;
                }
                ClipData mClipData = ClipData.newPlainText("pasteData", str);
                // 将ClipData内容放到系统剪贴板里。
                clipboard.setPrimaryClip(mClipData);
            }
        });
    }

    static boolean dialogCanshow = true;

    static AlertDialog.Builder alertDialog;

    /**
     * Permission names are joined with a trailing dash into one string that both callbacks
     * capture, so Unity gets 1== or 0== followed by the names as requested, not as granted. For
     * example, {"A","B"} denied sends 0==A-B- to the PermissionCallback object's
     * OnPermissionResult.
     */
    public static void RequestPermissions(String[] permissions,boolean isreset){
        final StringBuilder sb = new StringBuilder();
        for (String p : permissions){
            sb.append(p);
            sb.append("-");
        }
        AndPermission.with(UnityPlayer.currentActivity)
                .permission(permissions).onGranted(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                UnityPlayer.UnitySendMessage("PermissionCallback","OnPermissionResult","1=="+sb.toString());

            }
        }).onDenied(new Action() {
            @Override
            public void onAction(@NonNull List<String> permissions) {
                UnityPlayer.UnitySendMessage("PermissionCallback","OnPermissionResult","0=="+sb.toString());
            }
        }).rationale(new DefaultRationale()).start();
    }

    /**
     * Returns 0 when no probe reports a cutout, when the status_bar_height dimen is not found, or
     * when an exception is thrown. All four probes run even after one returns true.
     */
    public static int GetSafeAreaWidth(){
        int result = 0;
        try{
            boolean ret = false;
            boolean ret1 = hasNotchInScreenHuaWei();
            boolean ret2 = hasNotchInScreenOPPO();
            boolean ret3 = hasNotchInScreenViVo();
            boolean ret4 = hasNotchInScreenXiaoMi();
            ret = ret1 || ret2 || ret3 || ret4;
            if(ret) {
                int resourceId = UnityPlayer.currentActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if(resourceId > 0){
                    result = UnityPlayer.currentActivity.getResources().getDimensionPixelSize(resourceId);
                }
            }
        }catch (Exception e){
            Log.e("Unity", e.toString());
        }
        return result;
    }
    /**
     * Calls the no-argument hasNotchInScreen by reflection on a class loaded through the
     * activity's class loader. The numbered log prefixes tell a missing class, a missing method
     * and any other failure apart, and the return in finally gives false on each of them.
     */
    public static boolean hasNotchInScreenHuaWei() {
        boolean ret = false;
        try {
            ClassLoader cl = UnityPlayer.currentActivity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("Unity", "HUAWEI1:" + e.toString());
        } catch (NoSuchMethodException e) {
            Log.e("Unity", "HUAWEI2:" + e.toString());
        } catch (Exception e) {
            Log.e("Unity", "HUAWEI3:" + e.toString());
        } finally {
            return ret;
        }
    }

    /**
     * Picks the first declared method named isFeatureSupport, ignoring case, and calls it
     * statically with the integer flag; a missing class or method, or a failed call, leaves false.
     */
    public static boolean hasNotchInScreenViVo() {
        boolean ret = false;
        try {
            ClassLoader cl = UnityPlayer.currentActivity.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method[] declaredMethods = ftFeature.getDeclaredMethods();
            if (declaredMethods != null) {
                for (int i = 0; i < declaredMethods.length; i++) {
                    Method method = declaredMethods[i];
                    String methodName = method.getName();
                    if (methodName.equalsIgnoreCase("isFeatureSupport")) {
                        ret = (boolean) method.invoke(ftFeature, 0x00000020);
                        return ret;
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            Log.e("Unity", "VIVO1:" + e.toString());
        } catch (Exception e) {
            Log.e("Unity", "VIVO3:" + e.toString());
        } finally {
            return ret;
        }
    }

    /**
     * Needs no reflection: the package manager is asked for a named system feature, and any
     * exception leaves false.
     */
    public static boolean hasNotchInScreenOPPO() {
        boolean ret = false;
        try {
            PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
            ret = pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            Log.e("Unity", "OPPO:" + e.toString());
        } finally {
            return ret;
        }
    }

    public static boolean hasNotchInScreenXiaoMi() {
        boolean ret = false;
        try {
            // A null from getSystemProperty throws here and is caught, so the result stays false;
            // only the exact text 1 gives true.
            if( getSystemProperty("ro.miui.notch").equals("1") ){
                ret = true;
            }
        } catch (Exception e) {
            Log.e("Unity", "XIAOMI:" + e.toString());
        } finally {
            return ret;
        }
    }

    /**
     * Runs getprop with the key and returns the first line of its output, or null when the command
     * cannot be started or read, or prints nothing. The reader is closed again in finally so it is
     * also released when reading fails.
     */
    public static String getSystemProperty(String key) {
        String ret;
        BufferedReader bufferedReader = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop " + key);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            ret = bufferedReader.readLine();
            bufferedReader.close();
        } catch (IOException e) {
            ret = null;
        }
        finally {
            if(bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {}
            }
        }
        return ret;
    }




}
