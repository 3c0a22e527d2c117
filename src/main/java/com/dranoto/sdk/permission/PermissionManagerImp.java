/*
 * Checks runtime permissions and asks for the missing ones through PermissionFragment.
 * getCheckedRequestPermissions finds which of the given permissions are not granted, and
 * checkPermissions reports whether all of them are. checkPermissionWithRequest calls the callback
 * with RESULT_OK at once when nothing is missing; otherwise it shows the fragment, which later
 * reports its own result to the same callback.
 */
package com.dranoto.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dranoto.sdk.fragment.BaseFragment;
import com.dranoto.sdk.fragment.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

class PermissionManagerImp extends PermissionManager {

        @Override
        String[] getCheckedRequestPermissions(@NonNull Activity act, @NonNull String... permissions) {
            // Below API 23 permissions are granted at install time, so null is returned to mean
            // nothing needs requesting.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return null;
            }

            List<String> permissionList = new ArrayList<>();

            for (String permission : permissions) {
                if (act.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }

            // No missing permissions also gives null rather than an empty array, and callers test
            // for null.
            if (permissionList.size() == 0) {
                return null;
            }

            return permissionList.toArray(new String[permissionList.size()]);
        }

        @Override
        boolean checkPermissions(@NonNull Activity act, @NonNull String... permissions) {
            // Below API 23 every permission counts as granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            }

            for (String permission : permissions) {
                // Stops at the first permission that is not granted.
                if (act.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public void checkPermissionWithRequest(@NonNull final Activity act, @NonNull final BaseFragment.OnFragmentResultCallback callback, @NonNull String... permissions) {
            final String[] requestPermissions = getCheckedRequestPermissions(act, permissions);
            // Nothing missing: the callback gets RESULT_OK directly on the calling thread, and no
            // fragment is shown.
            if (requestPermissions == null) {
                callback.onFragmentResult(Activity.RESULT_OK, null);
                return;
            }
            final Bundle bundle = new Bundle();
            // The full list lets the fragment show every group and check everything again; the
            // missing subset is what it requests.
            bundle.putStringArray(PermissionFragment.EXTRA_ALL_PERMISSIONS, permissions);
            bundle.putStringArray(PermissionFragment.EXTRA_REQUEST_PERMISSIONS, requestPermissions);
            // Fragment creation and display are posted to the UI thread, so the callback is called
            // later rather than before this method returns.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentHelper.instantiate(act, PermissionFragment.class)
                            .setOnFragmentResultCallback(callback)
                            .show(act, bundle);
                }
            });

        }



}
