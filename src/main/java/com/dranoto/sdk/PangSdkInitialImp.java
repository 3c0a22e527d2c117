/*
 * Runs SDK initialization as a chain of callbacks, where each step starts the next from its
 * listener, so init itself returns at once. setActivity, setCallback and setHandleUI must be
 * called before init, because the later steps read mActivity, mCallback and mHandleUI; mActivity
 * is needed even without UI, since completion is posted to its UI thread. With handleUI false the
 * permission, terms and notice screens are skipped, and game information leads straight to the FCM
 * token. The failures of the chain go through onError, which resets PangSdk.initState to INIT_IDLE
 * and tells the listener.
 */
package com.dranoto.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;

import com.dranoto.sdk.dialog.DialogManager;
import com.dranoto.sdk.dialog.OnWebDialogListener;
import com.dranoto.sdk.dialog.PangSdkDialog;
import com.dranoto.sdk.dialog.WebDialogFragment;
import com.dranoto.sdk.fragment.BaseFragment;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.GetGameInformation;
import com.dranoto.sdk.network.vo.SDKLog;
import com.dranoto.sdk.notices.NoticesManager;
import com.dranoto.sdk.permission.PermissionManager;
import com.dranoto.sdk.terms.TermsFragment;
import com.dranoto.sdk.util.DranoToSdkCommon;
import com.dranoto.sdk.util.InstallReferrerUtil;
import com.dranoto.sdk.util.PangLog;
import com.dranoto.sdk.util.Preferences;
import com.dranoto.sdk.util.SDKLogManager;

/**
 * SDK 초기화 순서: 권한 화면(UI, 권한 요청 시) → 게임 정보 → 약관(UI, 미동의 시) → 공지(UI) → FCM 토큰 → 완료.
 * 결과는 리스너에 한 번 알리고 PangSdk.initState 를 바꾼다.
 */
final class PangSdkInitialImp extends DranoToSdkCommon {
    private static final String TAG = "PangSdkInitialImp";
    /**
     * The cafe id is appended with no separator, so this base must end in a slash; cafe id 123
     * gives this base followed by 123.
     */
    private static final String NAVER_CAFE_URL = "https://m.cafe.naver.com/ca-fe/web/cafes/";

    private Activity mActivity;
    private PangSdk.PangSdkInitializeListener mCallback;
    /**
     * When false, the SDK shows none of its own screens: init skips the permission screen, the
     * terms and notices are skipped, and onError shows no network dialog.
     */
    private boolean mHandleUI;

    void checkReferrer() {
        InstallReferrerUtil.start();
    }

    void setActivity(Activity activity) {
        mActivity = activity;
    }

    void setCallback(PangSdk.PangSdkInitializeListener callback) {
        mCallback = callback;
    }

    void setHandleUI(boolean handleUI) {
        mHandleUI = handleUI;
    }

    void init(String... perms) {
        // A null or empty permission list goes straight to the server, as does running without UI
        // handling, so permissions are asked only when the SDK may show a screen.
        if (!mHandleUI || perms == null || perms.length == 0) {
            requestGameInformation();
            return;
        }
        PermissionManager.getInstance().checkPermissionWithRequest(mActivity, new BaseFragment.OnFragmentResultCallback() {
            @Override
            public void onFragmentResult(int resultCode, Bundle data) {
                // Any result other than RESULT_OK, including a closed screen, is reported as a
                // cancellation, which gets no network dialog.
                if (resultCode == Activity.RESULT_OK) {
                    requestGameInformation();
                } else {
                    onError(PangSdkResponseCode.ERROR_INIT_CANCELED, "permission not granted");
                }
            }
        }, perms);
    }

    private void requestGameInformation() {
        new GetGameInformation().send(new Request.OnRequestListener<GetGameInformation>() {
            @Override
            public void onResponse(GetGameInformation request) {
                // A success flag without data also counts as a server error, because
                // setGameInformation and checkTerms read the data; error code 7 with message x is
                // reported as "7:x".
                if (!request.isSuccess() || request.getData() == null) {
                    // Qualified because the listener's own onError(GetGameInformation) hides the
                    // outer method by name, so an unqualified call would not compile.
                    PangSdkInitialImp.this.onError(PangSdkResponseCode.ERROR_INIT_SERVER, request.getErrorCode() + ":" + request.getErrorMsg());
                    return;
                }
                // Stored before the branch, so both paths and later showNaverCafe see this
                // response.
                setGameInformation(request.getData());
                if (SDKLogManager.hasLogFlag(SDKLogManager.FLAG_INIT)) {
                    new SDKLog.Builder(SDKLogManager.FLAG_INIT, "init").put("handleUI", mHandleUI).build().send(null);
                }
                if (mHandleUI) {
                    checkTerms(request.getData());
                } else {
                    requestFcmToken();
                }
            }

            @Override
            public void onError(GetGameInformation request) {
                PangSdkInitialImp.this.onError(PangSdkResponseCode.ERROR_INIT_NETWORK, "network error");
            }
        });
    }

    private void setGameInformation(GetGameInformation.Data data) {
        getAppData().setGameInformation(data);
        // Set from each response, so showNotices' hasNotices check reflects the latest game
        // information.
        NoticesManager.getInstance().setGlobalNoticeObject(data.getGlobal_notice());
        NoticesManager.getInstance().setGameNoticeObject(data.getGame_notice());
    }

    /**
     * Terms already agreed with the same terms and privacy URLs are not asked again.
     */
    private void checkTerms(GetGameInformation.Data data) {
        Preferences pref = getPreferences();
        // No stored agreement, or a change in either URL on the server, shows the terms again.
        if (pref.isAgreement() && data.getTerms_of_service().equals(pref.getTermsServiceUrl())
                && data.getPrivacy_policy().equals(pref.getPrivacyPolicyUrl())) {
            showNotices();
            return;
        }
        TermsFragment.show(mActivity, data.getTerms_of_service(), data.getPrivacy_policy(), new BaseFragment.OnFragmentResultCallback() {
            @Override
            public void onFragmentResult(int resultCode, Bundle bundle) {
                if (resultCode == Activity.RESULT_OK) {
                    showNotices();
                } else {
                    onError(PangSdkResponseCode.ERROR_INIT_CANCELED, "terms not agreed");
                }
            }
        });
    }

    private void showNotices() {
        // With no notices, the step is skipped; otherwise the token is requested whatever result
        // the notices screen gives, so the notices never fail init.
        if (!NoticesManager.getInstance().hasNotices()) {
            requestFcmToken();
            return;
        }
        NoticesManager.getInstance().showNotices(mActivity, new BaseFragment.OnFragmentResultCallback() {
            @Override
            public void onFragmentResult(int resultCode, Bundle data) {
                requestFcmToken();
            }
        });
    }

    private void requestFcmToken() {
        PangSdk.getInstance().requestFcmToken(new PangSdk.OnFcmTokenReceiver() {
            @Override
            public void onReceived(final String token) {
                getAppData().setFcmToken(token);
                // onCompleted runs on mActivity's UI thread, whichever thread delivers the token.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCompleted();
                    }
                });
            }
        });
    }

    private void onCompleted() {
        // initState changes before the listener runs, so a listener that calls onChangedLanguage
        // already passes its guard.
        PangSdk.getInstance().initState = PangSdk.INIT_COMPLETED;
        if (SDKLogManager.hasLogFlag(SDKLogManager.FLAG_INIT_RESULT)) {
            new SDKLog.Builder(SDKLogManager.FLAG_INIT_RESULT, "onInitCompleted").build().send(null);
        }
        mCallback.onCompleted();
    }

    private void onError(int code, String msg) {
        PangLog.e(TAG, "init error " + code + " " + msg);
        // Set back to idle rather than to a failed state.
        PangSdk.getInstance().initState = PangSdk.INIT_IDLE;
        if (SDKLogManager.hasLogFlag(SDKLogManager.FLAG_INIT_ERROR)) {
            new SDKLog.Builder(SDKLogManager.FLAG_INIT_ERROR, "onInitError").put("code", code).put("message", msg)
                    .build().send(null);
        }
        // Cancellations come from the user's refusal on an SDK screen, so only network and server
        // errors show the dialog, and only when UI handling is on.
        if (mHandleUI && code != PangSdkResponseCode.ERROR_INIT_CANCELED) {
            DialogManager.showNetworkErrorDialog(mActivity);
        }
        mCallback.onError(code, msg);
    }

    /**
     * After init has completed, the game information (notices, terms) is fetched again in the new
     * language; a failure keeps the old information.
     */
    void onChangedLanguage(String language) {
        // Before completion the information is still being fetched by init itself, so the call is
        // ignored.
        if (PangSdk.getInstance().initState != PangSdk.INIT_COMPLETED) {
            return;
        }
        new GetGameInformation().send(new Request.OnRequestListener<GetGameInformation>() {
            @Override
            public void onResponse(GetGameInformation request) {
                if (request.isSuccess() && request.getData() != null) {
                    setGameInformation(request.getData());
                }
            }

            @Override
            public void onError(GetGameInformation request) {
                PangLog.e(TAG, "game information in the new language failed");
            }
        });
    }

    void showNaverCafe(Activity activity) {
        GetGameInformation.Data.NaverAuthValueObject naver = getAppData().getGameInformation().getNaverAuthValueObject();
        // A missing Naver object or a cafe id of 0 means no cafe: the call logs and shows no
        // dialog.
        if (naver == null || naver.getCafe_id() == 0) {
            PangLog.e(TAG, "no naver cafe");
            return;
        }
        final String cafeUrl = NAVER_CAFE_URL + naver.getCafe_id();
        PangSdkDialog.showWebDialog(activity, cafeUrl, new OnWebDialogListener() {
            @Override
            public void onCreateWebView(WebView webView) {
                // the cafe is a script page; loading has begun, so it loads again with scripts on
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.loadUrl(cafeUrl);
            }

            @Override
            public void onPageFinished(String url) {
            }

            @Override
            public void onReceivedError(String url, int errorCode, String description) {
            }

            @Override
            public void onShow(DialogInterface dialog) {
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    void hideNaverCafe(Activity activity) {
        // Found by WebDialogFragment's class name as tag; instanceof is false on null, so with no
        // such fragment nothing happens, and any web dialog under that tag is dismissed, not only
        // the cafe.
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(WebDialogFragment.class.getName());
        if (fragment instanceof WebDialogFragment) {
            ((WebDialogFragment) fragment).dismiss();
        }
    }
}
