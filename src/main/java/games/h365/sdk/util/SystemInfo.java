/*
 * Each fetch call starts a new thread that writes a volatile static field, so a value written
 * there is seen by later getter calls on any thread. A failed fetch is only logged and leaves the
 * earlier value in place. getSSAID instead reads the platform's ANDROID_ID synchronously.
 */
package games.h365.sdk.util;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;

/**
 * Device ids. The advertising id and the app set id are fetched from Google Play services off the
 * UI thread and kept; until a fetch ends, their getters give "".
 */
public class SystemInfo {
    private static final String TAG = "SystemInfo";
    /**
     * volatile so that the UI thread sees what the worker thread wrote, with no lock.
     */
    private static volatile String gaid = "";
    private static volatile String appSetId = "";

    public static String getSSAID(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns at once; the id appears in getGAID only once this thread has finished.
     */
    public static void getAdvertisingIdInfo(final Activity activity) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Play services does not allow this blocking call on the main thread, which is
                    // why it runs on its own thread.
                    gaid = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
                } catch (Exception e) {
                    Log.i(TAG, "advertising id: " + e);
                }
            }
        }.start();
    }

    public static void getAppSetId(final Activity activity) {
        new Thread() {
            @Override
            public void run() {
                try {
                    appSetId = AppSet.getClient(activity).getAppSetId();
                } catch (Exception e) {
                    Log.i(TAG, "app set id: " + e);
                }
            }
        }.start();
    }

    public static String getGAID() {
        return gaid;
    }

    public static String getAppSetId() {
        return appSetId;
    }
}
