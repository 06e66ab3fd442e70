package games.h365.sdk.appbrowser;

import android.os.Bundle;

public interface AppBrowser {
    void launchUrl(String url, String redirectUri);

    /** headers: String values sent with the page request. */
    void launchUrl(String url, Bundle headers, String redirectUri);

    void destroy();
}
