/*
 * Two helper checks. Starting a set with a total of 220 ms must leave each child animator's own
 * duration, 180 and 40, unchanged. isAdjustPan must recognise SOFT_INPUT_ADJUST_PAN combined with
 * each low state value.
 */
package is.leap.android.aui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimUtilsTest {

    @Test
    public void animatorSetKeepsEachChildsOwnDuration() {
        View view = new View(RuntimeEnvironment.getApplication());
        ObjectAnimator backdrop = AnimUtils.alphaAnimator(view, 0, 1, 180, null, 0, null);
        ObjectAnimator peek = AnimUtils.alphaAnimator(view, 0, 1, 40, null, 180, null);
        AnimUtils.startAnimatorSetLinear(220, new Animator[]{backdrop, peek}, null, null);
        // If the set imposed its 220 ms on its children, both of these would read 220.
        assertEquals(180, backdrop.getDuration());
        assertEquals(40, peek.getDuration());
    }

    @Test
    public void adjustPanIsFoundWithAnyStateFlag() {
        // States 0 to 5 fill the state bits (mask 0x0f), and ADJUST_PAN (0x20) lies outside that
        // mask, so every combination must still read as adjust pan.
        for (int state = 0; state <= 5; state++) {
            assertTrue(String.valueOf(state), ViewUtils.isAdjustPan(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | state));
        }
    }
}
