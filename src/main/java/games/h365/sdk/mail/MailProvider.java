/*
 * Builds a localized user-ID line and passes it with the support address to MailActivity.sendMail.
 */
package games.h365.sdk.mail;

import android.app.Activity;
import android.util.Log;

import games.h365.sdk.activity.MailActivity;

public class MailProvider {
    public void mailToCS(Activity activity, String CSEmail, String h365UserId, String systemLanguage){

        // Languages other than the three checked keep this Traditional Chinese label.
        String UserID = "我的H365會員ID";

        if (systemLanguage.equals("zh-CN")){
            UserID = "我的H365会员ID";
        } else if(systemLanguage.equals("zh-TW")){
            UserID = "我的H365會員ID";
        } else if(systemLanguage.equals("en-US")){
            UserID = "My H365's User ID";
        }

        String strUser = String.format("%s : %s", UserID, h365UserId);

        Log.i("Mail", systemLanguage);

        // A null or empty user ID sends an empty line instead of a label with a blank value.
        MailActivity.sendMail(activity, CSEmail, h365UserId == null || h365UserId.isEmpty() ? "" : strUser);
    }
}
