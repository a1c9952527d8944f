package is.leap.android.core.data.model;

import android.view.View;

import is.leap.android.core.LeapLogger;
import is.leap.android.core.util.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What to show for a context: its assist and its sound (by name; the sound of each language is
 * attached from the config's sounds). The views it is shown against are set at detection time.
 */
public class Instruction {
    public final String uniqueId;
    public final String soundName;
    public final AssistInfo assistInfo;
    public Map<String, SoundInfo> soundInfoMap = new HashMap<>();
    private WeakReference<View> targetView;
    private WeakReference<View> containerView;
    private WeakReference<View> appBarView;

    private Instruction(String uniqueId, String soundName, AssistInfo assistInfo) {
        this.uniqueId = uniqueId;
        this.soundName = soundName;
        this.assistInfo = assistInfo;
    }

    /**
     * Null input gives null. tag names the owner in the log; type, origin and projectId are the
     * owner's.
     */
    public static Instruction fromJson(JSONObject json, String tag, String type, String origin, String projectId) throws JSONException {
        if (json == null) return null;
        AssistInfo assistInfo = AssistInfo.fromJson(json.optJSONObject("assistInfo"));
        if (assistInfo == null) LeapLogger.log(tag + ": instruction without assistInfo (" + type + ", " + origin + ", " + projectId + ")");
        return new Instruction(JsonUtils.getOptionalString(json, "uniqueId"), JsonUtils.getOptionalString(json, "sound"), assistInfo);
    }

    public boolean isValid() {
        return assistInfo != null;
    }

    public void setTargetView(View view) {
        targetView = view == null ? null : new WeakReference<>(view);
    }

    public void setContainerView(View view) {
        containerView = view == null ? null : new WeakReference<>(view);
    }

    public void setAppBarView(View view) {
        appBarView = view == null ? null : new WeakReference<>(view);
    }

    public View getPointerView() {
        return targetView == null ? null : targetView.get();
    }

    public View getContainerView() {
        return containerView == null ? null : containerView.get();
    }

    public View getAppBarView() {
        return appBarView == null ? null : appBarView.get();
    }
}
