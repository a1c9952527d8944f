package is.leap.android.core.data.model;

/**
 * One entry of a flow menu: the flow's project and its name.
 */
public class LeapFlowItem {
    public final String projectId;
    public final String name;

    public LeapFlowItem(String projectId, String name) {
        this.projectId = projectId;
        this.name = name;
    }
}
