/*
 * Declares the operations for loading a project, saving and clearing session targeting, fetching
 * remote and offline configuration, and syncing settings. Results come back through the nested
 * listener interfaces rather than return values, except getSettings, which returns its map
 * directly.
 */
package is.leap.android.core.data.repository;

import is.leap.android.core.data.model.ProjectProps;
import is.leap.android.core.data.model.SoundInfo;
import is.leap.android.core.data.model.h0.Project;
import is.leap.android.core.data.model.h0.Targeting;

import java.util.List;
import java.util.Map;

public interface ProjectDataRepository {
    void loadProject(final ProjectCallback cb, ProjectProps props);

    /**
     * Variants of loadProject that also take a Project, and in the last case a forceDownload flag.
     */
    void loadProjectWithCallback(final ProjectCallback cb, ProjectProps props, Project project);

    void loadProjectWithOptions(final ProjectCallback cb, ProjectProps projectProps, boolean forceDownload, Project project);

    void onLogout();

    void saveSession(Targeting target);

    void clearSession(Targeting target);

    void fetchConfigForUserId(StateListener listener);

    void fetchConfig(StateListener listener);

    void fetchOfflineConfig(OfflineConfigListener offlineConfigListener, List<String> locationIds);

    Map<String, String> getSettings();

    void syncSettings(DoneListener listener, Map<String, String> settings);

    void loadCachedSettings(DoneListener listener);

    /**
     * Loading can report loaded, changed or error, and onComplete is a separate signal from these.
     */
    interface ProjectCallback {
        void onProjectLoaded(ProjectProps props);

        void onProjectChanged(ProjectProps props);

        void onProjectError(String error);

        void onComplete();
    }

    interface StateListener {
        void onStateChanged(boolean hasFlaggedParam);

        void onStop();
        
        void onStart();
    }

    interface OfflineConfigListener {
        /**
         * Offline results arrive as three maps, the first holding lists of SoundInfo per string
         * key.
         */
        void onOfflineConfigFetched(Map<String, List<SoundInfo>> soundsMap, Map<String, String> contentMap, Map<String, String> resourceMap);
    }

    /**
     * Signals completion only, with no result value.
     */
    interface DoneListener {
        void onDone();
    }
}
