/*
 * Static factories that configure a new BaseDialogFragment for common situations and show it on an
 * activity. The network error overloads funnel into one method, defaulting to an OK button and no
 * listener. Every call creates a fresh fragment, so no configuration carries over between dialogs.
 */
package com.dranoto.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.R;

public class DialogManager {

    public static BaseDialogFragment getBaseDialog() {
        return new BaseDialogFragment();
    }

    public static void showNetworkErrorDialog(@NonNull Activity parent) {
        // With a null listener the button still dismisses, but nothing is notified.
        showNetworkErrorDialog(parent, null);
    }

    public static void showNetworkErrorDialog(@NonNull Activity parent, DialogInterface.OnClickListener listener) {
        showNetworkErrorDialog(parent, android.R.string.ok, listener);
    }

    /**
     * Show the network error dialog with the given positive button text.
     */
    public static void showNetworkErrorDialog(@NonNull Activity parent, @StringRes int btnRes, DialogInterface.OnClickListener listener) {
        BaseDialogFragment dialog = getBaseDialog();
        getNetworkErrorDialog(dialog, btnRes, listener)
                .show(parent);
    }

    /**
     * Fills the fragment it is given rather than creating one; the chained setters all return that
     * same fragment.
     */
    private static BaseDialogFragment getNetworkErrorDialog(BaseDialogFragment fragment, @StringRes int btnRes, DialogInterface.OnClickListener listener) {
        return fragment.setTitle(R.string.dialog_network_error_title)
                .setMessage(R.string.dialog_network_error_msg)
                .setPositiveButton(btnRes)
                .setOnClickListener(listener);
    }

    public static void showNetworkErrorFinishDialog(final Activity parent) {
        // The callback ignores which, so gameFinish runs on the button press and also on a
        // back-press cancel, which reports 0.
        showNetworkErrorDialog(parent, R.string.finish_game, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PangSdk.getInstance().gameFinish(parent);
            }
        });
    }

    /**
     * Show a dialog asking whether to end the game.
     *
     * @param parent activity
     */
    public static void showGameFinishDialog(Activity parent, DialogInterface.OnClickListener listener) {
        BaseDialogFragment dialog = getBaseDialog();
        // No title is set; the positive button ends the game and the negative one cancels.
        dialog.setMessage(R.string.dialog_finish_game_ask_msg)
                .setPositiveButton(R.string.finish_game)
                .setNegativeButton(android.R.string.cancel)
                .setOnClickListener(listener)
                .show(parent);
    }

    /**
     * Show the withdrawn account dialog.
     *
     * @param activity  activity
     * @param canReturn whether the account can still be restored
     */
    public static void showWithdrawAccountDialog(final Activity activity, final boolean canReturn,
                                                 final DialogInterface.OnClickListener listener) {
        BaseDialogFragment dialog = getBaseDialog();
        // Strings are resolved through the activity, so the string setters are used, and outside
        // touches are turned off.
        dialog.setTitle(activity.getString(R.string.dialog_withdraw_login_title))
                .setOnClickListener(listener)
                .setCanceledOnTouchOutside(false);
        if(canReturn) {
            dialog.setMessage(activity.getString(R.string.dialog_withdraw_login_msg))
                    .setPositiveButton(activity.getString(R.string.return_withdraw))
                    .setNegativeButton(android.R.string.cancel);
        } else {
            // Here only a negative button labelled OK exists, so the default positive OK is not
            // added, and pressing it reports BUTTON_NEGATIVE.
            dialog.setMessage(activity.getString(R.string.dialog_login_return_user_over_days))
                    .setNegativeButton(activity.getString(android.R.string.ok));
        }

        dialog.show(activity);
    }
}
