/*
 * Runs a full context detection pass under Robolectric and checks which context reaches the UI.
 * The test clears LeapCore's static internal field by reflection, initialises the core, enables
 * Leap and applies a config for project d8. That config's context entry home matches a view by its
 * tag. A TextView tagged home fills the activity. resume() tells the registered ActivityTracker of
 * the resume and idles the main looper so the pass runs. The listener records each handled
 * instruction as its event and context id. The result is checked first outside a flow and then
 * after onFlowStarted.
 */
package is.leap.android.core.contextdetection.detector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import is.leap.android.core.ActivityTracker;
import is.leap.android.core.LeapCore;
import is.leap.android.core.LeapCoreInternal;
import is.leap.android.core.contextdetection.ContextManager;
import is.leap.android.core.contract.UIContextContract;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.CacheSnapshot;
import is.leap.android.core.data.model.ContextGroup;
import is.leap.android.core.data.model.IconSetting;
import is.leap.android.core.data.model.Instruction;
import is.leap.android.core.data.model.LeapContext;
import is.leap.android.core.data.model.LeapFlowDiscovery;
import is.leap.android.core.data.model.LeapLanguage;
import is.leap.android.core.data.model.SoundInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What a detection pass hands to the UI: outside a flow the matching discovery or assist with the
 * highest weight; while a flow runs, the checkpoint stage of its detected page (a page linked to
 * another page is not detected on its own).
 */
@RunWith(RobolectricTestRunner.class)
public class ContextDetectorTest {

    /**
     * The %s gives every context its own uniqueId, u1 to u5, with the same tooltip on home.
     */
    private static final String INSTRUCTION = "instruction:{uniqueId:u%s,assistInfo:{type:TOOLTIP,identifier:home}}";
    /**
     * Each entry is the handled event name and context id, e.g. "assist 9302".
     */
    private final List<String> shown = new ArrayList<>();

    @Test
    public void passHandsTheBestContextOrTheFlowStageToTheUi() throws Exception {
        // A fresh core, whatever an earlier test in this JVM did to the one it set up.
        Field internal = LeapCore.class.getDeclaredField("internal");
        // internal is static, so passing null as the target sets the class field itself.
        internal.setAccessible(true);
        internal.set(null, null);
        LeapCore.init(RuntimeEnvironment.getApplication());
        LeapCoreCache.isLeapEnabled = true;
        LeapCoreCache.applyCacheSnapshotInitial(CacheSnapshot.fromJson(new JSONObject(
                "{projectParameters:{projectId:p8,deploymentId:d8},"
                        + "contextEntries:{home:{assistGroupId:Activity,definition:{idParams:{idType:TAG,tag:home},returnView:true}}},"
                        + "discoveries:[{id:9301,weight:2,nativeIdentifiers:[home]," + String.format(INSTRUCTION, 1) + "}],"
                        + "assists:[{id:9302,weight:5,nativeIdentifiers:[home]," + String.format(INSTRUCTION, 2) + "},"
                        + "{id:9303,weight:9,nativeIdentifiers:[elsewhere]," + String.format(INSTRUCTION, 3) + "}],"
                        + "flows:[{id:9304,startStageUniqueId:s1,steps:[{id:1,nativeIdentifiers:[home],stages:["
                        + "{id:1,name:a,type:SEQUENCE,uniqueID:s1,checkpoint:true,nativeIdentifiers:[home]," + String.format(INSTRUCTION, 4) + "}]},"
                        + "{id:2,weight:9,linkedPageId:5,nativeIdentifiers:[home],stages:["
                        + "{id:2,name:b,type:SEQUENCE,uniqueID:s2,checkpoint:true,nativeIdentifiers:[home]," + String.format(INSTRUCTION, 5) + "}]}]}]}"),
                RuntimeEnvironment.getApplication().getFilesDir().getPath()));
        ContextManager manager = LeapCoreInternal.getContextDetector();
        // Registers the listener, so every handled instruction lands in shown.
        LeapCoreInternal.Injector.getUIListener(listener);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView home = new TextView(activity);
        home.setText("Home");
        // The tag matches idParams tag home, so every context listing home can be detected.
        home.setTag("home");
        activity.setContentView(home);

        manager.onStart();
        resume(activity);
        // 9302 beats 9301 by weight, 5 to 2, and 9303 is left out because it does not match home.
        assertEquals("assist 9302", last());

        manager.onFlowStarted(9304);
        resume(activity);
        // Step 2 weighs more but is linked to another page, so it is not detected; the checkpoint
        // stage of step 1, id 1, is handed over as event "flow".
        assertEquals("flow 1", last());
    }

    private String last() {
        // Null when nothing has been handled yet.
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    // The core may have been set up with an earlier test's Application, whose tracker is told here.
    private static void resume(Activity activity) throws Exception {
        // Reads the Application's private callback list by reflection to reach the tracker the
        // core registered.
        Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacks.setAccessible(true);
        // Iterates over a copy, so a callback that changes the list cannot break the loop.
        for (Object callback : ((List<?>) callbacks.get(LeapCoreInternal.getApp())).toArray()) {
            if (callback instanceof ActivityTracker) ((ActivityTracker) callback).onActivityResumed(activity);
        }
        // Runs the tasks posted to the main looper, where the detection pass and its UI call take
        // place.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only onInstructionHandled records anything; every other callback does nothing, and
     * isInDiscovery always answers false.
     */
    private final UIContextContract.ContextListener listener = new UIContextContract.ContextListener() {
        @Override
        public void onInstructionHandled(LeapContext context, String event, ContextGroup group, Instruction instruction,
                                         WebView webView, boolean isWebEnabled, String screenName, long timeSpentOnScreen) {
            shown.add(event + " " + context.id);
        }

        @Override
        public void onConfigFetched(Map<String, List<SoundInfo>> soundsMap, Map<String, String> contentMap,
                                    Map<String, String> resourceMap, ArrayList<LeapLanguage> languages,
                                    Map<String, IconSetting> uiSettings, Set<String> flowKeys) {
        }

        @Override
        public void onOfflineConfigFetched(Map<String, List<SoundInfo>> soundsMap, Map<String, String> contentMap,
                                           Map<String, String> resourceMap) {
        }

        @Override public void onSubFlowAutoStart(LeapFlowDiscovery discovery) { }
        @Override public void onLeapContextEvent(String event) { }
        @Override public boolean isInDiscovery() { return false; }
        @Override public void onActivityPause() { }
        @Override public void onActivityResume(Activity activity) { }
        @Override public void onOrientationChange(int orientation) { }
        @Override public void resetUiComponents() { }
        @Override public void resetPastUserExpForProject(int discoveryId) { }
        @Override public void onLogout() { }
        @Override public void onSetUserIdCalledByClient() { }
    };
}
