/*
 * Provides a full-window FrameLayout that hosts the SDK's fragments, routes the back key to the
 * topmost back-stack fragment, and shows a themed spinner while blocking touches. On a back press,
 * the key-down starts tracking on the top BaseFragment's view. The key-up then calls that
 * fragment's onBackPressed only if the press was tracked. With an empty back stack and finishing
 * enabled, the key-up opens the game finish dialog instead. showProgress and hideProgress share
 * isTouchable and the lazily created mProgressBar. getInstance reuses the container already in the
 * window, or adds one on the first call.
 */
package com.dranoto.sdk.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.R;
import com.dranoto.sdk.fragment.BaseFragment;
import com.dranoto.sdk.theme.PangThemeProvider;
import com.dranoto.sdk.util.PangLog;

import java.lang.ref.WeakReference;

/**
 * 모든 화면이 보여지는 윈도우 컨테이너입니다.
 */
public class WindowContainerLayout extends FrameLayout {
    private static final String TAG = "WindowContainerView";

    /**
     * Set false by showProgress and true by hideProgress. While false, onTouchEvent consumes every
     * touch that reaches this layout.
     */
    private boolean isTouchable = true;
    /**
     * Defaults to false. A back release with an empty back stack opens the finish dialog only when
     * this is true.
     */
    private boolean isFinishable;
    /**
     * Weak, so the view does not keep the activity alive. When get() returns null, back key events
     * return false.
     */
    private WeakReference<Activity> mRef;
    private ProgressBar mProgressBar;

    public WindowContainerLayout(@NonNull Context context) {
        super(context);
        // This id is what getInstance looks up, so later calls reuse this container instead of
        // adding another one.
        setId(R.id.pang_fragment_container);
        mRef = new WeakReference<>((Activity) context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Activity currentActivity = mRef.get();
            if ( currentActivity == null ) {
                return false;
            }

            FragmentManager fm = currentActivity.getFragmentManager();

            if ( event.getAction() == KeyEvent.ACTION_DOWN && fm.getBackStackEntryCount() > 0 ) {
                // 버튼을 눌렀을때 현재 보여지고 있는 프래그먼트에서 처리해야한다는 상태 변화를 감지
                Fragment top = fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
                BaseFragment fragment = top instanceof BaseFragment ? (BaseFragment) top : null;
                if ( fragment != null && fragment.getView() != null ) {
                    // Records the down event so the matching up can be recognised with isTracking.
                    // Returning true consumes the down.
                    fragment.getView().getKeyDispatcherState().startTracking(event, fragment);
                    return true;
                }
            } else if ( event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() ){
                if ( fm.getBackStackEntryCount() > 0 ) {
                    // backKeyDown 상태로 변화되었던 프래그먼트에서 백버튼을 처리
                    Fragment top = fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
                    BaseFragment fragment = top instanceof BaseFragment ? (BaseFragment) top : null;
                    if ( fragment != null && fragment.getView() != null
                            && fragment.getView().getKeyDispatcherState() != null
                            && fragment.getView().getKeyDispatcherState().isTracking(event) ) {
                        // 현재 물리적인 버튼을 해제하여도 안전한 상태의 프래그먼트라면 백버튼 event 발생
                        if ( fragment.onBackPressed() ) {
                            return true;
                        }
                    }
                    // The stack is not empty but the fragment did not handle the press. The event
                    // is reported unhandled without being passed to super.
                    return false;
                } else {
                    // If not finishable, control falls through to super.dispatchKeyEvent.
                    if ( isFinishable ) {
                        PangSdk.getInstance().showGameFinishDialog(currentActivity, null);
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setFinishable(boolean isFinishable) {
        this.isFinishable = isFinishable;
    }

    public void showProgress() {
        // An index of -1 appends the spinner after every existing child, so it draws on top.
        showProgress(-1);
    }

    public void showProgress(final int index) {
        // Touch blocking starts at once, before the posted runnable creates or shows the spinner.
        isTouchable = false;

        post(new Runnable() {
            @Override
            public void run() {
                if (mProgressBar == null) {
                    // The themed context is only used to resolve the color attribute. The bar
                    // itself is built with the view's own context.
                    Context context = new ContextThemeWrapper(getContext(), PangThemeProvider.getTheme());
                    mProgressBar = new ProgressBar(getContext());

                    try {
                        TypedValue typedValue = new TypedValue();
                        context.getTheme().resolveAttribute(R.attr.progressBarColor, typedValue, true);
                        // Tints the spinner with the theme's progressBarColor. On any exception
                        // the trace is printed and the default color stays.
                        mProgressBar.getIndeterminateDrawable().setColorFilter(typedValue.data, PorterDuff.Mode.MULTIPLY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    // For example, showProgress(0) inserts the spinner as the first child, so
                    // every existing child draws over it.
                    if (index >= 0) {
                        addView(mProgressBar, index, layoutParams);
                    } else {
                        addView(mProgressBar, layoutParams);
                    }
                } else if (mProgressBar.getVisibility() != View.VISIBLE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void hideProgress() {
        isTouchable = true;

        // Posted, and checked when it runs, so the hide comes after a show runnable already in
        // the queue.
        post(new Runnable() {
            @Override
            public void run() {
                if (mProgressBar != null && mProgressBar.getVisibility() != View.GONE) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While blocked, this returns true, so touches no child consumed stop here.
        return !isTouchable || super.onTouchEvent(event);
    }

    /**
     * 화면에 출력될 {@link WindowContainerLayout}의 인스턴스를 반환한다.
     *
     * @param activity 현재 안드로이드 {@link Activity}
     * @return 인스턴스
     */
    @Nullable
    public static WindowContainerLayout getInstance(@NonNull Activity activity) {
        WindowContainerLayout windowContainerView;

        try {
            // If looking up the window throws, an error is logged and null is returned.
            windowContainerView = (WindowContainerLayout) activity.getWindow().findViewById(R.id.pang_fragment_container);
        } catch (Exception e) {
            PangLog.e(TAG, "Window is null");
            return null;
        }

        // The first call for a window adds a match-parent container over the existing content.
        if (windowContainerView == null) {
            windowContainerView = new WindowContainerLayout(activity);
            activity.getWindow().addContentView(windowContainerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        return windowContainerView;
    }
}
