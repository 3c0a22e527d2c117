/*
 * A dialog that hosts a WebView, either as the whole content view or inside the dialog_web layout,
 * and forwards page events to one OnWebDialogListener, which also serves as the show and dismiss
 * listener. A URL set before the view exists is loaded during creation; setUrl loads it at once if
 * a web view is already held. Load errors stop loading and are reported with the failing URL, code
 * and description.
 */
package com.dranoto.sdk.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranoto.sdk.R;

public class WebDialogFragment extends BaseDialogFragment {

    private boolean isFullScreen;

    private boolean isTransparentWindow;

    private String mUrl;
    private WebView mWebView;

    private OnWebDialogListener mListener;

    @Override
    protected String getName() {
        // Every instance returns the class name, unlike the per-instance id in the base class.
        return getClass().getName();
    }

    @Nullable
    @Override
    public View onCreateViewCompat(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View dialog;
        if (isFullScreen) {
            // A new WebView on each creation is passed to the base as the content view object, so
            // it takes precedence over any layout resource.
            mWebView = new WebView(getContextCompat());
            setView(mWebView);
            dialog = super.onCreateViewCompat(inflater, container, savedInstanceState);
        } else {
            // dialog_web must contain a view with id webView, or the background call below fails
            // on null.
            setView(R.layout.dialog_web);
            dialog = super.onCreateViewCompat(inflater, container, savedInstanceState);
            mWebView = dialog.findViewById(R.id.webView);
        }
        // isTransparentWindow is false unless setDimDarkWindow(false) was called, so the layout
        // background is normally kept.
        if (isTransparentWindow && dialog != null) {
            dialog.setBackgroundColor(Color.TRANSPARENT);
        }
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mListener != null) mListener.onPageFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Older callback path, used for errors reported without a request object.
                super.onReceivedError(view, errorCode, description, failingUrl);
                onPageError(failingUrl, errorCode, description);
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the page itself counts; the base class is not called, since it passes
                // page errors on to the legacy method above as well.
                if (request.isForMainFrame()) {
                    // The description is a CharSequence and is cast to String here.
                    onPageError(view.getUrl(), error.getErrorCode(), (String) error.getDescription());
                }
            }
        });
        // A null URL leaves the web view empty; setUrl can still load one later.
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
        if (mListener != null) {
            // Runs after loadUrl has been issued, so the listener receives a web view that is
            // already loading.
            mListener.onCreateWebView(mWebView);
        }
        return dialog;
    }

    private void onPageError(String url, int code, String description) {
        // Loading is stopped before the listener is told, so the listener never sees a load still
        // running.
        mWebView.stopLoading();
        if (mListener != null) {
            mListener.onReceivedError(url, code, description);
        }
    }

    public WebDialogFragment setOnWebDialogListener(OnWebDialogListener listener) {
        // One listener fills three roles, so OnWebDialogListener must also be an OnShowListener
        // and an OnDismissListener.
        this.mListener = listener;
        setOnShowListener(listener)
                .setOnDismissListener(listener);
        return this;
    }

    /**
     * true shows the web view as the whole dialog content, false uses the web dialog layout
     *
     * @param isFullScreen default false
     */
    public WebDialogFragment setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        // A later setCanceledOnTouchOutside call still overrides this, as showWebDialog does by
        // calling it afterwards.
        if (isFullScreen) setCanceledOnTouchOutside(false);
        return this;
    }

    public WebDialogFragment setDimDarkWindow(boolean dimDarkWindow) {
        // The flag is stored inverted: dimming on means the background is kept.
        this.isTransparentWindow = !dimDarkWindow;
        return this;
    }

    public WebDialogFragment setUrl(String url) {
        // The URL is kept either way, so a view created later loads it; exceptions from an
        // immediate load are printed and swallowed.
        this.mUrl = url;
        //after onCreateView
        if (mWebView != null) {
            try {
                mWebView.loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

}
