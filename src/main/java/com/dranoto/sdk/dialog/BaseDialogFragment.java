/*
 * Builds a simple message dialog as a fragment: the setters record a title, a message, up to three
 * buttons, an optional content view and listeners, and each returns the fragment for chaining.
 * onCreateViewCompat then inflates the default frame layout, places the content view and fills the
 * text views from those fields, so values set after the view exists show only when it is created
 * again. Button clicks, back presses and enabled outside-touch cancels all dismiss first and then
 * report to the one click listener. The show listener runs on each resume and the dismiss listener
 * when the view is destroyed.
 */
package com.dranoto.sdk.dialog;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dranoto.sdk.R;
import com.dranoto.sdk.fragment.BaseFragment;

import java.util.UUID;

public class BaseDialogFragment extends BaseFragment implements DialogInterface, View.OnClickListener {

    private static final String TAG = "BaseDialogFragment";

    /**
     * A fresh random id for each instance, returned by getName, so two dialogs of this class never
     * report the same name.
     */
    private final String mName = UUID.randomUUID().toString();
    private View mCustomView;
    /**
     * Each slot has a string field and a resource field; the string wins when both are set, and a
     * resource of 0 means unset.
     */
    private String titleStr;
    private String msgStr;
    private String positiveStr;
    private String negativeStr;
    private String neutralStr;
    private
    @StringRes
    int titleRes;
    private
    @StringRes
    int msgRes;
    private
    @StringRes
    int positiveRes;
    private
    @StringRes
    int negativeRes;
    private
    @StringRes
    int neutralRes;

    /**
     * 0 means no layout; it is only read when no view object was given.
     */
    private
    @LayoutRes
    int mCustomViewRes;

    private OnClickListener mListener;
    private OnDismissListener mDismissListener;
    private OnShowListener mShowListener;

    /**
     * False unless set, so outside touches do nothing by default.
     */
    private boolean canceledOnTouchOutside;

    @Nullable
    @Override
    public View onCreateViewCompat(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The root of dialog_default_layout must be a FrameLayout or this cast throws.
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.dialog_default_layout, container, false);
        // Precedence is view object, then layout resource, then the default message layout; an
        // inflated view is stored in mCustomView, so a later recreation reuses it.
        if (mCustomView != null) {
            // A view kept from an earlier creation still sits in the old layout.
            if (mCustomView.getParent() != null) ((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
            layout.addView(mCustomView);
        } else if (mCustomViewRes != 0) {
            mCustomView = inflater.inflate(mCustomViewRes, layout, false);
            layout.addView(mCustomView);
        } else {
            mCustomView = inflater.inflate(R.layout.dialog_msg, layout, false);
            layout.addView(mCustomView);
            // Only the default layout gets a fallback button; for example, a dialog built with
            // just setMessage shows one positive OK button, and positiveRes stays set afterwards.
            if (negativeStr == null && neutralStr == null && positiveStr == null
                    && negativeRes == 0 && neutralRes == 0 && positiveRes == 0) {
                positiveRes = android.R.string.ok;    //default ok button
            }
        }
        // Lookups cover the whole layout, content view included; an id that is missing is skipped.
        setText(layout, R.id.title, titleStr, titleRes);
        setText(layout, R.id.message, msgStr, msgRes);
        setButton(layout, R.id.buttonPositive, positiveStr, positiveRes);
        setButton(layout, R.id.buttonNegative, negativeStr, negativeRes);
        setButton(layout, R.id.buttonNeutral, neutralStr, neutralRes);
        return layout;
    }

    @Override
    protected String getName() {
        return mName;
    }

    /**
     * Every button that is found gets the click handler, even without text; visibility only
     * changes when a label exists, otherwise the layout's own setting stays.
     */
    private void setButton(View dialog, int btnId, String text, int textRes) {
        TextView btn = dialog.findViewById(btnId);
        if (btn == null) return;
        btn.setOnClickListener(this);
        if (text != null || textRes != 0) applyText(btn, text, textRes);
    }

    /**
     * Callers only reach the resource branch with a nonzero id, because of their guards.
     */
    private void applyText(TextView textView, String text, int resId) {
        if (text != null) {
            textView.setText(text);
        } else {
            textView.setText(resId);
        }
        textView.setVisibility(View.VISIBLE);
    }

    private void setText(View dialog, int msgId, String stringText, int textRes) {
        // With nothing set the view keeps the layout's default text and visibility.
        if (stringText == null && textRes == 0) return;

        TextView txtMsg = dialog.findViewById(msgId);
        if (txtMsg != null) {
            applyText(txtMsg, stringText, textRes);
        }
    }

    /**
     * Each text setter clears its counterpart, so the last call for a slot decides what shows.
     */
    public BaseDialogFragment setTitle(String text) {
        titleRes = 0;
        titleStr = text;
        return this;
    }

    public BaseDialogFragment setTitle(int resId) {
        titleStr = null;
        titleRes = resId;
        return this;
    }

    public BaseDialogFragment setMessage(String text) {
        msgRes = 0;
        msgStr = text;
        return this;
    }

    public BaseDialogFragment setMessage(int resId) {
        msgStr = null;
        msgRes = resId;
        return this;
    }

    public BaseDialogFragment setPositiveButton(String text) {
        positiveRes = 0;
        positiveStr = text;
        return this;
    }

    public BaseDialogFragment setNegativeButton(String text) {
        negativeRes = 0;
        negativeStr = text;
        return this;
    }

    public BaseDialogFragment setNeutralButton(String text) {
        neutralRes = 0;
        neutralStr = text;
        return this;
    }

    public BaseDialogFragment setPositiveButton(int resId) {
        positiveStr = null;
        positiveRes = resId;
        return this;
    }

    public BaseDialogFragment setNegativeButton(int resId) {
        negativeStr = null;
        negativeRes = resId;
        return this;
    }

    public BaseDialogFragment setNeutralButton(int resId) {
        neutralStr = null;
        neutralRes = resId;
        return this;
    }

    public BaseDialogFragment setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public BaseDialogFragment setOnClickListener(DialogInterface.OnClickListener listener) {
        mListener = listener;
        return this;
    }

    public BaseDialogFragment setOnDismissListener(OnDismissListener dismissListener) {
        mDismissListener = dismissListener;
        return this;
    }

    public BaseDialogFragment setOnShowListener(OnShowListener showListener) {
        mShowListener = showListener;
        return this;
    }

    /**
     * Does not clear mCustomViewRes, but the view object takes precedence anyway.
     */
    public BaseDialogFragment setView(View customView) {
        mCustomView = customView;
        return this;
    }

    public BaseDialogFragment setView(int customViewResId) {
        mCustomViewRes = customViewResId;
        return this;
    }

    /**
     * Dismisses before notifying, and only the three button ids produce a callback, with the
     * matching BUTTON_ constant.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        dismiss();
        if (mListener == null) return;
        if (R.id.buttonPositive == viewId) {
            mListener.onClick(this, BUTTON_POSITIVE);
        } else if (R.id.buttonNeutral == viewId) {
            mListener.onClick(this, BUTTON_NEUTRAL);
        } else if (R.id.buttonNegative == viewId) {
            mListener.onClick(this, BUTTON_NEGATIVE);
        }
    }

    @Override
    protected void commitAdaptive(FragmentTransaction ft) {
        // The commit may run after the activity saved its state; that change can then be lost on
        // restore instead of throwing.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning from the background notifies
        // again.
        if (mShowListener != null) {
            mShowListener.onShow(this);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void cancel() {
        // Reports which = 0, which matches none of the BUTTON_ constants (-1, -2, -3), so the
        // listener can tell a cancel from a button press.
        dismiss();
        if (mListener == null) return;
        mListener.onClick(this, 0);
    }

    @Override
    public void dismiss() {
        finish();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true to consume the back press after cancelling.
        cancel();
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true whether or not it cancels, so the touch is always consumed.
        if (canceledOnTouchOutside) {
            cancel();
        }
        return true;
    }

    /**
     * The dismiss listener is notified when the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onDismiss(this);
    }

    /**
     * Passes this fragment as the DialogInterface; onDestroyView calls it, and outside callers may
     * too.
     */
    public void onDismiss(DialogInterface dialog) {
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
        }
    }
}
