/*
 * Draws in one of two modes, chosen in onDraw by whether rippleAnimator exists. In ripple mode a
 * looping linear ValueAnimator from 0 to 1 only asks for redraws, and onDraw turns its fraction
 * into a phase for each ring. In single-circle mode it draws the radius last given to setRadius,
 * in the first colour. The time, delay and count setters are read only by startRipple, so a
 * running ripple needs a restart to pick up changes. Calling stopRipple is what returns the view
 * to single-circle mode.
 */
package is.leap.android.aui.ui.assist.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

/**
 * Draws circles from the centre. startRipple loops rippleCount staggered rings that grow to the
 * set width and fade, over a centre dot. Otherwise one circle of the current radius is drawn,
 * which an ObjectAnimator drives through setRadius; play shows it and reset hides it.
 */
public class RippleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ring i uses colour i, or the last colour when there are fewer colours than rings.
     */
    private ArrayList<Integer> rippleColors = new ArrayList<>();
    private int rippleCount = 1;
    /**
     * Diameter of the largest ring; zero or less falls back to the smaller side of the view.
     */
    private int width;
    /**
     * Length in milliseconds of one full grow-and-fade cycle of a ring.
     */
    private int animationTime = 2500;
    private int delayTime;
    private float radius;
    private ValueAnimator rippleAnimator;

    public RippleView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        rippleColors.add(Color.RED);
    }

    public void setWidth(int width) {
        this.width = width;
        invalidate();
    }

    public void setAnimationTime(int animationTime) {
        this.animationTime = animationTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setRippleCount(int rippleCount) {
        this.rippleCount = rippleCount;
    }

    public void setRippleColors(ArrayList<Integer> rippleColors) {
        this.rippleColors = rippleColors;
        invalidate();
    }

    /**
     * Called by reflection from ObjectAnimator.ofFloat(view, "radius", ...).
     */
    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public float getRadius() {
        return radius;
    }

    public void startRipple() {
        // Cancels any earlier animator, so only one ever drives the redraws.
        stopRipple();
        rippleAnimator = ValueAnimator.ofFloat(0f, 1f);
        rippleAnimator.setDuration(animationTime);
        rippleAnimator.setStartDelay(delayTime);
        rippleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rippleAnimator.setInterpolator(new LinearInterpolator());
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only redraws; onDraw reads the animated value itself.
                invalidate();
            }
        });
        rippleAnimator.start();
    }

    public void stopRipple() {
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
            rippleAnimator = null;
        }
        // Redraws at once, so the view shows its single circle without waiting for another
        // trigger.
        invalidate();
    }

    public void play() {
        setVisibility(VISIBLE);
    }

    public void reset() {
        // Puts the radius back to zero and alpha back to full, so the next play starts from an
        // empty circle.
        setRadius(0f);
        setAlpha(1f);
        setVisibility(INVISIBLE);
    }

    private int colorAt(int index) {
        if (rippleColors == null || rippleColors.isEmpty()) return Color.RED;
        // The index is clamped. For example, with 3 rings and 2 colours, ring 2 uses colour 1.
        return rippleColors.get(Math.min(index, rippleColors.size() - 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (rippleAnimator == null) {
            paint.setColor(colorAt(0));
            canvas.drawCircle(cx, cy, radius, paint);
            return;
        }
        // Width 200 gives a maxRadius of 100. Width 0 on a 300 by 200 view also gives 100.
        float maxRadius = (width > 0 ? width : Math.min(getWidth(), getHeight())) / 2f;
        float fraction = (Float) rippleAnimator.getAnimatedValue();
        for (int i = 0; i < rippleCount; i++) {
            // Rings are spread evenly around the cycle. With 3 rings at fraction 0.5 the phases
            // are 0.5, 0.833 and 0.167, since 1.167 wraps to 0.167.
            float phase = (fraction + (float) i / rippleCount) % 1f;
            int color = colorAt(i);
            paint.setColor(color);
            // Fades as the ring grows. A colour with alpha 255 at phase 0.5 is drawn at alpha 127.
            paint.setAlpha((int) (Color.alpha(color) * (1f - phase)));
            canvas.drawCircle(cx, cy, maxRadius * phase, paint);
        }
        // setColor also restores the colour's own alpha, so the centre dot, a third of maxRadius,
        // is not faded.
        paint.setColor(colorAt(0));
        canvas.drawCircle(cx, cy, maxRadius / 3f, paint);
    }
}
