/*
 * Shows a terms-of-service and privacy consent screen built from two URLs passed as arguments.
 * Consent is recorded in preferences once both required boxes are checked and confirm is pressed.
 * The checkbox listener keeps confirm enabled only while the terms and privacy boxes are both
 * checked, and each detail button opens its URL in a web dialog. Leaving without consent, by back
 * press or by the view being destroyed, raises a dialog. Its Finish button calls gameFinish, and
 * its dismissal re-shows this fragment with the same URLs and callback if the fragment is no
 * longer added.
 */
package com.dranoto.sdk.terms;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.R;
import com.dranoto.sdk.dialog.BaseDialogFragment;
import com.dranoto.sdk.dialog.DialogManager;
import com.dranoto.sdk.dialog.WebDialogFragment;
import com.dranoto.sdk.fragment.BaseFragment;
import com.dranoto.sdk.fragment.FragmentHelper;
import com.dranoto.sdk.view.PangCheckBox;

/**
 * 약관동의 Popup
 */

public final class TermsFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = TermsFragment.class.getSimpleName();

    private static final String EXTRA_TERMS_URL = "extra_terms_url";
    private static final String EXTRA_PRIVACY_URL = "extra_privacy_url";

    private PangCheckBox checkTerms;
    private PangCheckBox checkPrivacy;
    private PangCheckBox checkNotifyNight;
    private View btnConfirm;

    private String mTermsUrl;
    private String mPrivacyUrl;

    /**
     * Packs both URLs into the arguments that onCreateViewCompat reads back. It also passes the
     * callback through, so a re-shown instance reports to the same receiver.
     */
    public static void show(Activity activity, String termsUrl, String privacyUrl, OnFragmentResultCallback callback) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_TERMS_URL, termsUrl);
        arguments.putString(EXTRA_PRIVACY_URL, privacyUrl);
        FragmentHelper.instantiate(activity, TermsFragment.class)
                .setOnFragmentResultCallback(callback)
                .show(activity, arguments);
    }

    @Nullable
    @Override
    public View onCreateViewCompat(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The assignments inside the condition fill mTermsUrl and mPrivacyUrl as a side effect. If
        // the arguments or either URL are missing, a network-error dialog is shown and no view is
        // built, which leaves the checkbox fields null.
        if (getArguments() == null ||
                (mTermsUrl = getArguments().getString(EXTRA_TERMS_URL)) == null ||
                (mPrivacyUrl = getArguments().getString(EXTRA_PRIVACY_URL)) == null) {
            onError();
            return null;
        }

        View v = inflater.inflate(R.layout.frag_terms, container, false);

        checkTerms = (PangCheckBox) v.findViewById(R.id.checkTerms);
        checkPrivacy = (PangCheckBox) v.findViewById(R.id.checkPrivacy);
        checkNotifyNight = (PangCheckBox) v.findViewById(R.id.checkNotifyNight);
        btnConfirm = v.findViewById(R.id.btnConfirm);
        // Confirm starts disabled and is enabled by onCheckedChanged only when both required boxes
        // are checked; the night notification box is optional and has no listener.
        btnConfirm.setEnabled(false);

        checkTerms.setOnCheckedChangeListener(this);
        checkPrivacy.setOnCheckedChangeListener(this);
        btnConfirm.setOnClickListener(this);
        v.findViewById(R.id.btnAll).setOnClickListener(this);
        v.findViewById(R.id.btnShowTerms).setOnClickListener(this);
        v.findViewById(R.id.btnShowPrivacy).setOnClickListener(this);
        return v;
    }

    private void onError() {
        DialogManager.showNetworkErrorFinishDialog(getActivity());
    }

    private void onPageError() {
    }

    private void agree() {
        // The First_Agreement event is sent only while isFirst_Agreement still reports true, and
        // setFirst_Agreement is called before the event is sent.
        if (getPreferences().isFirst_Agreement()) {
            getPreferences().setFirst_Agreement();
            PangSdk.getInstance().notifyEvent("First_Agreement", null);
        }

        getPreferences().setAgreement(true);
        getPreferences().setTermsServiceUrl(mTermsUrl);
        getPreferences().setPrivacyPolicyUrl(mPrivacyUrl);
        // Success is reported only after the agreement flag and both URLs have been stored.
        setResult(Activity.RESULT_OK);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press, so the screen stays open and the user is asked
        // to agree or finish instead.
        showNeedAgreeDialog();
        return true;
    }

    private void showNeedAgreeDialog() {
        // The activity is captured now because the dismiss listener can run after this fragment is
        // detached, when getActivity() would return null.
        final Activity act = getActivity();
        final BaseDialogFragment dialogFragment = DialogManager.getBaseDialog()
                .setMessage(R.string.dialog_cancel_terms_msg)
                .setPositiveButton(android.R.string.ok)
                .setNegativeButton(R.string.finish)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissing with OK leaves an attached fragment as it is. If the fragment
                        // was removed in the meantime, a fresh instance is shown with the same
                        // URLs and callback, so consent is still required.
                        if (!isAdded()) { // Not added fragment
                            show(act, mTermsUrl, mPrivacyUrl, getResultCallback());
                        }
                    }
                });

        dialogFragment.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) { // 종료
                    // Clearing the dismiss listener first stops the re-show when the dialog
                    // closes, so choosing Finish does not bring the terms back.
                    dialogFragment.setOnDismissListener(null);
                    PangSdk.getInstance().gameFinish(getActivity());
                }
            }
        }).show(getActivity());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnAll) {
            checkTerms.setChecked(true);
            checkPrivacy.setChecked(true);
            checkNotifyNight.setChecked(true);
            btnConfirm.setEnabled(true);
        } else if (id == R.id.btnConfirm) {
            // Confirm does nothing unless both required boxes are checked.
            if (!checkTerms.isChecked() || !checkPrivacy.isChecked()) {
                return;
            }
            getPreferences().setPushReceive(checkTerms.isChecked());
            getPreferences().setPushReceiveNight(checkNotifyNight.isChecked());
            agree();
        } else if (id == R.id.btnShowTerms) {
            // The checkbox label doubles as the title of the web dialog that shows the full text.
            showDetailTerms(mTermsUrl, checkTerms.getText().toString());
        } else if (id == R.id.btnShowPrivacy) {
            showDetailTerms(mPrivacyUrl, checkPrivacy.getText().toString());
        }
    }

    private void showDetailTerms(String url, String title) {
        FragmentHelper.instantiate(getActivity(), WebDialogFragment.class)
                .setUrl(url)
                .setTitle(title)
                .show(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Leaving the view without both required boxes checked prompts the agree dialog, and its
        // dismiss listener may re-show this fragment. Without URLs no view or boxes were made.
        if (checkTerms != null && (!checkTerms.isChecked() || !checkPrivacy.isChecked())) {
            showNeedAgreeDialog();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        btnConfirm.setEnabled(checkTerms.isChecked() && checkPrivacy.isChecked());
    }
}
