package games.h365.sdk.util;

import android.content.Context;

public class DeepLinkHelper {
    /**
     * The app's own deep link for host: its package name is the scheme, e.g.
     * "com.brimetix.game://openWebPage". The manifest routes each host to its activity.
     */
    public static String getDeepLinkURL(Context context, String host) {
        return context.getPackageName() + "://" + host;
    }
}
