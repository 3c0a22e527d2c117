/*
 * Shows the SDK's up to two notices, a global one and a game one, as dialogs one after the other.
 * The setters store the notices, hasNotices reports whether either is present, and showNotices
 * starts the chain with the global notice. When the global dialog is dismissed, the game notice is
 * shown if present, and the caller's callback gets RESULT_OK only after the last dialog closes.
 * Dismissing a notice whose type is "Exit" ends the game through PangSdk instead of continuing the
 * chain. getDialog turns one notice into a web dialog or a text dialog.
 */
package com.dranoto.sdk.notices;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dranoto.sdk.Constant;
import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.R;
import com.dranoto.sdk.dialog.BaseDialogFragment;
import com.dranoto.sdk.dialog.DialogManager;
import com.dranoto.sdk.dialog.WebDialogFragment;
import com.dranoto.sdk.fragment.BaseFragment;
import com.dranoto.sdk.network.vo.GetGameInformation;

class NoticesManagerImp extends NoticesManager implements Constant.ActivityValues {

        private static final String TAG = "NoticesManagerImp";

        /**
         * Type and format values are compared case-insensitively, so "confirm" and "CONFIRM" also
         * match.
         */
        private static final String TYPE_CONFIRM = "Confirm";
        private static final String TYPE_EXIT = "Exit";

        private static final String FORMAT_TEXT = "text";
        private static final String FORMAT_URL = "url";

        private GetGameInformation.Data.NoticeObject mGlobalNoticeObject;

        @Override
        public void setGlobalNoticeObject(GetGameInformation.Data.NoticeObject globalNoticeObject) {
            mGlobalNoticeObject = globalNoticeObject;
        }

        private GetGameInformation.Data.NoticeObject mGameNoticeObject;

        @Override
        public void setGameNoticeObject(GetGameInformation.Data.NoticeObject gameNoticesObject) {
            this.mGameNoticeObject = gameNoticesObject;
        }

        @Override
        public boolean hasNotices() {
            // True when at least one of the two notices has been set; it does not check whether
            // they have already been shown.
            return !(mGlobalNoticeObject == null && mGameNoticeObject == null);
        }


        @Override
        public boolean showNotices(Activity act, @NonNull BaseFragment.OnFragmentResultCallback callback) {
            // The || short-circuits: if the global dialog is shown, the game notice is not shown
            // here but later from the global dialog's dismiss listener. When neither notice is set
            // this returns false and the callback is never called, so the caller must carry on by
            // itself.
            return showGlobalNoticeObject(act, callback) || showGameNoticeObject(act, callback);
        }

        private boolean showGameNoticeObject(final Activity act, final BaseFragment.OnFragmentResultCallback callback) {
            // Returning false lets the global dialog's listener fall back to calling the callback
            // directly.
            if (mGameNoticeObject == null) {
                return false;
            }

            BaseDialogFragment dialog = getDialog(mGameNoticeObject);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The type is read from the field when the dialog is dismissed, not when it
                    // was shown.
                    if (TYPE_EXIT.equalsIgnoreCase(mGameNoticeObject.getType())) {
                        PangSdk.getInstance().gameFinish(act);
                    } else {
                        callback.onFragmentResult(Activity.RESULT_OK, null);
                    }
                }
            });
            dialog.show(act);
            return true;

        }

        private boolean showGlobalNoticeObject(final Activity act, final BaseFragment.OnFragmentResultCallback callback) {
            if (mGlobalNoticeObject == null) {
                return false;
            }
            BaseDialogFragment dialog = getDialog(mGlobalNoticeObject);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (TYPE_EXIT.equalsIgnoreCase(mGlobalNoticeObject.getType())) {
                        PangSdk.getInstance().gameFinish(act);
                    } else {
                        // Example: with a global "Confirm" notice and a game notice set,
                        // dismissing the global dialog opens the game dialog and the callback
                        // waits for that one; with no game notice, the callback fires here.
                        if (!showGameNoticeObject(act, callback)) {
                            callback.onFragmentResult(Activity.RESULT_OK, null);
                        }
                    }
                }
            });
            dialog.show(act);
            return true;

        }

        private BaseDialogFragment getDialog(GetGameInformation.Data.NoticeObject noticesObject) {
            BaseDialogFragment frag;
            // For the "url" format desc is treated as a URL for a web dialog; any other format,
            // including null, shows desc as plain message text.
            if (FORMAT_URL.equalsIgnoreCase(noticesObject.getFormat())) {
                WebDialogFragment webFragment = new WebDialogFragment();
                webFragment.setUrl(noticesObject.getDesc());
                frag = webFragment;
            } else {
                frag = DialogManager.getBaseDialog();
                frag.setMessage(noticesObject.getDesc());
            }

            // A null or empty title falls back to the generic notices string.
            if (!TextUtils.isEmpty(noticesObject.getTitle())) {
                frag.setTitle(noticesObject.getTitle());
            } else {
                frag.setTitle(R.string.notices);
            }

            // Only "Confirm" gets an OK button and every other type gets the finish-game label.
            // This sets the label only; whether dismissing ends the game is decided separately by
            // the "Exit" checks in the dismiss listeners.
            if (TYPE_CONFIRM.equalsIgnoreCase(noticesObject.getType())) {
                frag.setPositiveButton(android.R.string.ok);
            } else {
                frag.setPositiveButton(R.string.finish_game);
            }

            return frag;
        }


}
