/*
 * Checks that AuiState's static screen-size getters return Robolectric's display metrics and that
 * an index marked hidden reads back as hidden. resetAll runs first because the state is static and
 * would otherwise carry over between tests in one run.
 */
package is.leap.android.aui.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuiStateTest {

    @Test
    public void screenSizesAreTheDisplaySizeAndAMarkedIconIsHidden() {
        Context context = RuntimeEnvironment.getApplication();
        AuiState.resetAll();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        assertEquals(metrics.heightPixels, AuiState.getScreenHeight(context));
        assertEquals(metrics.widthPixels, AuiState.getScreenWidth(context));

        AuiState.markHidden(5);
        assertTrue(AuiState.isHidden(5));
    }
}
