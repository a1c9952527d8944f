/*
 * Drives PageManager and StageManager through a StageSource whose answers come from the test's own
 * fields. staticFlow decides isFlowActive, firstStage and stagesById back the stage lookups, and
 * successes counts onSuccessStage calls. setUp builds the StageManager over the PageManager, so
 * stage detections and actions reach the page manager. Each test reads the outcome through
 * getStageList and successes.
 */
package is.leap.android.core.contextdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import is.leap.android.core.data.model.FlowStep;
import is.leap.android.core.data.model.Stage;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stage progress rules of PageManager and StageManager: transitions in a static flow, perFlow
 * limits and success stages outside one.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowRulesTest {

    private final Map<String, Stage> stagesById = new HashMap<>();
    private boolean staticFlow;
    private Stage firstStage;
    private int successes;
    private PageManager pages;
    private StageManager stages;

    /**
     * onSuccessStage only counts, so a test can check how often the flow was ended with success.
     */
    private final StageSource source = new StageSource() {
        @Override public void onSuccessStage() { successes++; }
        @Override public boolean isFlowActive() { return staticFlow; }
        @Override public Stage getStageByUniqueId(String uniqueID) { return stagesById.get(uniqueID); }
        @Override public Stage getFirstStage() { return firstStage; }
    };

    /**
     * Registers each parsed stage under its uniqueID, so transitions that name a, b or c resolve
     * through getStageByUniqueId.
     */
    private Stage stage(String json) throws JSONException {
        Stage stage = Stage.fromJson(new JSONObject(json), "test", "p1");
        stagesById.put(stage.uniqueID, stage);
        return stage;
    }

    @Before
    public void setUp() {
        pages = new PageManager(source);
        stages = new StageManager(pages);
    }

    @Test
    public void staticFlowFollowsTransitionsFromTheFirstStage() throws JSONException {
        // Stage a names both next b and nextSteps [b, c], with an empty prev.
        Stage a = stage("{id:1,name:a,type:SEQUENCE,uniqueID:a,nativeIdentifiers:[x],"
                + "transition:{next:b,prev:'',nextSteps:[b,c]}}");
        Stage b = stage("{id:2,name:b,type:SEQUENCE,uniqueID:b,nativeIdentifiers:[y],transition:{next:c,prev:a}}");
        // Stage c has no transition and is a success stage.
        Stage c = stage("{id:3,name:c,type:SEQUENCE,uniqueID:c,nativeIdentifiers:[z],isSuccess:true}");
        staticFlow = true;
        firstStage = a;

        // In a static flow with nothing detected yet, only the first stage is listed.
        assertEquals(Arrays.asList(a), pages.getStageList());
        stages.onStageDetected(a);
        assertEquals("only the current stage is detected", Arrays.asList(a), pages.getStageList());

        stages.onActionTaken();
        // After an action on a the list is [b, c], taken from nextSteps, not just b from next.
        assertEquals("nextSteps win over next", Arrays.asList(b, c), pages.getStageList());

        stages.onStageDetected(b);
        stages.onActionTaken();
        assertEquals(Arrays.asList(c), pages.getStageList());

        stages.onStageDetected(c);
        stages.onActionTaken();
        // An action on success stage c ends the flow once.
        assertEquals("finishing a success stage ends the flow", 1, successes);
    }

    @Test
    public void perFlowLimitDropsSeenStagesUntilRefresh() throws JSONException {
        // One page with two stages: tip may be seen once per flow and is a success stage; cta has
        // no limit.
        FlowStep page = FlowStep.fromJson(new JSONObject("{id:7,name:home,nativeIdentifiers:[p],stages:["
                + "{id:1,name:tip,type:SEQUENCE,uniqueID:s1,nativeIdentifiers:[x],frequency:{perFlow:1},isSuccess:true},"
                + "{id:2,name:cta,type:SEQUENCE,uniqueID:s2,nativeIdentifiers:[y]}]}"), "p1");
        Stage tip = page.stages.get(0);
        Stage cta = page.stages.get(1);

        pages.onPageDetected(page);
        assertEquals(Arrays.asList(tip, cta), pages.getStageList());

        // Detecting tip and then cta makes tip count as seen once.
        stages.onStageDetected(tip);
        stages.onStageDetected(cta);
        assertEquals("a stage seen perFlow times leaves the page", Arrays.asList(cta), pages.getStageList());
        assertEquals("leaving a seen success stage ends the flow", 1, successes);

        // reset alone keeps the seen count, so tip stays off the page when it is detected again.
        pages.reset();
        pages.onPageDetected(page);
        assertEquals(Arrays.asList(cta), pages.getStageList());

        // refresh comes before reset here, and it clears the seen counts.
        pages.refresh();
        pages.reset();
        pages.onPageDetected(page);
        assertTrue("a new flow forgets the seen counts", pages.getStageList().contains(tip));
    }

    @Test
    public void aStageRemovedOnPauseEndsTheFlowOnce() throws JSONException {
        // The same page as above: tip is limited to once per flow and is a success stage.
        FlowStep page = FlowStep.fromJson(new JSONObject("{id:7,name:home,nativeIdentifiers:[p],stages:["
                + "{id:1,name:tip,type:SEQUENCE,uniqueID:s1,nativeIdentifiers:[x],frequency:{perFlow:1},isSuccess:true},"
                + "{id:2,name:cta,type:SEQUENCE,uniqueID:s2,nativeIdentifiers:[y]}]}"), "p1");
        pages.onPageDetected(page);
        stages.onStageDetected(page.stages.get(0));
        // A pause falls between the two detections; the flow still ends with exactly one success.
        stages.pause();
        stages.onStageDetected(page.stages.get(1));
        assertEquals(1, successes);
    }
}
