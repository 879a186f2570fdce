// Stand-in for Firebase instance id (firebase-iid, which needs Google Play services): the token of
// this install is a random UUID kept in SharedPreferences. The messaging stand-in binds it to the app.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final SharedPreferences prefs;

    private FirebaseInstanceId(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
    }

    // Returns true when this install's token is made now.
    public static boolean init(Context context) {
        instance = new FirebaseInstanceId(context);
        if (instance.prefs.contains("token")) {
            return false;
        }
        instance.prefs.edit().putString("token", UUID.randomUUID().toString()).commit();
        return true;
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return prefs.getString("token", null);
    }
}
