/*
 * Parses a flow from JSON and indexes every stage of its pages and sub-flow pages by uniqueID in
 * stageMap, so a stage can be found directly by id whichever page holds it.
 */
package is.leap.android.core.data.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A flow: its pages (flowSteps), its sub-flow pages (subFlows) and, across them, its stages by
 * unique id. It starts at the stage startStageUniqueId.
 */
public class Flow {
    public final int flowId;
    public final String startStageUniqueId;
    public final List<FlowStep> flowSteps;
    public final List<FlowStep> subFlows;
    public final Map<String, Stage> stageMap;

    private Flow(int flowId, String startStageUniqueId, List<FlowStep> flowSteps, List<FlowStep> subFlows) {
        this.flowId = flowId;
        this.startStageUniqueId = startStageUniqueId;
        this.flowSteps = flowSteps;
        this.subFlows = subFlows;
        this.stageMap = new HashMap<>();
        // Steps are indexed before sub-flows, so a sub-flow stage with the same uniqueID as a page
        // stage replaces it in the map.
        indexStages(flowSteps);
        indexStages(subFlows);
    }

    public Flow(Flow flow) {
        // The step lists are new but hold the same FlowStep objects, and the private constructor
        // rebuilds the stage map from them.
        this(flow.flowId, flow.startStageUniqueId, new ArrayList<>(flow.flowSteps), new ArrayList<>(flow.subFlows));
    }

    private void indexStages(List<FlowStep> steps) {
        for (FlowStep step : steps) {
            if (step.stages == null) continue;
            for (Stage stage : step.stages) {
                stageMap.put(stage.uniqueID, stage);
            }
        }
    }

    public static Flow fromJson(JSONObject json, String projectId) throws JSONException {
        // "id" is required, and getInt throws JSONException without it. The start stage id is null
        // when absent.
        return new Flow(json.getInt("id"), json.optString("startStageUniqueId", null),
                parseSteps(json.optJSONArray("steps"), projectId), parseSteps(json.optJSONArray("subFlows"), projectId));
    }

    private static List<FlowStep> parseSteps(JSONArray array, String projectId) throws JSONException {
        List<FlowStep> steps = new ArrayList<>();
        // A missing array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            steps.add(FlowStep.fromJson(array.getJSONObject(i), projectId));
        }
        return steps;
    }

    @Override
    public String toString() {
        return "Flow: " + flowId;
    }
}
