/*
 * Holds the flow being run along with its name and key, and answers stage and step lookups against
 * that flow. startFlow sets all three. restoreFlow sets only the flow. onFlowCompleted marks the
 * key completed in the cache before clearing everything.
 */
package is.leap.android.core.contextdetection;

import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.Flow;
import is.leap.android.core.data.model.FlowStep;
import is.leap.android.core.data.model.ProjectParam;
import is.leap.android.core.data.model.Stage;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the running flow, its selected flow name and its flow key. clearFlowFields empties all
 * three together.
 */
public class FlowSession {

    private Flow currentFlow;
    private String selectedFlowName;
    private String flowKey;

    private void setFlow(Flow flow) {
        // A null flow keeps the previous flow. startFlow still overwrites the flow name and
        // key.
        if (flow == null) {
            return;
        }
        currentFlow = new Flow(flow);
        LeapLogger.logContextManager("Current flow: " + flow);
    }

    public Stage getStageByUniqueId(String uniqueID) {
        // A null flow or null id gives null instead of a lookup.
        return currentFlow == null || uniqueID == null ? null : currentFlow.stageMap.get(uniqueID);
    }

    public void resetFlow() {
        clearFlowFields();
    }

    public void startFlow(Flow flow, String flowName, String projectId) {
        setFlow(flow);
        selectedFlowName = flowName;
        flowKey = projectId;
    }

    public int getFlowId() {
        // Returns -1 when there is no flow. getProjectParam passes that value to the cache
        // unchanged.
        return currentFlow != null ? currentFlow.flowId : -1;
    }

    /**
     * Leaves the flow name and key as they were; a null flow changes nothing.
     */
    void restoreFlow(Flow sessionFlow) {
        setFlow(sessionFlow);
    }

    /**
     * Sub-flows come before flow steps in the result. No flow gives null, while a flow with
     * neither list gives an empty list.
     */
    public List<FlowStep> getFlowSteps() {
        if (currentFlow == null) {
            return null;
        }
        List<FlowStep> steps = new ArrayList<>();
        if (currentFlow.subFlows != null) {
            steps.addAll(currentFlow.subFlows);
        }
        if (currentFlow.flowSteps != null) {
            steps.addAll(currentFlow.flowSteps);
        }
        return steps;
    }

    public ProjectParam getProjectParam() {
        return LeapCoreCache.getProjectParam(getFlowId(), "flow_");
    }

    public String getSelectedFlowName() {
        return selectedFlowName;
    }

    public String getFlowKey() {
        return flowKey;
    }

    /**
     * Null when there is no flow or its start stage id has no entry in stageMap.
     */
    public Stage getFirstStage() {
        if (currentFlow == null) {
            return null;
        }
        String startStageUniqueId = currentFlow.startStageUniqueId;
        return getStageByUniqueId(startStageUniqueId);
    }

    public void onFlowCompleted() {
        // Must run before clearFlowFields, which nulls flowKey.
        LeapCoreCache.setProjectCompleted(flowKey);
        clearFlowFields();
    }

    public boolean hasSubFlows() {
        if (currentFlow == null) {
            return false;
        }
        return currentFlow.subFlows != null && !currentFlow.subFlows.isEmpty();
    }

    public void clearFlowFields() {
        currentFlow = null;
        flowKey = null;
        selectedFlowName = null;
    }
}
