package is.leap.android.core.contextdetection;

import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.repository.ConfigStore;

public class ProjectEndHandler {

    private final DiscoveryManager discoveryManager;
    private final FlowSession flowSession;
    private ConfigStore projectRepository;

    public ProjectEndHandler(DiscoveryManager discoveryManager, FlowSession flowSession, ConfigStore projectRepository) {
        this.discoveryManager = discoveryManager;
        this.flowSession = flowSession;
        this.projectRepository = projectRepository;
    }

    /**
     * Only non-embedded projects pass their deployment id to addDisabledDeployment. The discovery
     * and flow are always cleared after that, even for embedded projects.
     */
    void handleProjectEnd(String projectDeploymentId, int discoveryId) {
        if (!LeapCoreCache.isProjectEmbedded(projectDeploymentId)) {
            projectRepository.addDisabledDeployment(projectDeploymentId);
        }

        discoveryManager.disablePermanently(discoveryId);

        flowSession.resetFlow();
    }
}
