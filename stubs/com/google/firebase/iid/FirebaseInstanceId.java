// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: an instance id and push token
// made once per install, kept in the app's SharedPreferences, delivered through a Task.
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

    public Task<InstanceIdResult> getInstanceId() {
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences prefs = mContext.getSharedPreferences("standin_firebase_iid", Context.MODE_PRIVATE);
            String id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
                prefs.edit().putString("id", id)
                        .putString("token", id + ":" + UUID.randomUUID().toString().replace("-", ""))
                        .apply();
            }
            return Task.forResult(new InstanceIdResult(id, prefs.getString("token", null)));
        }
    }
}
