/*
 * Full-screen fragment that explains the runtime permissions the game needs and asks the user for
 * the missing ones. Its arguments carry two arrays: all permissions, used to build the list and to
 * check again, and the subset still not granted, which the positive button requests. Each
 * permission is mapped to its group, and one row per group is built from the custom permission
 * theme, then the system's group info, then the base theme's defaults. After a denial a dialog
 * either asks again or, once the system stops showing its prompt, sends the user to app settings,
 * and onResume checks again when the user returns. RESULT_OK is set once everything is granted;
 * back press and the dialog's negative button lead to ending the game.
 */
package com.dranoto.sdk.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.R;
import com.dranoto.sdk.dialog.BaseDialogFragment;
import com.dranoto.sdk.dialog.DialogManager;
import com.dranoto.sdk.fragment.BaseFragment;
import com.dranoto.sdk.theme.PangThemeProvider;
import com.dranoto.sdk.util.PangLog;
import com.dranoto.sdk.util.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PermissionFragment extends BaseFragment {

    /**
     * Argument key for every permission the game needs; used for the list and for later re-checks.
     */
    static final String EXTRA_ALL_PERMISSIONS = "extra_all_permissions";

    /**
     * Argument key for the subset not yet granted, which is what the positive button requests.
     */
    static final String EXTRA_REQUEST_PERMISSIONS = "extra_request_permissions";

    private static final String TAG = "PermissionFragment";

    /**
     * Ties onRequestPermissionsResult back to requests made by this fragment.
     */
    private static final int REQUEST_CODE = 1200;

    private String[] allPermissions;

    private LinearLayout mPermissionLayout;

    /**
     * Set when the settings screen is opened so that the next onResume knows to check the
     * permissions again.
     */
    private boolean isGoSetting;

    /**
     * Starts true and becomes false for the rest of this fragment's life once a denied permission
     * no longer gets a system rationale; it switches the dialog from asking again to opening
     * settings.
     */
    private boolean isShouldShowRequestButtonInDialog = true;

    /**
     * Builds the view and wires the request button. If arguments or either array are missing, it
     * sets RESULT_CANCELED and returns null, although the layout has already been inflated.
     */
    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View onCreateViewCompat(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_permission, container, false);
        Bundle args = getArguments();
        if (args == null) {
            setResult(Activity.RESULT_CANCELED);
            return null;
        }

        allPermissions = getArguments().getStringArray(EXTRA_ALL_PERMISSIONS);
        final String[] requestPermission = getArguments().getStringArray(EXTRA_REQUEST_PERMISSIONS);

        if (allPermissions == null || requestPermission == null) {
            setResult(Activity.RESULT_CANCELED);
            return null;
        }

        PermissionTheme theme = (PermissionTheme) PangThemeProvider.getInstance().getTheme(getContextCompat().getResources(), PangThemeProvider.THEME_PERMISSION);
        if (theme != null) {
            // A background resource is applied only when the theme supplies a positive id;
            // otherwise the layout's own background stays.
            if (theme.mBackground > 0) {
                view.setBackgroundResource(theme.mBackground);
            }
        }

        mPermissionLayout = view.findViewById(R.id.permissionList);
        initPermissionView(theme);

        view.findViewById(R.id.buttonPositive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests only the permissions found missing when the fragment was created, not a
                // fresh check.
                requestPermissions(requestPermission, REQUEST_CODE);
            }
        });

        return view;
    }

    private void initPermissionView(PermissionTheme theme) {
        AbstractPermissionGroupInfo info;
        // API 29 and later resolve groups from the fixed table in PermissionGroupInfoImpl29; older
        // versions read PermissionInfo.group from PackageManager.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            info = new PermissionGroupInfoImpl29(getContextCompat().getResources());
        } else {
            info = new PermissionGroupInfoImpl(getContextCompat().getResources());
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);

        PackageManager pm = getActivity().getPackageManager();
        Set<String> visitedPermissionGroup = new HashSet<>();

        // visitedPermissionGroup limits the list to one row per group; for example
        // READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE both map to STORAGE and give a single
        // row. Permissions with no known group add no row.
        for (String permission : allPermissions) {
            String groupName = info.getGroupName(pm, permission);
            if (groupName != null && !visitedPermissionGroup.contains(groupName)) {
                // shortName is the text after the last dot: "android.permission-group.STORAGE" has
                // its last dot at index 24, so dotIndex is 25 and shortName is "STORAGE". A name
                // with no dot gives dotIndex 0 and uses the whole name, while a name ending in a
                // dot is skipped.
                int dotIndex = groupName.lastIndexOf(".") + 1;

                if (dotIndex < groupName.length()) {
                    String shortName = groupName.substring(dotIndex);

                    PermissionTheme.PermissionAttr value = theme != null ? theme.getPermission(shortName) : null;

                    PermissionGroupInfoItem item = new PermissionGroupInfoItem();

                    // A custom theme entry fills in the row first, and for both subject and
                    // description a positive resource id takes precedence over the literal string.
                    if (value != null) {
                        item.iconRes = value.getIcon();
                        if (value.getSubjectRes() > 0) {
                            item.subjectText = info.getContextString(value.getSubjectRes());
                        } else {
                            item.subjectText = value.getSubject();
                        }

                        if (value.getDescRes() > 0) {
                            item.descText = info.getContextString(value.getDescRes());
                        } else {
                            item.descText = value.getDesc();
                        }
                    }

                    // System group info only fills gaps: its icon is used when the theme gave no
                    // icon id, and its description becomes the subject when the theme gave none.
                    // An unknown group leaves the item unchanged.
                    try {
                        PermissionGroupInfo permissionGroupInfo = pm.getPermissionGroupInfo(groupName, PackageManager.GET_META_DATA);

                        if (item.iconRes <= 0) {
                            item.iconDrawable = permissionGroupInfo.loadIcon(pm);
                        }

                        if (item.subjectText == null) {
                            // getContextString returns "" for a zero id, so a group with no
                            // description resource still gets a non-null, empty subject and a row.
                            item.subjectText = info.getContextString(permissionGroupInfo.descriptionRes);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }

                    // The base theme fills whatever is still empty after the custom theme and
                    // system info.
                    info.applyDefault(item, shortName);

                    // Groups that end up without a subject get no row and are not marked visited,
                    // so a later permission in the same group tries again.
                    if (item.subjectText != null) {
                        View layout = getLayoutInflaterCompat().inflate(R.layout.list_item_permission, mPermissionLayout, false);

                        ImageView icon = layout.findViewById(R.id.icon);
                        // An icon resource id beats a loaded drawable; with neither, the layout's
                        // default image stays.
                        if (item.iconRes > 0) {
                            icon.setImageResource(item.iconRes);
                        } else if (item.iconDrawable != null) {
                            icon.setImageDrawable(item.iconDrawable);
                        }


                        ((TextView) layout.findViewById(R.id.name)).setText(Html.fromHtml(item.subjectText + " <font color=\"red\"><small><b>"
                                + info.getContextString(R.string.required_permission) + "<b></small></font>"));

                        TextView desc = layout.findViewById(R.id.desc);
                        // A null description leaves the layout's default text in place.
                        if (item.descText != null) {
                            desc.setText(item.descText);
                        }

                        mPermissionLayout.addView(layout, params);
                        visitedPermissionGroup.add(groupName);
                    }
                }
            }
        }
    }

    /**
     * The dialog has two modes chosen by isShouldShowRequestButtonInDialog: ask again through the
     * system prompt, or open the app's settings screen.
     */
    private void showNeedPermissionDialog() {
        BaseDialogFragment dialogFragment = DialogManager.getBaseDialog();

        if (isShouldShowRequestButtonInDialog) {
            dialogFragment.setMessage(R.string.dialog_need_permission)
                    .setPositiveButton(R.string.request_permission);
        } else {
            dialogFragment.setMessage(R.string.dialog_need_permission_setting)
                    .setPositiveButton(R.string.go_settings);
        }

        // Touching outside does not dismiss it, so the user must pick a button; the negative
        // button ends the game.
        dialogFragment.setCanceledOnTouchOutside(false)
                .setNegativeButton(R.string.finish_game)
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                if (isShouldShowRequestButtonInDialog) {
                                    // Checks again against all permissions at click time and
                                    // requests only those still missing; a null result (none
                                    // missing, or below API 23) makes no request.
                                    String[] requestPermission = PermissionManagerImp.getInstance().getCheckedRequestPermissions(getActivity(), allPermissions);
                                    if (requestPermission != null) {
                                        requestPermissions(requestPermission, REQUEST_CODE);
                                    }
                                } else {
                                    // Opens settings and sets the flag so that onResume checks the
                                    // permissions when the user comes back.
                                    Utils.startInstalledAppDetailsActivity(getActivity());
                                    isGoSetting = true;
                                }
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                PangSdk.getInstance().gameFinish(getActivity());
                                break;
                        }
                    }
                });
        dialogFragment.show(getActivity());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a return from the settings screen triggers this check; other resumes do nothing
        // here.
        if (isGoSetting) {
            if (PermissionManagerImp.getInstance().checkPermissions(getActivity(), allPermissions)) {
                setResult(Activity.RESULT_OK);
            } else {
                // When something is still missing, the dialog is shown through a 50 ms delayed
                // post on the fragment's view rather than directly inside onResume.
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNeedPermissionDialog();
                    }
                }, 50);
            }
            // Cleared so that later resumes do not check or show the dialog again.
            isGoSetting = false;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (REQUEST_CODE == requestCode) {
            // An interrupted request comes back with empty arrays and counts as denied.
            boolean isDenied = grantResults.length == 0;
            for (int index = 0; index < permissions.length; index++) {
                String permission = permissions[index];

                // Any entry that is not granted marks the whole request as denied.
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    PangLog.d(TAG, "onRequestPermissionsDenied: " + permission);
                    // After a denial, a false rationale means the system will not show its prompt
                    // again, so from then on the dialog offers settings instead of another
                    // request.
                    if (isShouldShowRequestButtonInDialog && !shouldShowRequestPermissionRationale(permission)) {
                        PangLog.dd(TAG, "onRequestPermissionsResult: isShouldShowRequestPermissionRationale " + permission);
                        isShouldShowRequestButtonInDialog = false;
                    }

                    isDenied = true;
                }
            }
            PangLog.dd(TAG, "onRequestPermissionsResult: " + isDenied);

            // One denial shows the dialog; only a request in which everything was granted sets
            // RESULT_OK and closes the fragment.
            if (isDenied) {
                showNeedPermissionDialog();
            } else {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press and shows the game-finish dialog instead of leaving the
        // fragment.
        PangSdk.getInstance().showGameFinishDialog(getActivity(), null);
        return true;
    }

    /**
     * Strategy for resolving a permission's group, with shared helpers that read strings and fill
     * in defaults from the base permission theme.
     */
    private static abstract class AbstractPermissionGroupInfo {
        private Resources pRes;
        protected PermissionTheme pDefaultTheme;

        AbstractPermissionGroupInfo(Resources res) {
            this.pRes = res;
            // applyDefault uses this base theme without a null check, so the base permission theme
            // must be available.
            this.pDefaultTheme = (PermissionTheme) PangThemeProvider.getInstance().getTheme(res, PangThemeProvider.BASE_THEME_PERMISSION);
        }

        abstract String getGroupName(PackageManager pm, String permission);

        /**
         * Fills only fields that are still empty, so values from the custom theme and system info
         * always take precedence.
         */
        void applyDefault(PermissionGroupInfoItem item, String groupName) {
            PermissionTheme.PermissionAttr defaultValue = pDefaultTheme.getPermission(groupName);

            if (defaultValue == null) {
                return;
            }
            // A default icon is used only when neither an icon id nor a drawable was found.
            if (item.iconRes <= 0 && item.iconDrawable == null) {
                item.iconRes = defaultValue.getIcon();
            }

            if (item.subjectText == null) {
                if (defaultValue.getSubjectRes() > 0) {
                    item.subjectText = getContextString(defaultValue.getSubjectRes());
                } else {
                    item.subjectText = defaultValue.getSubject();
                }
            }

            if (item.descText == null) {
                if (defaultValue.getDescRes() > 0) {
                    item.descText = getContextString(defaultValue.getDescRes());
                } else {
                    item.descText = defaultValue.getDesc();
                }
            }
        }

        /**
         * Ids of zero or below give "" rather than null, so callers that test for null treat such
         * a result as present.
         */
        String getContextString(int res) {
            if (res > 0) {
                return pRes.getString(res);
            }
            return "";
        }
    }

    private static final class PermissionGroupInfoImpl extends AbstractPermissionGroupInfo {
        PermissionGroupInfoImpl(Resources res) {
            super(res);
        }

        @Override
        String getGroupName(PackageManager pm, String permission) {
            try {
                PermissionInfo permissionInfo = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
                // The group may be null, and the caller then skips the permission.
                return permissionInfo.group;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }

    private static final class PermissionGroupInfoImpl29 extends AbstractPermissionGroupInfo {
        /**
         * Instance field initialisers run after the super constructor, so each instance builds its
         * own table; permissions missing from it resolve to null and get no row.
         */
        private Map<String, String> map = getPermissionGroupMap();

        PermissionGroupInfoImpl29(Resources resources) {
            super(resources);
        }

        private Map<String, String> getPermissionGroupMap() {
            Map<String, String> map = new HashMap<String, String>();

            map.put("android.permission.CAMERA", "android.permission-group.CAMERA");
            map.put("android.permission.READ_EXTERNAL_STORAGE", "android.permission-group.STORAGE");
            map.put("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission-group.STORAGE");
            map.put("android.permission.READ_CONTACTS", "android.permission-group.CONTACTS");
            map.put("android.permission.GET_ACCOUNTS", "android.permission-group.CONTACTS");
            map.put("android.permission.ACCESS_FINE_LOCATION", "android.permission-group.LOCATION");
            map.put("android.permission.ACCESS_COARSE_LOCATION", "android.permission-group.LOCATION");
            map.put("android.permission.RECORD_AUDIO", "android.permission-group.MICROPHONE");
            map.put("android.permission.READ_PHONE_STATE", "android.permission-group.PHONE");
            map.put("android.permission.BODY_SENSORS", "android.permission-group.SENSORS");


            return map;
        }

        @Override
        String getGroupName(PackageManager pm, String permission) {
            return map.get(permission);
        }
    }

    /**
     * Mutable holder for one row; iconRes of zero or below and null fields mean "not found yet".
     */
    private static final class PermissionGroupInfoItem {
        private int iconRes;
        private Drawable iconDrawable;
        private String subjectText;
        private String descText;
    }
}
