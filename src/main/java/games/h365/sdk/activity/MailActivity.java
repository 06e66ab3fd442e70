package games.h365.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class MailActivity {
    /** Opens the mail app on a new mail to email with text as its body. */
    public static void sendMail(Activity activity, String email, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(intent);
    }
}
