/*
 * Contract for loading one project or the full configuration for a segmentation key, with results
 * delivered through ProjectDataRepository's project callback, state listener and done listener.
 */
package is.leap.android.core;

import is.leap.android.core.data.model.ProjectProps;
import is.leap.android.core.data.repository.ProjectDataRepository;

public interface ConfigLoader {
    void loadProject(String segmentationKey, ProjectProps props, ProjectDataRepository.ProjectCallback callback, ProjectDataRepository.DoneListener done);
    void loadConfig(String segmentationKey, ProjectDataRepository.StateListener stateListener, ProjectDataRepository.DoneListener done);
}
