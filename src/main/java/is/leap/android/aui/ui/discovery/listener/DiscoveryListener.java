/*
 * Callbacks DiscoveryManager fires when a discovery is opted into, dismissed, auto-started, handed
 * to a sub flow or asked to change language.
 */
package is.leap.android.aui.ui.discovery.listener;

import is.leap.android.core.data.model.LeapFlowDiscovery;

public interface DiscoveryListener {
    void onFlowOpted(int flowId);

    void onLanguageButtonClicked(LeapFlowDiscovery discovery);

    void onOpenDeepLink(String projectId, String deepLink, String flowTitle);

    void onSubFlow(String subflowId);

    void onDismiss();

    void onFlowAutoStarted();
}
