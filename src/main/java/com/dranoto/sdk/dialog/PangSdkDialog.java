package com.dranoto.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.dranoto.sdk.fragment.FragmentHelper;

/**
 * Public entry points; each call delegates to DialogManager or builds a new fragment.
 */
public class PangSdkDialog {

    /**
     * show network error dialog
     *
     * @param parent activity
     */
    public static void showNetworkErrorDialog(@NonNull Activity parent, DialogInterface.OnClickListener listener) {
        DialogManager.showNetworkErrorDialog(parent, listener);
    }

    /**
     * network error need to finish game
     *
     * @param parent activity
     */
    public static void showNetworkErrorFinishDialog(@NonNull Activity parent) {
        DialogManager.showNetworkErrorFinishDialog(parent);
    }

    /**
     * show game finish dialog
     *
     * @param parent   activity
     * @param listener finish handler
     */
    public static void showGameFinishDialog(@NonNull Activity parent, DialogInterface.OnClickListener listener) {
        DialogManager.showGameFinishDialog(parent, listener);
    }

    /**
     * show custom message dialog
     *
     * @param parent        activity
     * @param title         dialog title string resId
     * @param message       dialog message string resId
     * @param positiveText  positive button string resId
     * @param negativeText  negative button string resId
     * @param clickListener button click callback
     */
    public static void showMessageDialog(@NonNull Activity parent, @StringRes int title, @StringRes int message,
                                         @StringRes int positiveText, @StringRes int negativeText,
                                         DialogInterface.OnClickListener clickListener) {
        // Passing 0 leaves that element as inflated. If positiveText and negativeText are both 0,
        // no button is set, so the default layout adds an OK positive button.
        DialogManager.getBaseDialog().setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText)
                .setNegativeButton(negativeText)
                .setOnClickListener(clickListener)
                .show(parent);
    }

    /**
     * show custom message dialog
     *
     * @param parent        activity
     * @param title         dialog title string
     * @param message       dialog message string
     * @param positiveText  positive button string
     * @param negativeText  negative button string
     * @param clickListener button click callback
     */
    public static void showMessageDialog(@NonNull Activity parent, String title, String message,
                                         String positiveText, String negativeText,
                                         DialogInterface.OnClickListener clickListener) {
        // A null string clears that element the same way a 0 id does; with both button strings
        // null the default OK button is added.
        DialogManager.getBaseDialog().setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText)
                .setNegativeButton(negativeText)
                .setOnClickListener(clickListener)
                .show(parent);
    }

    /**
     * show web dialog, default canceledOnTouchOutside is false, dimDarkWindow is true
     *
     * @param parent   current context
     * @param url      web dialog url
     * @param listener listener
     */
    public static void showWebDialog(@NonNull Activity parent, String url, OnWebDialogListener listener) {
        // Defaults: no cancel on outside touch, background dimmed.
        showWebDialog(parent, false, true, url, listener);
    }

    /**
     * show web dialog
     *
     * @param parent               current context
     * @param canceledOnTouchOutside web dialog touch outside cancelable
     * @param dimDarkWindow          dim window
     * @param url                  web dialog url
     * @param listener             listener
     */
    public static void showWebDialog(@NonNull Activity parent, boolean canceledOnTouchOutside,
                                     boolean dimDarkWindow, String url, OnWebDialogListener listener) {
        // setFullScreen(true) forces no outside cancel; the later setCanceledOnTouchOutside call
        // then sets the caller's value, so keep it after setFullScreen. It returns the base type,
        // so the WebDialogFragment setters must come before it.
        FragmentHelper.instantiate(parent, WebDialogFragment.class)
                .setUrl(url)
                .setDimDarkWindow(dimDarkWindow)
                .setFullScreen(true)
                .setOnWebDialogListener(listener)
                .setCanceledOnTouchOutside(canceledOnTouchOutside)
                .show(parent);
    }
}
