/*
 * Callback that reports a project event with a message and its project params.
 */
package is.leap.android.core.contextdetection;

import is.leap.android.core.data.model.ProjectParam;

public interface ProjectEventTracker {
     void trackProjectEvent(String message, ProjectParam params);
}
