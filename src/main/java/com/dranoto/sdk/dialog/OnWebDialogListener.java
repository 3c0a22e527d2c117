package com.dranoto.sdk.dialog;

import android.content.DialogInterface;
import android.webkit.WebView;

/**
 * {@link WebDialogFragment} 의 이벤트를 받는다. 같은 리스너가 dialog 의 show, dismiss 도 받는다.
 */
public interface OnWebDialogListener extends DialogInterface.OnShowListener, DialogInterface.OnDismissListener {
    /**
     * Called once the WebView exists, its client is set and the URL started loading.
     */
    void onCreateWebView(WebView webView);

    void onPageFinished(String url);

    void onReceivedError(String url, int errorCode, String description);
}
