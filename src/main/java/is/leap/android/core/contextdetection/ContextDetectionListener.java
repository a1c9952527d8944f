/*
 * Declares the callbacks a context-detection component receives. They cover starting, stopping and
 * resetting detection, logout, project props updates, activity resume, start and stop, a
 * client-set user id, and SDK initialisation with its api key, uid and session id.
 */
package is.leap.android.core.contextdetection;

import android.app.Activity;

import is.leap.android.core.data.model.ProjectProps;

/**
 * Listener for context detection related events
 */
public interface ContextDetectionListener extends ContextEventListener {
    void onStartDetection();
    void onStopDetection();
    void onDetectionReset();
    void onLogout();
    void onProjectPropsUpdated(ProjectProps props);
    void onActivityResume(Activity activity);
    void onActivityStarted(Activity activity);
    void onActivityStopped(Activity activity);
    void onSetUserIdCalledByClient();
    void onSdkInitialised(String apiKey, String leapUid, String sessionId);
}
