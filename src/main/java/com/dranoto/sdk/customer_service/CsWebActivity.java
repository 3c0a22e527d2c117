/*
 * Shows one customer service web page, given as an intent extra, in a full-screen WebView with
 * JavaScript, DOM storage and file and content access turned on. Script alerts and confirms appear
 * as SDK dialogs and report the user's choice back to the page. A file input on the page opens the
 * system image picker. The picked image reaches the waiting callback in onActivityResult: an array
 * callback on Lollipop and newer, a single Uri before that. The page can call back into the
 * activity through the pgmpsdk_bridge object, for example to close it.
 */
package com.dranoto.sdk.customer_service;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.dialog.DialogManager;
import com.dranoto.sdk.util.PangLog;
import com.dranoto.sdk.util.RealPathUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class CsWebActivity extends Activity {

    private static final String TAG = "CsWebActivity";
    private static final String EXTRA_URL = "extra_url";
    private static final String TYPE_IMAGE = "image/*";
    private WebView mWebView;
    /**
     * The pending callback from onShowFileChooser. It must get exactly one reply, null included,
     * or the page cannot open the chooser again.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Used by getResultUri when the picker returns no data; while it is null, such a result gives
     * a null Uri.
     */
    private String mCameraPhotoPath;
    /**
     * Every picker path shares this code, so onActivityResult tells them apart only by which
     * callback is pending.
     */
    private static final int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * The pending single-Uri callback from the older openFileChooser path, answered and cleared
     * the same way as mFilePathCallback.
     */
    private ValueCallback<Uri> mUploadMessage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a URL there is nothing to show, so the activity closes straight away.
        if (getIntent() == null) {
            finish();
            return;
        }
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url == null) {
            finish();
            return;
        }
        mWebView = new WebView(this);
        WebSettings settings = mWebView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing links
        // to another app.
        mWebView.setWebViewClient(new WebViewClient() );
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                PangLog.d(TAG, "onJsAlert: " + message);
                // Returning true tells WebView the app shows the alert itself. Any button confirms
                // the result; until then the page's script stays blocked.
                DialogManager.getBaseDialog()
                        .setMessage(message)
                        .setOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .show(CsWebActivity.this);
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                PangLog.d(TAG, "onJsConfirm: " + message);

                DialogManager.getBaseDialog()
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok)
                        .setNegativeButton(android.R.string.cancel)
                        .setOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Positive makes the page's confirm() return true. Every other
                                // button, including negative, makes it return false.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    result.confirm();
                                } else {
                                    result.cancel();
                                }
                            }
                        })
                        .show(CsWebActivity.this);
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                PangLog.d(TAG, "onJsPrompt: " + message);
                // Prompts are only logged, then left to WebView's default handling.
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            // These overloads override nothing. Older WebViews find them by name and expect a
            // single Uri back.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                // The picker shows only openable content of an image type.
                i.setType(TYPE_IMAGE);
                startActivityForResult(i, INPUT_FILE_REQUEST_CODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                // The accept type is ignored and the capture value is empty, so this path always
                // opens the image chooser.
                openFileChooser(uploadMsg, acceptType, "");
            }

            // only images can be picked here
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                imageChooser();
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {

                // for safety
                if (mFilePathCallback != null) {
                    // Answering the older request with null ends it before its callback is
                    // replaced.
                    mFilePathCallback.onReceiveValue(null);
                }

                // assign the file chooser param to global variable
                mFilePathCallback = filePathCallback;
                imageChooser();
                // True means the app handles the chooser and will answer filePathCallback later,
                // in onActivityResult.
                return true;
            }

            private void imageChooser() {
                // create an intent for image chooser
                Intent intent = new Intent(Intent.ACTION_PICK);
                // The image pick intent is wrapped in the system chooser, so the user can pick
                // which app supplies the image.
                intent.setType("vnd.android.cursor.dir/image");
                Intent chooser = new Intent(Intent.ACTION_CHOOSER);

                // Add image chooser intent to the main intent
                chooser.putExtra(Intent.EXTRA_INTENT, intent);

                startActivityForResult(chooser, INPUT_FILE_REQUEST_CODE);
            }
        });
        setContentView(mWebView);
        mWebView.addJavascriptInterface(new WebViewInterface(), "pgmpsdk_bridge");
        mWebView.loadUrl(url);
    }

    private File createImageFile() throws IOException {
        String dateFormat = "yyyyMMdd_HHmmss";
        String timeStamp = new SimpleDateFormat(dateFormat).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);

        return imageFile;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        // Success is handled by platform level: Lollipop and newer answer the array callback,
        // older versions the single one. If that callback is not set, the result passes to super
        // and nothing is answered.
        if (requestCode == INPUT_FILE_REQUEST_CODE && resultCode == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(mFilePathCallback == null) {
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                }
                // A one-element array; it holds null when getResultUri finds no image.
                Uri[] results = {getResultUri(intent)};

                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
            } else {
                if(mUploadMessage == null) {
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                }
                Uri result = getResultUri(intent);

                PangLog.d(getClass().getName(),"openFileChooser : "+result);
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        } else {
            // On cancel or any other request code, both pending callbacks get null and are
            // cleared, so the page's file input works again.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mFilePathCallback = null;
            mUploadMessage = null;
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private Uri getResultUri(Intent intent){
        // The intent's data string is used when present. Otherwise the result falls back to
        // mCameraPhotoPath, and null when that is unset.
        Uri result = null;
        if(intent == null || TextUtils.isEmpty(intent.getDataString())){
            // If there is not data, then we may have taken a photo
            if(mCameraPhotoPath != null) {
                result = Uri.parse(mCameraPhotoPath);
            }
        } else {
            String dataString = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dataString = intent.getDataString();
            } else {
                // Before Lollipop the content Uri is turned into a file path: a real path of
                // "/a/b.jpg" becomes "file:/a/b.jpg".
                dataString = "file:" + RealPathUtil.getRealPath(this, intent.getData());
            }
            result = Uri.parse(dataString);
        }
        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // PangSdk sees each key first; normal dispatch runs only when it returns false.
        return PangSdk.dispatchKeyEvent(this, event, false) || super.dispatchKeyEvent(event);
    }

    static Intent getCsWebIntent(Activity activity, String url){
        // The URL is stored under EXTRA_URL, which onCreate reads back, closing the activity when
        // it is absent.
        return new Intent(activity, CsWebActivity.class).putExtra(EXTRA_URL, url);
    }

    private final class WebViewInterface {

        @JavascriptInterface
        public void webViewClose(String result) {
            // The result argument is ignored; the call only closes the web page screen.
            finish();
        }

        @JavascriptInterface
        public void webViewResponse(String strEventID, String strJson, boolean bFlag) {
            // The event id, JSON and flag are only logged; nothing reacts to them.
            PangLog.d(TAG, "webViewResponse: " + strEventID +", " + strJson + ", " + bFlag);
        }

        @JavascriptInterface
        public void webViewClipBoard(String strData) {
            // The data is only logged and never placed on the clipboard.
            PangLog.d(TAG, "webViewClipBoard: " + strData);
        }

        public void webViewReceiveData(final String data) {
            // WebView must be used on the UI thread, so the script call is posted there instead of
            // running on the caller's thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // quote the data as a JS string literal so it cannot break out of the call
                    mWebView.loadUrl("javascript:webViewReceiveData(" + JSONObject.quote(data) + ")");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
