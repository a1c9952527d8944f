/*
 * Builds a real LeapAUIInternal and UIContextHandler on a Robolectric activity whose content holds
 * one anchor button at a fixed offset. It swaps the hub's listener to core for a dynamic proxy
 * that records every call as text in coreCalls. Each test hands the hub an instruction parsed from
 * JSON and idles the main looper, then finds the shown view by type in the decor tree. It acts on
 * that view by touch, click or direct call and asserts on what coreCalls received. forgetSdk runs
 * at the start of setUp and again after each test to clear the SDK's static instances. tapAnchor
 * and drag turn window positions into MotionEvents dispatched at the decor view.
 */
package is.leap.android.aui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import is.leap.android.aui.LeapAUIInternal;
import is.leap.android.aui.R;
import is.leap.android.aui.f.i.j.BaseAssistPresenter;
import is.leap.android.aui.f.m.AnchorContainer;
import is.leap.android.aui.ui.assist.view.DraggableLayout;
import is.leap.android.aui.ui.assist.view.FingerRippleView;
import is.leap.android.aui.ui.assist.view.HeaderView;
import is.leap.android.aui.ui.assist.view.RoundedCardView;
import is.leap.android.core.LeapCore;
import is.leap.android.core.LeapCoreInternal;
import is.leap.android.core.contextdetection.ContextManager;
import is.leap.android.core.contract.UIContextContract;
import is.leap.android.core.data.model.Instruction;
import is.leap.android.core.data.model.LeapFlowDiscovery;
import is.leap.android.core.data.model.SoundInfo;
import is.leap.android.core.data.model.WebContentAction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The UI hub shows each assist on the current activity when handed an instruction the way core's
 * detector hands it, reports taps and dismissals back to core, and plays and stops sounds.
 */
@RunWith(RobolectricTestRunner.class)
public class UIContextHandlerTest {
    // What the hub tells core: "method arg0 arg2 ..." (the instruction argument left out)
    private final List<String> coreCalls = new ArrayList<>();
    /**
     * Created only after the SDK and the activity exist, so that its constructor can register it
     * with core.
     */
    private UIContextHandler hub;
    private Activity activity;
    private Button anchor;

    @Before
    public void setUp() throws Exception {
        forgetSdk();
        new LeapAUIInternal(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so its window and decor
        // view exist.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        anchor = new Button(activity);
        // The anchor is 200 by 100 px at (50, 150) within the content frame, which gives its
        // centre and corners known offsets.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 100);
        params.leftMargin = 50;
        params.topMargin = 150;
        content.addView(anchor, params);
        activity.setContentView(content);
        // Lays out the anchor before any instruction, so that its size and location are real when
        // the hub positions views against it.
        idle();

        hub = new UIContextHandler();
        // Constructing the hub must leave core's injector with a UI listener for it; only then is
        // that listener replaced by the recorder.
        assertNotNull(LeapCoreInternal.Injector.getUIListener(hub));
        hub.setUIListener((UIContextContract.UIListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{UIContextContract.UIListener.class}, (proxy, method, args) -> {
                    StringBuilder call = new StringBuilder(method.getName());
                    // args is null for a method with no parameters; with the Instruction left out,
                    // a call reads, for example, "onAssistActionTaken assist crossClick".
                    if (args != null) for (Object arg : args) {
                        if (!(arg instanceof Instruction)) call.append(' ').append(arg);
                    }
                    coreCalls.add(call.toString());
                    return null;
                }));
    }

    // The SDK keeps itself in static fields, which outlive a test's application: each test starts afresh
    @After
    public void forgetSdk() throws Exception {
        for (Class<?> type : new Class<?>[]{LeapAUIInternal.class, LeapCoreInternal.class}) {
            // The field name is looked up by reflection; if it changes, getDeclaredField throws
            // NoSuchFieldException and every test fails in setUp.
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // LeapCore holds a separate static reference named internal, and it is cleared the same
        // way.
        Field internal = LeapCore.class.getDeclaredField("internal");
        internal.setAccessible(true);
        internal.set(null, null);
    }

    private static void idle() {
        // idleFor advances the main looper clock by two seconds and runs everything that falls
        // due, so posted work and animations shorter than that complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private Instruction instruction(String assistInfo) throws Exception {
        // org.json parses leniently, so the unquoted keys and single-quoted strings used
        // throughout these tests are accepted.
        Instruction instruction = Instruction.fromJson(new JSONObject("{uniqueId:'i1', assistInfo:" + assistInfo + "}"),
                "test", "ASSIST", "assist", "p1");
        // Setting the target view directly skips detection; every instruction in these tests
        // points at the one anchor.
        instruction.setTargetView(anchor);
        return instruction;
    }

    private void handOver(String type, Instruction instruction) {
        // The type string becomes the first argument recorded after the method name, for example
        // "onInstructionVisible assist" or "... flow ...".
        hub.onInstructionHandled(null, type, null, instruction, null, false, "screen", 0);
        idle();
    }

    private ViewGroup decor() {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void tapAnchor() {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The centre of the anchor in screen coordinates, for example (50 + 100, 150 + 50) plus
        // wherever the content frame itself sits.
        float x = location[0] + anchor.getWidth() / 2f, y = location[1] + anchor.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        decor().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share one downTime and the UP comes 50 ms later: a plain tap, well short of
        // a long press.
        decor().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void beaconShowsOnItsAnchorAndAnAnchorTapReachesCore() throws Exception {
        handOver("assist", instruction("{type:'BEACON', layoutInfo:{alignment:'top_left', style:{bgColor:'#00FF00'}}}"));

        AnchorContainer container = find(decor(), AnchorContainer.class);
        assertEquals(View.VISIBLE, container.getVisibility());
        // top_left: the 18dp beacon is centred on the anchor's top-left corner
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        // 18 dp is converted to pixels, halved and truncated to an int; at density 1.0 that is 9,
        // so the expected margins are (x − 9, y − 9).
        int half = (int) (18 * activity.getResources().getDisplayMetrics().density / 2);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(at[0] - half, params.leftMargin);
        assertEquals(at[1] - half, params.topMargin);
        assertTrue(coreCalls.contains("onInstructionVisible assist"));

        tapAnchor();
        // The message argument prints everything recorded so far if the assertion fails.
        assertTrue(coreCalls.toString(), coreCalls.contains("onAssistActionTaken assist anchorClick"));

        // core's reset reaches the hub through the registration, and the beacon goes
        ((ContextManager) LeapCoreInternal.getContextDetector()).resetContext();
        assertNull(find(decor(), AnchorContainer.class));
    }

    @Test
    public void bottomUpCardTakesItsShareOfTheScreenAndItsCloseOrASwipeDismisses() throws Exception {
        handOver("assist", instruction("{type:'BOTTOMUP', layoutInfo:{style:{maxHeight:0.5}}}"));

        RoundedCardView card = find(decor(), RoundedCardView.class);
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // maxHeight 0.5 is a share of the screen height, with integer division: on an 800 px
        // screen the card is 400 px.
        assertEquals(screenHeight / 2, card.getLayoutParams().height);
        assertEquals(View.VISIBLE, ((View) card.getParent()).getVisibility());

        // content taller than the card's share, though shorter than the screen, is capped at the share
        Field shown = UIContextHandler.class.getDeclaredField("presenter");
        shown.setAccessible(true);
        ((BaseAssistPresenter) shown.get(hub)).onContentHeightChanged(screenHeight * 9 / 10);
        assertEquals(screenHeight / 2, card.getLayoutParams().height);

        find(card, HeaderView.class).getCloseButton().performClick();
        // The card is asserted gone only after the looper has idled.
        idle();
        assertTrue(coreCalls.toString(), coreCalls.contains("onAssistActionTaken assist crossClick"));
        assertNull(find(decor(), RoundedCardView.class));

        // a tap on a shorter card is no swipe; dragged down by more than half its height, it is swiped away
        handOver("assist", instruction("{type:'BOTTOMUP', layoutInfo:{style:{maxHeight:0.3}}}"));
        card = find(decor(), RoundedCardView.class);
        // A drag with zero displacement: twelve events over 2.2 s at one point, which must not
        // count as a swipe.
        drag(card, card.getWidth() / 2, card.getHeight() / 2, 0, 0);
        idle();
        assertFalse(coreCalls.toString(), coreCalls.contains("onAssistActionTaken assist swipeToDismiss"));
        // Starts a quarter of the way down and moves two thirds of the card's height downward: for
        // a 240 px card that is 160 px, more than the 120 px half.
        drag(card, card.getWidth() / 2, card.getHeight() / 4, 0, card.getHeight() * 2 / 3);
        idle();
        assertTrue(coreCalls.toString(), coreCalls.contains("onAssistActionTaken assist swipeToDismiss"));
    }

    @Test
    public void aShortSlowDragTowardTheLeftEdgeSettlesBack() {
        DraggableLayout layout = new DraggableLayout(activity);
        DraggableLayout.Params params = new DraggableLayout.Params();
        // Set on the layout directly, without the hub; the swipe listener is expected to report
        // this same value, 2.
        params.edge = 2;
        layout.setParams(params);
        List<Integer> swipes = new ArrayList<>();
        layout.setSwipeActionListener(swipes::add);
        View child = new View(activity);
        layout.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(layout);
        idle();

        // A slow move of a quarter of the width toward the left does not call the listener.
        drag(child, child.getWidth() * 3 / 4, child.getHeight() / 2, -child.getWidth() / 4, 0);
        assertTrue(swipes.toString(), swipes.isEmpty());

        // Idling first lets the layout settle back before the second drag starts from the same
        // point.
        idle();
        // Three quarters of the width, from x = 3/4 of the width to 0, reaches the left edge and
        // is reported once with the value 2.
        drag(child, child.getWidth() * 3 / 4, child.getHeight() / 2, -child.getWidth() * 3 / 4, 0);
        assertEquals(Arrays.asList(2), swipes);
    }

    /** A finger put on the view at (x, y) in it and moved slowly by (dx, dy), over two seconds. */
    private void drag(View view, int x, int y, int dx, int dy) {
        int[] at = new int[2];
        // Window coordinates, because the events are dispatched at the decor view.
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // i = 0 is DOWN, i = 1 to 10 are MOVE and i = 11 is UP; step is capped at 1, so the last
        // move at 2000 ms and the UP at 2200 ms both sit at the full (dx, dy).
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float step = Math.min(i, 10) / 10f;
            decor().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 200, action, at[0] + x + dx * step, at[1] + y + dy * step, 0));
        }
    }

    @Test
    public void carouselAndFullScreenCardsShowAndASwipeDismisses() throws Exception {
        // Handed over as "flow", so the recorded calls read "... flow ...".
        handOver("flow", instruction("{type:'CAROUSEL', extraProps:{carouselType:'overlay'}, layoutInfo:{style:{bgColor:'#112233'}}}"));
        assertNotNull(find(decor(), RoundedCardView.class));
        assertTrue(coreCalls.contains("onInstructionVisible flow"));

        handOver("flow", instruction("{type:'FULLSCREEN', extraProps:{carouselType:'fullscreen'}}"));
        RoundedCardView card = find(decor(), RoundedCardView.class);
        // Height MATCH_PARENT and an alpha of exactly 1 (delta 0) identify the full-screen card
        // once the looper has idled.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, card.getLayoutParams().height);
        assertEquals(1f, card.getAlpha(), 0f);

        // a carousel whose extras name no carouselType shows unstyled
        handOver("flow", instruction("{type:'CAROUSEL', extraProps:{other:'x'}, layoutInfo:{style:{bgColor:'#112233'}}}"));
        assertNotNull(find(decor(), RoundedCardView.class));

        // Called directly with 1 and no touch; the dismissal it causes is reported to core as
        // swipeToDismiss.
        hub.onSwipeAction(1);
        idle();
        assertTrue(coreCalls.toString(), coreCalls.contains("onAssistActionTaken flow swipeToDismiss"));
        assertNull(find(decor(), RoundedCardView.class));
    }

    @Test
    public void fingerRippleLoopsOverItsAnchorUntilStopped() throws Exception {
        // The looper is not idled while it loops (each frame brings the next), so it is laid out by hand
        hub.onInstructionHandled(null, "flow", null, instruction("{type:'FINGER_RIPPLE'}"), null, false, "screen", 0);
        View decor = decor();
        // Measuring and laying out the decor at its current size by hand gives the ripple a size
        // and position without running the looper.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(decor.getLeft(), decor.getTop(), decor.getRight(), decor.getBottom());
        FingerRippleView ripple = find(decor(), FingerRippleView.class);
        assertEquals(View.VISIBLE, ripple.getVisibility());

        tapAnchor();
        assertTrue(coreCalls.toString(), coreCalls.contains("onAssistActionTaken flow anchorClick"));

        // stopped, the loop does not start itself again (the cancel also ends the set)
        ripple.stopAnimation();
        // The private animatorSet is read by reflection and must report not started after
        // stopAnimation.
        Field loop = FingerRippleView.class.getDeclaredField("animatorSet");
        loop.setAccessible(true);
        assertFalse(((Animator) loop.get(ripple)).isStarted());
        assertEquals(View.INVISIBLE, ripple.getVisibility());
    }

    @Test
    public void scrollArrowPointsToAnAnchorOutOfSightAndItsTapScrollsToIt() throws Exception {
        ScrollView scrollView = new ScrollView(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        // A 5000 px spacer above the anchor pushes it below the visible part of the scroll view.
        column.addView(new View(activity), new LinearLayout.LayoutParams(100, 5000));
        ((ViewGroup) anchor.getParent()).removeView(anchor);
        column.addView(anchor, new LinearLayout.LayoutParams(200, 100));
        scrollView.addView(column);
        activity.setContentView(scrollView);
        idle();

        handOver("flow", instruction("{type:'BEACON', layoutInfo:{alignment:'center', style:{bgColor:'#00FF00'}}}"));
        View arrow = decor().findViewById(R.id.img_arrow);
        assertEquals(View.VISIBLE, ((View) arrow.getParent()).getVisibility());
        // While the anchor is out of sight, the arrow is shown with a rotation of 180 and no
        // beacon container exists.
        assertEquals(180f, arrow.getRotation(), 0f);
        assertNull(find(decor(), AnchorContainer.class));

        // Clicking the arrow scrolls toward the anchor; after idling, scrollY is positive and the
        // beacon has appeared.
        arrow.performClick();
        idle();
        assertTrue(scrollView.getScrollY() > 0);
        assertNotNull(find(decor(), AnchorContainer.class));
    }

    @Test
    public void discoveryShowsItsInstructionAndItsActionsReachCore() throws Exception {
        // The discovery has id 7 and flowId 3, and its own instruction is a BOTTOMUP card.
        LeapFlowDiscovery discovery = LeapFlowDiscovery.fromJson(new JSONObject("{id:7, flowId:3, instruction:"
                + "{uniqueId:'d1', assistInfo:{type:'BOTTOMUP', layoutInfo:{style:{maxHeight:0.4}}}}}"),
                new JSONObject("{deploymentId:'dep1', projectId:'p1'}"), "p1");
        // Passing the discovery as the first argument is what isInDiscovery then reports as true.
        hub.onInstructionHandled(discovery, "discovery", null, discovery.instruction, null, false, "screen", 0);
        idle();
        assertNotNull(find(decor(), RoundedCardView.class));
        assertTrue(hub.isInDiscovery());

        // A dismiss action from web content is reported as onDiscoveryOptOut, recorded as just its
        // name, and the card is removed.
        hub.handleAction(WebContentAction.fromJson(new JSONObject("{action:'dismiss'}")));
        idle();
        assertTrue(coreCalls.toString(), coreCalls.contains("onDiscoveryOptOut"));
        assertNull(find(decor(), RoundedCardView.class));

        hub.onInstructionHandled(discovery, "discovery", null, discovery.instruction, null, false, "screen", 0);
        idle();
        // Closing a discovery card reports crossClick and also starts flow 3, the discovery's
        // flowId and not its id of 7.
        find(decor(), HeaderView.class).getCloseButton().performClick();
        assertTrue(coreCalls.toString(), coreCalls.containsAll(Arrays.asList(
                "onAssistActionTaken discovery crossClick", "onFlowStarted 3")));
    }

    @Test
    public void soundPlaysByTtsWhereTheLocaleIsSupportedElseTheFileAndStopsWithTheInstruction() throws Exception {
        // Only English is made available to the shadow text-to-speech, so the "en" sound is spoken
        // and the "xx" sound goes to a media player.
        ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag("en"));
        Instruction spoken = instruction("{type:'BEACON', layoutInfo:{alignment:'center', style:{bgColor:'#00FF00'}}}");
        // The spoken sound has null where the played sound below passes its file path.
        spoken.soundInfoMap.put("en", new SoundInfo("s1", "en", null, null, "Tap here", true));
        hub.showInstruction("assist", spoken, null, "en");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Tap here", shadowOf(tts).getLastSpokenText());
        // Resetting the UI components stops speech.
        hub.resetUiComponents();
        assertTrue(shadowOf(tts).isStopped());

        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/s2.mp3";
        // Registers a 60000 ms duration and no preparation delay for the path; the shadow media
        // player cannot prepare a data source it has no info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records every player created, so players.get(0) is the one that plays the file.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Instruction played = instruction("{type:'BEACON', layoutInfo:{alignment:'center', style:{bgColor:'#00FF00'}}}");
        played.soundInfoMap.put("xx", new SoundInfo("s2", "xx", null, path, "Tap here", true));
        hub.showInstruction("assist", played, null, "xx");
        // Preparation completes on the main looper; idling lets playback begin.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(0).isPlaying());
        // another sound, spoken, stops the one playing from its file
        hub.showInstruction("assist", spoken, null, "en");
        assertFalse(shadowOf(players.get(0)).isReallyPlaying());
        hub.resetUiComponents();
        assertFalse(shadowOf(players.get(0)).isReallyPlaying());
        // END means the player was released, not merely stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }
}
