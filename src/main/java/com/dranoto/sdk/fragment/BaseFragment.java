package com.dranoto.sdk.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.R;
import com.dranoto.sdk.theme.PangThemeProvider;
import com.dranoto.sdk.util.DranoToSdkCommon;
import com.dranoto.sdk.util.Preferences;
import com.dranoto.sdk.view.WindowContainerLayout;

import java.util.Locale;

/**
 * A custom Fragment overriding onAttach and onCreateView.
 * We always use {@link #getLayoutInflaterCompat()} to inflate views.
 */

public abstract class BaseFragment extends Fragment implements View.OnTouchListener {

  private static final String TAG = "BaseFragment";

  /**
   * RESULT_CANCELED and RESULT_OK have the same values as in Activity; RESULT_FAILED is an extra
   * code.
   */
  public static final int RESULT_CANCELED = 0;
  public static final int RESULT_OK = -1;
  public static final int RESULT_FAILED = -2;

  private LayoutInflater mLayoutInflater;
  /**
   * Kept from attach on, since nothing else holds it until the inflater is built;
   * getContextCompat falls back to getActivity() before that.
   */
  private Context mLocaleContext;
  private boolean isFinished;
  private OnFragmentResultCallback mResultCallback;

  @Override
  public void onAttach(Context context) {
    // The locale-wrapped context is used for inflation instead of the host activity.
    mLocaleContext = updateBaseContextLocale(context);
    super.onAttach(context);
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onAttach(Activity activity) {
    // Below API 23 only this overload is called, so both must store the context.
    mLocaleContext = updateBaseContextLocale(activity);
    super.onAttach(activity);
  }

  private Context updateBaseContextLocale(Context context) {
    final Locale locale = PangSdk.getInstance().getLocale();

    // From API 24 a new context carries the locale. The legacy path changes the activity's own
    // resources in place, so the whole activity switches locale.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return updateResourcesLocale(context, locale);
    }

    return updateResourcesLocaleLegacy(context, locale);
  }

  @TargetApi(Build.VERSION_CODES.N)
  private Context updateResourcesLocale(Context context, Locale locale) {
    final Configuration configuration = new Configuration(context.getResources().getConfiguration());
    configuration.setLocale(locale);

    return context.createConfigurationContext(configuration);
  }

  private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
    final Resources resources = context.getResources();
    final Configuration configuration = resources.getConfiguration();
    configuration.locale = locale;
    resources.updateConfiguration(configuration, resources.getDisplayMetrics());

    return context;
  }

  /**
   * Return view inflated by the themed inflater from {@link #getLayoutInflaterCompat()}.
   * The given inflater is ignored.
   *
   * @param inflater inflater
   * @param container container
   * @param savedInstanceState savedInstanceState
   * @return view
   */
  @Nullable
  @Override
  public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      Bundle savedInstanceState) {

    // The given inflater is replaced so views get the SDK theme and locale.
    inflater = getLayoutInflaterCompat();

    return onCreateViewCompat(inflater, container, savedInstanceState);
  }

  public LayoutInflater getLayoutInflaterCompat() {
    // Built once; later theme or context changes do not reach this fragment's inflater.
    if (mLayoutInflater == null) {
      mLayoutInflater = LayoutInflater.from(
          new ContextThemeWrapper(getContextCompat(), PangThemeProvider.getTheme()));
    }
    return mLayoutInflater;
  }

  public Context getContextCompat() {
    if (mLocaleContext != null) {
      return mLocaleContext;
    }
    return getActivity();
  }

  @Nullable
  public abstract View onCreateViewCompat(LayoutInflater inflater, @Nullable ViewGroup container,
      Bundle savedInstanceState);

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The root consumes every touch, so taps do not fall through to views under the SDK window.
    view.setOnTouchListener(this);
    view.setId(R.id.pang_fragment_root);
  }

  private FragmentTransaction applyAnimationTransaction(FragmentTransaction transaction) {
    return transaction.setCustomAnimations(R.animator.dim_animator, 0);
  }

  public BaseFragment setOnFragmentResultCallback(OnFragmentResultCallback resultCallback) {
    mResultCallback = resultCallback;
    return this;
  }

  protected OnFragmentResultCallback getResultCallback() {
    return mResultCallback;
  }

  protected void setResult(int resultCode) {
    setResult(resultCode, null);
  }

  protected void setResult(int resultCode, Bundle data) {

    // Finishes before the callback runs, so the callback may show another fragment.
    finish();

    if (mResultCallback != null) {
      mResultCallback.onFragmentResult(resultCode, data);
    }
  }

  public void show(Activity activity) {
    show(activity, null);
  }

  protected String getName() {
    return getClass().getName();
  }

  public void show(final Activity act, final Bundle args) {

      final String name = getName();

      // Fragment transactions must run on the UI thread.
      act.runOnUiThread(new Runnable() {
        @Override
        public void run() {

          // Without a container window nothing is shown and the arguments are not set.
          if (WindowContainerLayout.getInstance(act) == null) {
            return;
          }

          try {
            setArguments(args);
          } catch (Exception e) {
            e.printStackTrace();
          }

          synchronized (this){

            FragmentTransaction transaction = applyAnimationTransaction(act.getFragmentManager().beginTransaction());

            // An already added fragment is only unhidden and gets no second back stack entry.
            if (isAdded()) {
              // If the fragment had been added before,
              // only set its visibility to visible.
              if (isHidden()) {
                commitAdaptive(transaction.show(BaseFragment.this));
              }
              return;
            }

            // The tag and the back stack name are both getName(); FragmentHelper finds the top
            // fragment by looking up the entry name as a tag, so the two must stay equal. A
            // fragment shown again after finishing starts unfinished.
            isFinished = false;
            commitAdaptive(transaction.add(R.id.pang_fragment_container, BaseFragment.this,
                name).addToBackStack(name));
          }
        }
      });
  }

  /**
   * Commits even after the activity state is saved, where commit() would throw and leave the
   * transaction unusable; a failure is ignored.
   */
  protected void commitAdaptive(final FragmentTransaction transaction) {
    try {
      transaction.commitAllowingStateLoss();
    } catch (Exception e) {

    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // popBackStack() pops the top entry, which is expected to be this fragment.
    if (isFinished) {
      // finish() was called while not resumed, so pop now.
      getFragmentManager().popBackStack();
    }
  }

  protected void finish() {
    // Guards against popping twice when finish() is called repeatedly.
    if (isFinished || isRemoving()) {
      return;
    }
    isFinished = true;
    // If not resumed, the pop is deferred to onResume.
    if (isResumed()) {
      getFragmentManager().popBackStack();
    }
  }

  public synchronized boolean onBackPressed() {

    // Back cancels by default and always counts as handled.
    setResult(RESULT_CANCELED);
    return true;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return true;
  }

  protected DranoToSdkCommon.AppData getAppData() {
    return AppDataHub.getAppDataInstance();
  }

  protected Preferences getPreferences() {
    return AppDataHub.getPref();
  }

  /**
   * Only exists to reach the protected static accessors of DranoToSdkCommon.
   */
  private static final class AppDataHub extends DranoToSdkCommon {

    private static AppData getAppDataInstance() {
      return getAppData();
    }

    private static Preferences getPref() {
      return getPreferences();
    }
  }

  public interface OnFragmentResultCallback {

    /**
     * Fragment callback.
     * @param resultCode Base result code
     * @param data result data
     */
    void onFragmentResult(final int resultCode, final Bundle data);
  }
}
