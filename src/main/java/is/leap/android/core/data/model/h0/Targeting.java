/*
 * Parses the targeting payload into projects keyed by project id, segments in array order, and two
 * maps from config path to last-updated marker. getUpdatedSegments compares the matching segments
 * against a previous Targeting and an earlier marker map, and reports which config paths are new
 * or changed. removeInvalidSegments prunes this instance's segment marker map of config paths
 * whose segments no longer match.
 */
package is.leap.android.core.data.model.h0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Targeting {
    public final Map<String, Project> projects;

    final List<Segment> segments;
    public final Map<String, String> projectLastUpdated;
    public final Map<String, String> segmentLastUpdated;

    private Targeting(Map<String, Project> projects, List<Segment> segments, Map<String, String> projectLastUpdated, Map<String, String> segmentLastUpdated) {
        this.projects = projects;
        this.segments = segments;
        this.projectLastUpdated = projectLastUpdated;
        this.segmentLastUpdated = segmentLastUpdated;
    }

    public static Targeting fromJson(String payload) throws JSONException {
        // A null or empty payload yields null instead of an empty Targeting.
        if (payload != null && !payload.isEmpty()) {
            JSONObject jsonObject = new JSONObject(payload);
            return fromJson(jsonObject);
        }
        return null;
    }

    public static Targeting fromJson(JSONObject json) throws JSONException {
        JSONArray projectsJsonArray = json.optJSONArray("projects");
        Map<String, Project> projects = new HashMap<>();
        Map<String, String> projectLastUpdated = new HashMap<>();
        if (projectsJsonArray != null && projectsJsonArray.length() > 0) {
            for (int index = 0; index < projectsJsonArray.length(); index++) {
                Project project = Project.fromJson((JSONObject) projectsJsonArray.get(index));
                // Duplicate project ids or config paths keep the last entry in array order.
                projects.put(project.projectId, project);
                projectLastUpdated.put(project.configPath, project.lastUpdatedAt);

            }
        }
        JSONArray segmentsJsonArray = json.optJSONArray("segments");
        List<Segment> segments = new ArrayList<>();
        Map<String, String> segmentLastUpdated = new HashMap<>();
        if (segmentsJsonArray != null && segmentsJsonArray.length() != 0) {
            for (int index = 0; index < segmentsJsonArray.length(); index++) {
                Segment segment = Segment.fromJson((JSONObject) segmentsJsonArray.get(index));
                segmentLastUpdated.put(segment.configPath, segment.lastUpdatedAt);
                segments.add(segment);
            }
        }
        return new Targeting(projects, segments, projectLastUpdated, segmentLastUpdated);
    }

    private boolean isSegmentUpdated(Targeting previous, Segment segment) {
        if (previous != null) {
            // Lookup is by config path, so a segment missing from the previous Targeting gives
            // null and isUpdatedFrom returns false.
            Segment previousSegment = previous.getSegment(segment.configPath);
            return segment.isUpdatedFrom(previousSegment);
        } else {
            return false;
        }
    }

    private Segment getSegment(String key) {
        // Returns the first segment whose config path equals the key, or null when none does.
        for (Segment segment : segments) {
            if (segment.configPath.equals(key)) {
                return segment;
            }
        }
        return null;
    }

    public Map<String, String> getUpdatedSegments(Targeting previous, Map<String, String> previousSegmentLastUpdated, Map<String, Long> customValues, Map<String, String> defaultValues) {
        Map<String, String> updatedSegments = new HashMap<>();
        if (segments != null && !segments.isEmpty()) {
            for (Segment segment : segments) {
                boolean segmentUpdated = false;
                boolean segmentSeenFirstTime = false;
                // Non-matching segments are never reported. A matching segment is reported when
                // its marker differs from the previous Targeting's segment at the same config
                // path, or when it is unchanged but absent from previousSegmentLastUpdated. For
                // example, a path missing from both previous sources is reported as first seen,
                // while one present with an equal marker is skipped.
                if (segment.matches(customValues, defaultValues)) {
                    segmentUpdated = isSegmentUpdated(previous, segment);
                    // previousSegmentLastUpdated must be non-null whenever any segment matches,
                    // because containsKey is called on it.
                    segmentSeenFirstTime = !segmentUpdated && !previousSegmentLastUpdated.containsKey(segment.configPath);
                }
                if (segmentUpdated || segmentSeenFirstTime) {
                    updatedSegments.put(segment.configPath, segment.lastUpdatedAt);
                }
            }
        }
        return updatedSegments;
    }

    public void removeInvalidSegments(Map<String, Long> customValues, Map<String, String> defaultValues) {
        if (segments != null && !segments.isEmpty()) {
            for (Segment segment : segments) {
                if (!segment.matches(customValues, defaultValues)) {
                    // This removes the entry from this instance's segmentLastUpdated map in place,
                    // so callers reading that map afterwards no longer see paths tied to a
                    // non-matching segment.
                    segmentLastUpdated.remove(segment.configPath);
                }
            }
        }
    }
}
