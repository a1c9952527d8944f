/*
 * Records the most recently created or resumed activity through a weak reference and, when
 * LeapCoreCache.isLeapEnabled is set, passes resume and pause events on to a
 * ContextDetectionListener. Two activities matched by canonical class name are skipped by every
 * callback that does work. Pause is forwarded as onActivityStopped, and the stored activity is
 * never cleared, since the destroyed callback is empty.
 */
package is.leap.android.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import is.leap.android.core.contextdetection.ContextDetectionListener;
import is.leap.android.core.data.LeapCoreCache;

import java.lang.ref.WeakReference;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * A weak reference lets a finished activity be garbage-collected, after which getActivity
     * yields null.
     */
    private WeakReference<Activity> currentActivity;
    private final ContextDetectionListener contextDetector;

    ActivityTracker(ContextDetectionListener contextDetector) {
        this.contextDetector = contextDetector;
    }

    Activity getActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    /**
     * Null returns false. A class without a canonical name, such as an anonymous or local class,
     * also returns false, since equals on null is false.
     */
    public boolean isIgnoredActivity(Activity activity) {
        if (activity == null) return false;

        String canonicalClassName = activity.getClass().getCanonicalName();
        if ("is.leap.android.creator.ui.activity.LeapScannerActivity".equals(canonicalClassName)
                || "is.leap.android.creator.ui.activity.LeapQrSecretActivity".equals(canonicalClassName)
        ) return true;

        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        if (isIgnoredActivity(activity)) {
            // Leap's own activities are not tracked as the current activity
            return;
        }
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!LeapCoreCache.isLeapEnabled) {
            return;
        }
        if (!isIgnoredActivity(activity)) {
            LeapLogger.log("ActivityLifecycleCallbacks: onActivityPaused(): " + activity.getClass().getSimpleName());
            contextDetector.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isIgnoredActivity(activity))
            // Leap's own activities are not tracked as the current activity
            return;

        LeapLogger.log(activity.getClass().getSimpleName());

        // The activity is recorded before the enabled check, so getActivity stays current even
        // while Leap is disabled.
        currentActivity = new WeakReference<>(activity);

        if (!LeapCoreCache.isLeapEnabled) {
            return;
        }

        LeapLogger.log("ActivityLifecycleCallbacks: onActivityResumed(): " + activity.getClass().getSimpleName());
        contextDetector.onActivityResume(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

}
