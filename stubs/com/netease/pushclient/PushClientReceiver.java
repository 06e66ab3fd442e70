package com.netease.pushclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.NotifyMessage;

/**
 * Stand-in for the push service's receiver base: a new device id or a notify message that reaches
 * it is handed to the subclass. The default handling of a message posts a notification that opens
 * the app's launcher activity with the message in its intent.
 */
public class PushClientReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFY = "com.netease.push.action.NOTIFY";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PushManager.ACTION_NEW_DEVID.equals(intent.getAction())) {
            onGetNewDevId(context, intent.getStringExtra("devid"));
        } else if (ACTION_NOTIFY.equals(intent.getAction())) {
            onReceiveNotifyMessage(context, new NotifyMessage(intent.getStringExtra("title"),
                    intent.getStringExtra("msg"), intent.getStringExtra("ext")));
        }
    }

    public void onGetNewDevId(Context context, String devId) {
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open == null || notifyMessage == null) {
            return;
        }
        notifyMessage.putTo(open).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
        nm.notify(1, new Notification.Builder(context, "push")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(notifyMessage.getTitle())
                .setContentText(notifyMessage.getMsg())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
