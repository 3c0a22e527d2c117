/*
 * Shows the customer service menu screen and handles its buttons. The layout comes from the theme,
 * and each button is wired to this fragment's onClick. The notice, guide, Q&A and terms buttons
 * pass fixed URLs from CsManagerImp to CsManager.showPage, and only Q&A asks for the account id to
 * be added. Logout and account withdrawal each ask for confirmation in a dialog before closing the
 * screen and logging out. The cafe button is shown only when game information carries a non-zero
 * cafe id, and it reopens that view on the activity that started customer service.
 */
package com.dranoto.sdk.customer_service;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.R;
import com.dranoto.sdk.dialog.DialogManager;
import com.dranoto.sdk.fragment.BaseFragment;
import com.dranoto.sdk.login.LoginManager;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.Withdraw;

public class CsFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "CsFragment";

    @Nullable
    @Override
    public View onCreateViewCompat(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        TypedValue tv = new TypedValue();
        // The layout is resolved through the current theme's layout_cs attribute instead of a
        // fixed resource id, so each theme can supply its own layout.
        inflater.getContext().getTheme().resolveAttribute(R.attr.layout_cs, tv, true);
        View view = inflater.inflate(tv.resourceId, container, false);

        view.findViewById(R.id.btnNotices).setOnClickListener(this);
        view.findViewById(R.id.btnGuide).setOnClickListener(this);
        view.findViewById(R.id.btnQna).setOnClickListener(this);
        view.findViewById(R.id.btnTerms).setOnClickListener(this);
        view.findViewById(R.id.btnLogout).setOnClickListener(this);
        view.findViewById(R.id.btnWithdraw).setOnClickListener(this);
        view.findViewById(R.id.btnClose).setOnClickListener(this);

        View btnNaverCafe = view.findViewById(R.id.btnNaverCafe);
        // The null check comes first so getCafe_id is never called on a missing object. When
        // either test fails, the view keeps the visibility its layout gives it and gets no click
        // listener.
        if (getAppData().getGameInformation().getNaverAuthValueObject() != null
                && getAppData().getGameInformation().getNaverAuthValueObject().getCafe_id() != 0) {
            btnNaverCafe.setVisibility(View.VISIBLE);
            btnNaverCafe.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnClose) {
            finish();
        } else if (id == R.id.btnNotices) {
            // The third argument is false here, so the page gets only the game's pgmp data without
            // the account id.
            CsManager.getInstance().showPage(getActivity(), CsManagerImp.URL_NOTICE, false);
        } else if (id == R.id.btnGuide) {
            CsManager.getInstance().showPage(getActivity(), CsManagerImp.URL_GUIDE, false);
        } else if (id == R.id.btnQna) {
            // Q&A is the only page opened with true, which makes showPage add the account id and
            // fail if there is none.
            CsManager.getInstance().showPage(getActivity(), CsManagerImp.URL_MYQNA, true);
        } else if (id == R.id.btnTerms) {
            CsManager.getInstance().showPage(getActivity(), CsManagerImp.URL_OPERATION_RULE, false);
        } else if (id == R.id.btnLogout) {
            DialogManager.getBaseDialog()
                    .setMessage(R.string.dialog_logout_ask_msg)
                    .setPositiveButton(R.string.logout)
                    .setNegativeButton(android.R.string.cancel)
                    .setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button logs out. Cancel leaves the menu open and
                            // the session unchanged.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                finish();
                                LoginManager.getInstance().logout(getActivity());
                            }
                        }
                    })
                    .show(getActivity());
        } else if (id == R.id.btnWithdraw) {
            DialogManager.getBaseDialog()
                    .setTitle(R.string.withdraw_account)
                    .setMessage(R.string.dialog_withdraw_ask_msg)
                    .setPositiveButton(R.string.withdraw_account)
                    .setNegativeButton(android.R.string.cancel)
                    .setCanceledOnTouchOutside(false)
                    .setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // The request is sent only after the user confirms. The screen
                                // closes and the session ends only when the response reports
                                // success.
                                final Withdraw withdraw = new Withdraw(false);
                                withdraw.send(new Request.OnRequestListener<Withdraw>() {
                                    @Override
                                    public void onResponse(Withdraw response) {
                                        if (response.isSuccess()) {
                                            finish();
                                            LoginManager.getInstance().logout(getActivity());
                                        }
                                    }

                                    // A failed request, like an unsuccessful response, leaves the
                                    // menu open and shows nothing.
                                    @Override
                                    public void onError(Withdraw error) {
                                        //nop
                                    }
                                });
                            }
                        }
                    })
                    .show(getActivity());
        } else if (id == R.id.btnNaverCafe) {
            // The cast holds because CsManager's lazy holder always creates a CsManagerImp.
            CsManagerImp managerImp = (CsManagerImp) CsManager.getInstance();
            Activity activity = managerImp.getCallerActivity();
            // The caller is held weakly. If customer service was never opened through
            // startCustomerServiceActivity, or that activity is gone, the click does nothing and
            // the menu stays open.
            if (activity == null) {
                return;
            }
            finish();
            // The cafe view is hidden and then shown again on the caller activity, not on this
            // fragment's, so it reopens fresh after the menu closes.
            PangSdk.getInstance().hideNaverCafe(activity);
            PangSdk.getInstance().showNaverCafe(activity);
        }
    }
}
