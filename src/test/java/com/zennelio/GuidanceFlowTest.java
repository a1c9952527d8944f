/*
 * Drives a guidance flow on the login screen from start to finish under Robolectric, reusing
 * GuidanceAssistsTest's open, await, tap and find helpers. The intro is opened first, which starts
 * the backend and registers the guidance service. Then login opens, and the close button of the
 * discovery's header is tapped. After that, each tap on a form field is expected to move the
 * flow's beacon on to the next field. Completion is checked twice: in the SDK's stored user
 * profile and in the event names the guidance service received.
 */
package com.zennelio;

import static com.zennelio.GuidanceAssistsTest.await;
import static com.zennelio.GuidanceAssistsTest.open;
import static com.zennelio.GuidanceAssistsTest.tap;

import android.view.View;

import com.zennelio.view.Screens;
import com.zennelio.view.activity.IntroActivity;
import com.zennelio.view.activity.LoginActivity;

import is.leap.android.aui.ui.assist.view.HeaderView;
import is.leap.android.aui.ui.assist.view.RippleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.GuidanceService;

/** A discovery on the login screen offers its flow; opted in, the flow's beacons lead through the form to success. */
@RunWith(RobolectricTestRunner.class)
public class GuidanceFlowTest {

    @Test
    public void optingInStartsTheFlowWhoseStagesAdvanceWithTheUsersTapsToSuccess() {
        ActivityController<IntroActivity> intro = open(IntroActivity.class, null);
        // The intro's beacon is awaited before leaving the screen, so the SDK is already showing
        // assists when login opens.
        await(intro.get(), RippleView.class);
        ActivityController<LoginActivity> login = open(LoginActivity.class, intro);
        tap(login.get(), await(login.get(), HeaderView.class).getCloseButton());

        View username = login.get().findViewById(R.id.et_username), password = login.get().findViewById(R.id.et_password);
        // Polled, because the SDK places beacons from its own threads; this passes only once a
        // shown RippleView overlaps the username field vertically.
        Screens.await("beacon on the username", () -> beside(login.get().findViewById(android.R.id.content), username));
        tap(login.get(), username);
        Screens.await("beacon on the password", () -> beside(login.get().findViewById(android.R.id.content), password));
        tap(login.get(), password);
        // profile returns String.valueOf of the map entry, so a missing entry reads "null" and the
        // wait keeps polling until the completed-flow entry is written.
        Screens.await("flow completed", () -> "{\"301\":true}".equals(GuidanceAssistsTest.profile("flow_completed")));
        Screens.await("events", () -> GuidanceService.eventNames().containsAll(
                java.util.Arrays.asList("flow_opt_in", "flow_success")));
    }

    /** A beacon shows at the anchor's height. */
    private static boolean beside(View content, View anchor) {
        // Searching from the root of content covers the whole window hierarchy, so a beacon the
        // SDK adds over the app's views is found too; find only returns views that are shown.
        RippleView beacon = GuidanceAssistsTest.find(content.getRootView(), RippleView.class);
        if (beacon == null) return false;
        int[] b = new int[2], a = new int[2];
        beacon.getLocationInWindow(b);
        anchor.getLocationInWindow(a);
        // Checks that two vertical spans overlap, edges included, and ignores horizontal position.
        // Example: a beacon at y=100 with height 40 and an anchor at y=130 with height 50 give 140
        // >= 130 and 100 <= 180, so the result is true.
        return b[1] + beacon.getHeight() >= a[1] && b[1] <= a[1] + anchor.getHeight();
    }
}
