package com.dranoto.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 앱이 화면에 보이는지(foreground) 추적한다. 시작된 Activity 가 하나라도 있으면 foreground 이고,
 * 마지막 Activity 가 멈추면 background 가 된다. 바뀔 때마다 등록된 Listener 에 알린다.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground sInstance;

    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    private int mStarted;

    /**
     * Only the first call registers; later calls return the same instance.
     */
    public static synchronized Foreground init(Application application) {
        if (sInstance == null) {
            sInstance = new Foreground();
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    public static Foreground get(Context context) {
        return init((Application) context.getApplicationContext());
    }

    /**
     * A listener already added is not added twice.
     */
    public void addListener(Listener listener) {
        mListeners.addIfAbsent(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mStarted++ == 0) {
            for (Listener listener : mListeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mStarted > 0 && --mStarted == 0) {
            for (Listener listener : mListeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
