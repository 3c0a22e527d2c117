/*
 * Helps the Unity activity handle Android runtime permissions. It checks and requests a single
 * permission and can tell the user through a toast, a dialog or a full-screen notice layout. It
 * also opens this app's system settings page. The dialog and the notice both lead to
 * sendAppSettings, and the notice can also close the activity.
 */
package com.elmelix.libs.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class FMPermission {
    public static void requestPermission(String permission) {
        // A permission that is already granted skips the request.
        if (hasPermission(permission)) {
            return;
        }
        // Runtime requests exist only from Android 6.0; earlier versions grant at install, so
        // nothing is asked there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Uses request code 0 and needs FMActivity.Instance, which is set in onCreate.
            FMActivity.Instance.requestPermissions(new String[]{permission}, 0);
        }
    }

    public static boolean hasPermission(String permission) {
        // When called from the app's own process, this reports the app's own grant.
        return UnityPlayer.currentActivity.getApplicationContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void makeToast(String message) {
        Toast.makeText(UnityPlayer.currentActivity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    public static void makeDialogBox(String message) {
        // The dialog is built on the activity because a dialog needs an activity window.
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        builder.setTitle("Permission Denied");
        builder.setMessage(message);
        builder.setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FMPermission.sendAppSettings();
            }
        });
        // IGNORE only dismisses the dialog.
        builder.setNegativeButton("IGNORE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public static void makeNotice() {
        // setContentView must run on the UI thread, so the work is posted there.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = UnityPlayer.currentActivity;
                // Replaces the activity's whole content view, the Unity view included, with the
                // notice layout.
                activity.setContentView(R.layout.permission_notice);
                Button settingsButton = (Button) activity.findViewById(R.id.settings);
                // The null checks let a layout without either button still show.
                if (settingsButton != null) {
                    settingsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FMPermission.sendAppSettings();
                        }
                    });
                }
                Button exitButton = (Button) activity.findViewById(R.id.exit);
                if (exitButton != null) {
                    exitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UnityPlayer.currentActivity.finish();
                        }
                    });
                }
            }
        });
    }

    public static void sendAppSettings() {
        Context applicationContext = UnityPlayer.currentActivity.getApplicationContext();
        // The package: URI opens this app's details page; FLAG_ACTIVITY_NEW_TASK is needed when an
        // activity is started from an application context.
        applicationContext.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.parse("package:" + applicationContext.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
