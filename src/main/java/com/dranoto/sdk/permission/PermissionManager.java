/*
 * Public entry point for runtime-permission checks, handed out as a lazily created singleton. The
 * base class's own methods do nothing and return null or false. getInstance returns a
 * PermissionManagerImp, which overrides them with the real checks.
 */
package com.dranoto.sdk.permission;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.dranoto.sdk.fragment.BaseFragment;
import com.dranoto.sdk.util.DranoToSdkCommon;

public class PermissionManager extends DranoToSdkCommon {


    /**
     * This class follows the singleton pattern.
     * @return PermissionManager singleton
     */
    public static PermissionManager getInstance() {
        // The holder initialises the instance once, on first use, and the JVM makes that safe
        // under concurrent calls.
        return LazyHolder.INSTANCE;
    }

    /**
     * Package-private so that PermissionManagerImp can subclass it while other code goes through
     * getInstance.
     */
    PermissionManager() {    }


    public void checkPermissionWithRequest(@NonNull final Activity act, @NonNull final BaseFragment.OnFragmentResultCallback callback, @NonNull String... permissions) {

    }

    String[] getCheckedRequestPermissions(@NonNull Activity act, @NonNull String... permissions) {
        return null;
    }

    boolean checkPermissions(@NonNull Activity act, @NonNull String... permissions) {
        return false;
    }

    private static class LazyHolder {
        /**
         * Building the subclass here is what makes getInstance return the real implementation.
         */
        private static final PermissionManager INSTANCE = new PermissionManagerImp();
    }

}
