/*
 * Bridges a Unity game to a login, billing and push SDK and to Android services. onCreate stores
 * the activity in Instance, prepares the SDK and registers a UI back-stack callback. The static
 * methods are called from Unity and reply asynchronously through UnitySendMessage to the object
 * named in gameObjectName, with one reply method name per call. Flags travel as the strings "true"
 * or "false", and ids and receipts go through as the SDK gives them. Static methods that read
 * Instance need onCreate to have run first, and gallery picks come back through onActivityResult.
 */
package com.elmelix.libs.google;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.ConsumableReceipt;
import com.dranoto.sdk.billing.PurchaseManager;
import com.dranoto.sdk.fragment.FragmentHelper;
import com.dranoto.sdk.login.LoginManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class FMActivity extends UnityPlayerActivity {
    private static final int CROP_FROM_ALBUM = 101;
    /**
     * Request code used both by UnityCallOpenGallery and by the check in onActivityResult, so the
     * two always agree.
     */
    private static final int PICK_FROM_ALBUM = 100;
    public static final String TAG = "UnityAndroidPlugin";
    /**
     * Set in onCreate; the static calls from Unity dereference it, so calling them before onCreate
     * throws NullPointerException.
     */
    public static FMActivity Instance = null;
    /**
     * Channel and Payload are passed unchanged to every purchase request.
     */
    private static String Channel = "FortressPay";
    private static String Payload = "1";
    /**
     * Reset to false in onCreate and set true only by SetPatchFinish; read by the SDK UI hide
     * callback.
     */
    private static boolean isPatch = false;
    /**
     * Name of the Unity object that receives every UnitySendMessage reply; the second argument of
     * each send names the method called on it.
     */
    private String gameObjectName = "NativeManager";
    private FMGallery fmGallery = new FMGallery();
    /**
     * Created at most once by setUiCallback, whose null check keeps it from being added to the
     * back stack listeners twice.
     */
    private FragmentHelper.OnSdkUICallback mOnSdkUICallback = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Instance = this;
        PangSdk.getInstance().setLanguage("ko");
        // The channel must exist on Android 8.0 and later before FMNotify posts notifications with
        // its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            FMNotify.CreateNotificationChannel();
        }
        Log.d(TAG, "setReleaseMode");
        PangSdk.setReleaseMode();
        isPatch = false;
        Log.d(TAG, "init");
        // The init outcome is only logged; a failed init neither stops the activity nor tells
        // Unity.
        PangSdk.getInstance().init(UnityPlayer.currentActivity, new PangSdk.PangSdkInitializeListener() {
            @Override
            public void onCompleted() {
                Log.d(FMActivity.TAG, "onCompleted");
            }

            @Override
            public void onError(int code, String msg) {
                Log.d(FMActivity.TAG, "onError");
            }
        });
        setUiCallback();
    }

    public static void IsLogin() {
        // Replies with the string "true" or "false", not a boolean.
        UnityPlayer.UnitySendMessage(Instance.gameObjectName, "IsLoginCB", LoginManager.getInstance().isLogin() ? "true" : "false");
    }

    public static void SetPatchFinish() {
        isPatch = true;
    }

    public void setUiCallback() {
        if (this.mOnSdkUICallback == null) {
            // Listens to fragment back stack changes of the Unity activity; onShow does nothing.
            this.mOnSdkUICallback = new FragmentHelper.OnSdkUICallback(UnityPlayer.currentActivity) {
                @Override
                public void onShow() {
                }

                @Override
                public void onHide() {
                    // once patching is done, closing the SDK UI without a login starts the login again
                    if (LoginManager.getInstance().isLogin() || !FMActivity.isPatch) {
                        return;
                    }
                    Log.d(FMActivity.TAG, "setUiCallback - onHide");
                    FMActivity.PangLogin();
                }
            };
            UnityPlayer.currentActivity.getFragmentManager().addOnBackStackChangedListener(this.mOnSdkUICallback);
        }
    }

    public static void PangLogin() {
        Log.d(TAG, "PangLogin");
        // The callback is set before login starts so the login result reaches it.
        LoginManager.getInstance().setLoginStateCallback(new LoginManager.LoginStateCallback() {
            @Override
            public void onLogin(String userId) {
                Log.d(FMActivity.TAG, "onLogin");
                // The user id is the message text sent to PangLoginCB.
                UnityPlayer.UnitySendMessage(FMActivity.Instance.gameObjectName, "PangLoginCB", userId);
            }

            @Override
            public void onLogout() {
                Log.d(FMActivity.TAG, "onLogout");
                // Logout sends an empty string to PangLogout.
                UnityPlayer.UnitySendMessage(FMActivity.Instance.gameObjectName, "PangLogout", "");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.d(FMActivity.TAG, "onError");
                // Errors only show a toast; Unity receives no message on a login error.
                Toast.makeText(UnityPlayer.currentActivity, "login onError : " + errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
        // The two provider flags are OR-ed so one login call offers both options.
        LoginManager.getInstance().login(UnityPlayer.currentActivity, LoginManager.GOOGLE | LoginManager.FACE_BOOK);
    }

    public static void GetPushState() {
        // Reports only the night push flag, as "true" or "false".
        boolean pushFlagNight = PangSdk.getInstance().getPushFlagNight();
        UnityPlayer.UnitySendMessage(Instance.gameObjectName, "GetPushStateCB", pushFlagNight ? "true" : "false");
    }

    public static void SetPushState(String state) {
        // Only the exact string "true" sets the second flag; any other value, such as "TRUE",
        // clears it, while the first flag is always sent as true. The reply is "true" on success
        // and "false" on error.
        PangSdk.getInstance().updatePushFlags(true, state.equals("true"), new PangSdk.OnUpdatePushFlagListener() {
            @Override
            public void onSuccess() {
                UnityPlayer.UnitySendMessage(FMActivity.Instance.gameObjectName, "SetPushStateCB", "true");
            }

            @Override
            public void onError(int code, String msg) {
                UnityPlayer.UnitySendMessage(FMActivity.Instance.gameObjectName, "SetPushStateCB", "false");
            }
        });
    }

    public static void UpdatePushState() {
        // Resends the stored night flag with the first flag forced to true; success and failure
        // are both ignored.
        boolean pushFlagNight = PangSdk.getInstance().getPushFlagNight();
        PangSdk.getInstance().updatePushFlags(true, pushFlagNight, new PangSdk.OnUpdatePushFlagListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    public static void OpenCS() {
        PangSdk.getInstance().showCustomerServiceCenter(UnityPlayer.currentActivity);
    }

    public static void RequestUnpaid() {
        // On success the reply is the query result, or "none" when it is null; a failed query
        // sends nothing to Unity.
        PurchaseManager.getInstance().queryConsumable(UnityPlayer.currentActivity, new BillingCallback<BillingCallback.QueryResult>() {
            @Override
            public void onResult(BillingCallback.QueryResult queryResult) {
                if (queryResult.isSuccess()) {
                    if (queryResult.getQueryResult() == null) {
                        UnityPlayer.UnitySendMessage(FMActivity.Instance.gameObjectName, "ResultUnpaid", "none");
                    } else {
                        UnityPlayer.UnitySendMessage(FMActivity.Instance.gameObjectName, "ResultUnpaid", queryResult.getQueryResult());
                    }
                }
            }
        });
    }

    public static void SendEvent(String event) {
        PangSdk.getInstance().notifyEvent(event, new Bundle());
    }

    public static void GameFinish() {
        PangSdk.getInstance().gameFinish(UnityPlayer.currentActivity);
    }

    public static void Consume(String productId, String orderId) {
        ConsumableReceipt consumableReceipt = new ConsumableReceipt();
        // The receipt maps the product id to its order id and holds one entry per call.
        consumableReceipt.put(productId, orderId);
        PurchaseManager.getInstance().consume(UnityPlayer.currentActivity, consumableReceipt, new BillingCallback<BillingCallback.ConsumeResult>() {
            @Override
            public void onResult(BillingCallback.ConsumeResult consumeResult) {
                // Any result not marked failed is reported as "true".
                if (consumeResult.isFailed()) {
                    UnityPlayer.UnitySendMessage(FMActivity.Instance.gameObjectName, "ConsumeCB", "false");
                } else {
                    UnityPlayer.UnitySendMessage(FMActivity.Instance.gameObjectName, "ConsumeCB", "true");
                }
            }
        });
    }

    public static void Purchase(String productId) {
        // Success sends the SDK's purchase result to PayResultSuccess; any other outcome sends its
        // message to PayResultFail.
        PurchaseManager.getInstance().purchase(UnityPlayer.currentActivity, productId, Payload, Channel, new BillingCallback<BillingCallback.PurchaseResult>() {
            @Override
            public void onResult(BillingCallback.PurchaseResult purchaseResult) {
                if (purchaseResult.isSuccess()) {
                    UnityPlayer.UnitySendMessage(FMActivity.Instance.gameObjectName, "PayResultSuccess", purchaseResult.getPurchaseResult());
                } else {
                    UnityPlayer.UnitySendMessage(FMActivity.Instance.gameObjectName, "PayResultFail", purchaseResult.getMessage());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "Method Call - onActivityResult:: RequestCode - " + requestCode + " ResultCode - " + resultCode);
        // Only gallery picks are handled; other codes are ignored.
        if (requestCode == PICK_FROM_ALBUM) {
            // The gallery must process the result before GetImagePath is read; the path is sent
            // whatever resultCode says.
            this.fmGallery.OnResultOpenGallery(requestCode, resultCode, intent);
            UnityPlayer.UnitySendMessage(this.gameObjectName, "GetGalleryPath", this.fmGallery.GetImagePath());
        }
    }

    public static void UnityCallGetVolume() {
        // The volume travels as a Float.toString string, e.g. "0.5" for ring level 7 of 14.
        UnityPlayer.UnitySendMessage(Instance.gameObjectName, "AndroidCallGetVolume", Float.toString(FMUtil.GetVolume(UnityPlayer.currentActivity)));
    }

    public static void ShowServiceCenter() {
        // Makes the same SDK call as OpenCS.
        PangSdk.getInstance().showCustomerServiceCenter(UnityPlayer.currentActivity);
    }

    public static void UnityCallRegistPush(String json) {
        // The JSON is passed on unparsed; FMNotify later reads id, time, ticker, title and content
        // from it.
        FMNotify.Register(json);
    }

    public static void UnityCallCancelPush(String json) {
        FMNotify.Cancel(json);
    }

    public static void UnityCallOpenGallery() {
        // Launches the intent built by FMGallery with PICK_FROM_ALBUM so the result is routed back
        // to onActivityResult.
        Instance.startActivityForResult(Instance.fmGallery.OepnGallery(), PICK_FROM_ALBUM);
    }

    public static void UnityCallGetCountry() {
        UnityPlayer.UnitySendMessage(Instance.gameObjectName, "AndroidCallGetCountry", FMUtil.GetCountry(UnityPlayer.currentActivity));
    }
}
