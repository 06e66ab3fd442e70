package com.netease.push.utils;

import android.content.Intent;

/**
 * Stand-in for the push service's notification message: title, text and the game's extra string.
 * It travels in an intent as extras, marked by EXTRA_FLAG.
 */
public class NotifyMessage {
    public static final String EXTRA_FLAG = "com.netease.push.NOTIFY_MESSAGE";

    private final String title;
    private final String msg;
    private final String ext;

    public NotifyMessage(String title, String msg, String ext) {
        this.title = title;
        this.msg = msg;
        this.ext = ext;
    }

    /** Null for an intent that did not come from a push notification. */
    public static NotifyMessage getFrom(Intent intent) {
        if (intent == null || !intent.getBooleanExtra(EXTRA_FLAG, false)) {
            return null;
        }
        return new NotifyMessage(intent.getStringExtra("title"), intent.getStringExtra("msg"), intent.getStringExtra("ext"));
    }

    public Intent putTo(Intent intent) {
        return intent.putExtra(EXTRA_FLAG, true).putExtra("title", title).putExtra("msg", msg).putExtra("ext", ext);
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getExt() {
        return ext;
    }

    @Override
    public String toString() {
        return "NotifyMessage{title=" + title + ", msg=" + msg + ", ext=" + ext + "}";
    }
}
