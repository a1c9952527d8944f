package com.zennelio.view.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.zennelio.EtradeApplication;
import com.zennelio.di.modules.ActivityModule_ActivityFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app starts through its own Application (declared in the manifest), which builds the
 * application component; every activity reaches it and its own ActivityModule through
 * BaseActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class ScreenActivity extends BaseActivity {
    }

    @Test
    public void activityReachesTheApplicationComponentBuiltAtStart() {
        EtradeApplication app = (EtradeApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.getApplicationComponent());
        assertSame(app, app.getApplicationComponent().context());

        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        assertSame(app.getApplicationComponent(), activity.getApplicationComponent());
        Activity provided = ActivityModule_ActivityFactory.activity(activity.getActivityModule());
        assertSame(activity, provided);
    }
}
