package is.leap.android.core.data.model;

/**
 * A sub-flow project listed by a flow menu.
 */
public class ProjectEntry {
    public final String projectId;
    public final String name;

    public ProjectEntry(String projectId, String name) {
        this.projectId = projectId;
        this.name = name;
    }
}
