package com.dranoto.sdk.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dranoto.sdk.PangSdk;

import java.lang.ref.WeakReference;

/**
 * A helper for SDK fragments instantiation easily.
 */
@Keep
public final class FragmentHelper {

  /**
   * Returns the fragment of the given class, reusing one already added under its class name.
   * @param activity activity
   * @param fragmentClass fragment class
   * @param <T> type
   * @return BaseFragment
   */
  public static <T extends BaseFragment> T instantiate(Activity activity, Class<T> fragmentClass) {

    final String name = fragmentClass.getName();
    // Looks up by class name, the same tag that show() uses, so a showing fragment is reused.
    Fragment fragment = activity.getFragmentManager().findFragmentByTag(name);

    if(fragment == null){
      // Needs a public no-argument constructor; the new fragment is not added until show().
      fragment = Fragment.instantiate(activity, name);
    }
    return fragmentClass.cast(fragment);
  }

  /**
   * Invoke when the activity pressed back key.
   * Pick the last fragment, which added recently,
   * and call {@link BaseFragment#onBackPressed()}
   * @param activity activity
   * @return whether the top SDK fragment handled the back press
   */
  public static synchronized boolean onBackPressed(final @NonNull Activity activity) {
    final FragmentManager fm = activity.getFragmentManager();
    final int stackCount = fm.getBackStackEntryCount();
    if(stackCount > 0){
      // Only the top back stack entry is asked to handle back.
      final FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(stackCount - 1);
      if(entry == null){
        return false;
      }
      final String name = entry.getName();
      if(TextUtils.isEmpty(name)){
        return false;
      }

      final Fragment fragment = fm.findFragmentByTag(name);
      if(!(fragment instanceof BaseFragment)){
        return false;
      }

      // A fragment without a view is not created yet or already destroyed, and does not handle
      // back.
      return fragment.getView() != null && ((BaseFragment)fragment).onBackPressed();

    }

    return false;
  }

  /**
   * Invoke when the activity dispatch key event.
   * @param activity activity
   * @param event event
   * @param showFinishDialog show the game finish dialog when no SDK fragment is on the back stack
   * @return is handled
   */
  public static boolean dispatchKeyEvent(final @NonNull Activity activity, KeyEvent event, boolean showFinishDialog) {

    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      final FragmentManager fm = activity.getFragmentManager();
      // On key down the press is tracked against the top SDK fragment and consumed, so the
      // matching up event can be recognised.
      if (event.getAction() == KeyEvent.ACTION_DOWN && fm.getBackStackEntryCount() > 0) {
        final String name = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
        // The game's own fragments are not handled here.
        final Fragment top = fm.findFragmentByTag(name);
        final BaseFragment fragment = top instanceof BaseFragment ? (BaseFragment) top : null;
        if(fragment == null || fragment.getView() == null){
          return false;
        }
        fragment.getView().getKeyDispatcherState().startTracking(event, fragment);
        return true;
      }

      // A canceled up event, such as after a long press, is ignored.
      if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
        if (fm.getBackStackEntryCount() > 0) {
          final String name = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
          // The game's own fragments are not handled here.
          final Fragment top = fm.findFragmentByTag(name);
          final BaseFragment fragment = top instanceof BaseFragment ? (BaseFragment) top : null;
          if(fragment == null || fragment.getView() == null){
            return false;
          }

          // Only an up whose down was tracked here triggers onBackPressed().
          return fragment.getView().getKeyDispatcherState() != null &&
              fragment.getView().getKeyDispatcherState().isTracking(event) &&
              fragment.onBackPressed();
        } else {
          // pang fragment stack is empty: show the game finish dialog if requested
          if (showFinishDialog) {
            PangSdk.getInstance().showGameFinishDialog(activity, null);
            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * Callback notified when SDK fragments appear on or disappear from the back stack.
   */
  @Keep
  public static abstract class OnSdkUICallback implements FragmentManager.OnBackStackChangedListener {

    private WeakReference<FragmentManager> mWeakFragmentMgr;
    /**
     * Changes only on a transition, so onShow() and onHide() each fire once per change.
     */
    private boolean isShowing;

    public OnSdkUICallback(Activity act) {
      // Weak, so the listener does not keep the FragmentManager alive; once it is cleared, changes
      // are ignored.
      mWeakFragmentMgr =new WeakReference<>(act.getFragmentManager());
    }

    @Override
    public void onBackStackChanged() {
      if(mWeakFragmentMgr == null || mWeakFragmentMgr.get() == null){
        return;
      }

      final FragmentManager fm = mWeakFragmentMgr.get();
      final int stackCount = fm.getBackStackEntryCount();
      // Scans the whole stack: any SDK fragment with a view counts as showing, not only the top
      // one.
      for(int i = 0; i < stackCount; i++){
        final FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);

        if(entry == null){
          continue;
        }
        final String name = entry.getName();
        if(TextUtils.isEmpty(name)){
          continue;
        }

        Fragment fragment = fm.findFragmentByTag(name);
        if(fragment instanceof BaseFragment && fragment.getView() != null){
          if(!isShowing){
            isShowing = true;
            onShow();
          }
          return;
        }
      }

      if(isShowing){
        isShowing = false;
        onHide();
      }
    }

    /**
     * Is anything showing in SDK.
     * @return is showing
     */
    public boolean isShowing(){
      return isShowing;
    }

    /**
     * Invoke when there are currently no SDK windows.
     */
    public abstract void onHide();

    /**
     * Invoke when there is an SDK window appears on top.
     */
    public abstract void onShow();

  }

}
