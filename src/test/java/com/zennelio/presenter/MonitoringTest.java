/*
 * Checks that the chat presenter's chat-flag request runs inside a Firebase Performance trace of
 * the app's own Firebase project. When no default FirebaseApp exists yet, the manifest's init
 * provider is set up, so the options come from the app's build. The test gives the presenter a
 * recording view, calls getChatFlag, and reads the trace from customTrace. The trace must have
 * started, then stopped once the view gets chatFlag, and carry the request path as its name.
 */
package com.zennelio.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.ProviderInfo;

import com.google.firebase.FirebaseApp;
import com.google.firebase.perf.metrics.Trace;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.ChatContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** Firebase performance, the real package, as the app's manifest and code set them up. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** FirebaseApp comes from the manifest's init provider with the app's settings; a backend call runs in a trace. */
    @Test
    public void backendCallRunsInAPerformanceTraceOfTheAppsFirebaseProject() throws Exception {
        // Skipped when an earlier test in this process already made the default app, so it is
        // never created twice.
        if (FirebaseApp.getApps(app).isEmpty()) {
            // The provider's class and authority come from the merged manifest, found by the
            // package name plus the init suffix.
            ProviderInfo init = app.getPackageManager().resolveContentProvider(app.getPackageName() + ".firebaseinitprovider", 0);
            Robolectric.setupContentProvider(Class.forName(init.name).asSubclass(ContentProvider.class), init.authority);
        }
        assertEquals("etrade-placeholder", FirebaseApp.getInstance().getOptions().getProjectId());
        Backend.start();
        Backend.View<ChatContract.View> view = new Backend.View<>(ChatContract.View.class);
        ChatPresenter presenter = new ChatPresenter(new SharedPrefsUtils(app), new EncryptData());
        presenter.setView(view.view);

        presenter.getChatFlag();
        Trace trace = presenter.customTrace;
        // Checked before waiting for the reply, so the trace must begin when the call is made.
        assertTrue(state(trace, "hasStarted"));
        view.await("chatFlag");

        assertEquals("/rest/v2/hmx01/chatflags", trace.getName());
        assertTrue(state(trace, "isStopped"));
    }

    /**
     * getDeclaredMethod with setAccessible reaches a non-public no-argument boolean method of
     * Trace by its name; an absent name throws NoSuchMethodException.
     */
    private static boolean state(Trace trace, String name) throws Exception {
        Method m = Trace.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return (Boolean) m.invoke(trace);
    }
}
