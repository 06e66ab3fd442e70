package games.h365.sdk.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewCustomClient extends WebViewClient {
    private WebViewDeepLinkHelper webViewDeepLinkHelper;
    private String callBackActivity;
    private String browserUrlScheme = "browser:";
    private boolean isOpenBrowserFromUrl = false;

    public WebViewCustomClient(WebViewDeepLinkHelper webViewDeepLinkHelper, boolean isOpenBrowserFromUrl) {
        super();

        this.webViewDeepLinkHelper = webViewDeepLinkHelper;
        this.isOpenBrowserFromUrl = isOpenBrowserFromUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if(this.webViewDeepLinkHelper.isDeepLink(url)){
            this.webViewDeepLinkHelper.handleDeepLink(this.callBackActivity, url);
            return true;
        }
        else if (url.startsWith("file://")   || url.startsWith("javascript:")) {
            // Local files and scripts stay inside this WebView
            return false;
        }
        else if(url.startsWith("http://") || url.startsWith("https://")){
            // Web links are only handed to another app when opening the browser is enabled
            if(!isOpenBrowserFromUrl) {
                return false;
            }
        }else if (url.startsWith(this.browserUrlScheme)) {
            // This is a specific intent url for open external browser, need to remove specific url_scheme
            url = url.replace(this.browserUrlScheme, "");
        }

        // Launch another Activity that opens the link
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        try {
            webView.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app handles this link, so it is dropped
        }

        return true;
    }

    void setCallBackActivity(String strCallBackActivity){
        this.callBackActivity = strCallBackActivity;
    }
}
