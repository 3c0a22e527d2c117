/*
 * Opens customer service for the game. startCustomerServiceActivity checks for game information
 * and a login, remembers the caller weakly, and shows CsFragment. showCustomerServicePage maps a
 * page name to one of the fixed URLs. showPage checks the required data, packs the pgmp data (plus
 * the account id for Q&A) into an appdata query parameter, and starts CsWebActivity. All page URLs
 * are built once, when the class loads.
 */
package com.dranoto.sdk.customer_service;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.dialog.DialogManager;
import com.dranoto.sdk.fragment.FragmentHelper;
import com.dranoto.sdk.login.LoginManager;
import com.dranoto.sdk.network.vo.SDKLog;
import com.dranoto.sdk.util.PangLog;
import com.dranoto.sdk.util.SDKLogManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class CsManagerImp extends CsManager {

    private static final String TAG = "CsManager";

    /**
     * Either pgmp_baseurl with a trailing slash, or null or empty. showPage refuses to open any
     * page when it is empty.
     */
    private static String BASE_URL;
    private static final String BASE_PATH;
    static final String URL_NOTICE;
    static final String URL_MYQNA;
    static final String URL_GUIDE;
    static final String URL_OPERATION_RULE;

    /**
     * Weak, so a finished activity is not kept alive. Volatile, so the fragment's click handler
     * sees the latest caller.
     */
    private volatile WeakReference<Activity> mCallerActivity;

    static {
        // URLs are fixed once, when this class first loads, from pgmp_baseurl. Without game
        // information by then the base stays empty. A base of "x" gives BASE_PATH
        // "x/pgp/pgmp_new/webview/".
        String tempUrl = getAppData().getGameInformation() == null ? null
                : getAppData().getGameInformation().getPgmp_baseurl();
        // The slash is added only when it is missing, so "a" and "a/" both give "a/". Null and
        // empty values are kept as they are.
        if (!TextUtils.isEmpty(tempUrl) && !tempUrl.endsWith("/")) {
            BASE_URL = tempUrl + "/";
        } else {
            BASE_URL = tempUrl;
        }
        BASE_PATH = BASE_URL + "pgp/pgmp_new/webview/";
        URL_NOTICE = BASE_PATH + "bbs/notice/list.jsp";
        URL_MYQNA = BASE_PATH + "mypage/myqna/list.jsp";
        URL_GUIDE = BASE_PATH + "bbs/guide/list.jsp";
        URL_OPERATION_RULE = BASE_PATH + "bbs/operation_rule.jsp";
    }

    CsManagerImp() {
        //nop
    }

    @Override
    public void startCustomerServiceActivity(Activity activity) {
        // True means customer service must not open. When FLAG_DEBUG is set, the log event is sent
        // before this check, so ignored calls are reported too.
        boolean ignore = getAppData().getGameInformation() == null || !LoginManager.getInstance().isLogin();
        // The event carries the ignore flag, so reports show whether the call was refused.
        if (SDKLogManager.hasLogFlag(SDKLogManager.FLAG_DEBUG)) {
            SDKLog.Builder builder = new SDKLog.Builder(SDKLogManager.FLAG_DEBUG, "showCustomerServiceCenter")
                    .put("ignore", ignore);
            builder.build().send(null);
        }
        if (ignore) {
            PangLog.d(TAG, "GameInformation is null or not logged");
            return;
        }

        // The caller is stored only after the checks pass, so a refused call keeps the previous
        // caller.
        mCallerActivity = new WeakReference<>(activity);

        FragmentHelper.instantiate(activity, CsFragment.class).show(activity);
    }

    Activity getCallerActivity() {
        return mCallerActivity != null ? mCallerActivity.get() : null;
    }

    @Override
    public void showCustomerServicePage(Activity activity, String page) {

        // A null activity or an empty page name returns silently with no error dialog.
        if (activity == null || TextUtils.isEmpty(page)) {
            return;
        }
        // Names are matched ignoring case, so "NOTICE" works too. An unknown name does nothing,
        // and only "qna" passes true.
        if ("notice".equalsIgnoreCase(page)) {
            showPage(activity, URL_NOTICE, false);
        } else if ("guide".equalsIgnoreCase(page)) {
            showPage(activity, URL_GUIDE, false);
        } else if ("rule".equalsIgnoreCase(page)) {
            showPage(activity, URL_OPERATION_RULE, false);
        } else if ("qna".equalsIgnoreCase(page)) {
            showPage(activity, URL_MYQNA, true);
        }
    }

    @Override
    void showPage(Activity act, String url, boolean info) {
        String errorMessage = null;
        // Both checks always run. When both fail, the second message replaces the first, and
        // either failure shows the same network error dialog.
        if (TextUtils.isEmpty(BASE_URL)) {
            errorMessage = "Empty pgmp url";
        }

        // check pgmp null
        if (getAppData().getGameInformation() == null
                || getAppData().getGameInformation().getPgmp() == null
                || info && getAppData().getAccountId() == null) {
            errorMessage = "GameInformation or pgmp or accountId is null";
            PangLog.ee(TAG, "## pgmp null");
        }

        if (errorMessage != null) {
            PangLog.e(TAG, "Show cs page: " + errorMessage);
            DialogManager.showNetworkErrorDialog(act);
            return;
        }
        String appData = null;
        if (info) {
            // Example: pgmp "{}" becomes an object whose only key is psky_accountid, set to the
            // account id. An existing psky_accountid key is replaced.
            try {
                appData = new JSONObject(getAppData().getGameInformation().getPgmp())
                        .put("psky_accountid", getAppData().getAccountId())
                        .toString();
            } catch (JSONException e) {
                // If the pgmp data is not a JSON object, appData stays null and the empty check
                // below shows the error dialog.
                e.printStackTrace();
            }
        } else {
            appData = getAppData().getGameInformation().getPgmp();
        }
        // This also catches an empty pgmp string on the non-info path.
        if (TextUtils.isEmpty(appData)) {
            PangLog.e(TAG, "Show cs page: app data error");
            DialogManager.showNetworkErrorDialog(act);
            return;
        }

        // Example: appData "{}" is sent as appdata=e30%3D (Base64 on one line, URL-encoded).
        String viewUrl = String.format("%s?appdata=%s&lang=%s", url
                , Uri.encode(Base64.encodeToString(appData.getBytes(), Base64.NO_WRAP))
                , PangSdk.getInstance().getLanguage());
        PangLog.dd(TAG, viewUrl);

        // Opens a new screen on top of act, so act must be non-null. The fragment passes its own
        // getActivity here.
        act.startActivity(CsWebActivity.getCsWebIntent(act, viewUrl));
    }
}
