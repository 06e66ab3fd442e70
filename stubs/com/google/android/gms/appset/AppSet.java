package com.google.android.gms.appset;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Google Play services' app set id client: a random id made once per install and kept
 * in the app's preferences, returned at once rather than through a Task.
 */
public class AppSet {

    public static class Client {
        private final Context context;

        Client(Context context) {
            this.context = context;
        }

        public String getAppSetId() {
            android.content.SharedPreferences sp = context.getSharedPreferences("gms_stub", Context.MODE_PRIVATE);
            String id = sp.getString("appsetid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                sp.edit().putString("appsetid", id).commit();
            }
            return id;
        }
    }

    public static Client getClient(Context context) {
        return new Client(context.getApplicationContext());
    }
}
