/*
 * An immutable record of one project start request: the project's id, two flags and an optional
 * sub-flow id, all fixed at construction and read back through getters.
 */
package is.leap.android.core.data.model;

/**
 * What the app asks of a project when it starts one: embed it, reset it, or start one of its
 * sub-flows.
 */
public class ProjectProps {
    public final String projectID;
    private final boolean embed;
    private final boolean resetProject;
    private final String subFlowProjectID;

    public ProjectProps(String projectID, boolean embed, boolean resetProject, String subFlowProjectID) {
        this.projectID = projectID;
        this.embed = embed;
        this.resetProject = resetProject;
        this.subFlowProjectID = subFlowProjectID;
    }

    public String getProjectID() {
        return projectID;
    }

    public boolean isEmbed() {
        return embed;
    }

    public boolean isResetProject() {
        return resetProject;
    }

    public String getSubFlowProjectID() {
        return subFlowProjectID;
    }

    /**
     * True only for a non-empty sub-flow id, so both null and "" count as no sub-flow requested.
     */
    public boolean startSubFlowProjectCalledByClient() {
        return subFlowProjectID != null && !subFlowProjectID.isEmpty();
    }

    @Override
    public String toString() {
        return "ProjectProps{projectID=" + projectID + ", embed=" + embed + ", reset=" + resetProject + ", subFlow=" + subFlowProjectID + "}";
    }
}
