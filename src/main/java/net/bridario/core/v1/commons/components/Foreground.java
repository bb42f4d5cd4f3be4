package net.bridario.core.v1.commons.components;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the app comes to the foreground (its first activity starts) and when
 * it goes to the background (its last started activity stops). A restart caused by a
 * configuration change, such as a rotation, is not reported.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground sInstance;

    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private int mStartedActivities = 0;
    private boolean mChangingConfigurations = false;

    Foreground() {
    }

    /**
     * Returns the single instance, registering it with the application on the first call.
     */
    public static Foreground get(Application application) {
        if (sInstance == null) {
            sInstance = new Foreground();
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedActivities++;
        // The activity recreated after a configuration change does not count as a return.
        if (mStartedActivities == 1 && !mChangingConfigurations) {
            for (Listener listener : mListeners) {
                listener.onBecameForeground();
            }
        }
        mChangingConfigurations = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedActivities--;
        mChangingConfigurations = activity.isChangingConfigurations();
        if (mStartedActivities == 0 && !mChangingConfigurations) {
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
