// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: a push token made once per
// install, kept in the app's SharedPreferences, delivered through a Task.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public final class FirebaseInstanceId {

    private final Context mContext;

    private FirebaseInstanceId(Context context) {
        mContext = context;
    }

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        return new FirebaseInstanceId(app.getApplicationContext());
    }

    /**
     * The Task returned is already finished, while the real call completes later, after contacting
     * Firebase.
     */
    public Task<InstanceIdResult> getInstanceId() {
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences prefs = mContext.getSharedPreferences("standin_firebase_iid", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("token", token).apply();
            }
            return Task.forResult(new InstanceIdResult(token));
        }
    }
}
