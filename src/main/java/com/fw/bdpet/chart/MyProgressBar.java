/*
 * Draws a progress bar as a rounded track with a rounded fill whose width follows the progress
 * field. Both setProgress (instant) and animatorToProgress (animated) write that field through
 * setDrawnProgress, which clamps it and requests a redraw; onDraw only reads it. A new call
 * cancels any running animation, so only one animator ever drives the value.
 */
package com.fw.bdpet.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar for a percentage from 0 to 100: the background track and the filled part on the
 * left, e.g. 75 fills three quarters.
 */
public class MyProgressBar extends View {

    private static final int DEFAULT_HEIGHT_DP = 14;
    private static final long ANIMATION_MS = 800;

    private float progress = 0;
    private int progressColor = Color.BLUE;
    private int backgroundColor = Color.LTGRAY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * The running animation, or null; setProgress clears it, while animatorToProgress replaces it.
     */
    private ValueAnimator animator;

    public MyProgressBar(Context context) {
        super(context);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the value at once, stopping any running animation. Values are kept within 0..100.
     */
    public MyProgressBar setProgress(int progress) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        setDrawnProgress(progress);
        return this;
    }

    /**
     * progressColor fills the done part, backgroundColor the track; the bar draws no text, so
     * textColor is not used.
     */
    public MyProgressBar setColor(int progressColor, int backgroundColor, int textColor) {
        this.progressColor = progressColor;
        this.backgroundColor = backgroundColor;
        invalidate();
        return this;
    }

    /**
     * Animates the drawn value from where it is now to target. NaN, which a 0/0 percentage gives,
     * counts as 0.
     */
    public void animatorToProgress(float target) {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the currently drawn value, so retargeting mid-animation continues from where
        // the bar is instead of jumping back.
        animator = ValueAnimator.ofFloat(progress, clamp(target));
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every frame goes through setDrawnProgress, so each animated value is clamped and
                // triggers a redraw.
                setDrawnProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * The single path that changes progress, so the 0..100 range holds for both the instant and
     * the animated setters.
     */
    private void setDrawnProgress(float value) {
        progress = clamp(value);
        invalidate();
    }

    private static float clamp(float value) {
        // NaN fails every comparison, so it must be tested explicitly, or it would slip past both
        // bounds and reach onDraw.
        if (Float.isNaN(value) || value < 0) {
            return 0;
        }
        return value > 100 ? 100 : value;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Converts 14 dp to pixels, e.g. 14 at density 2.0 gives 28 px; resolveSize keeps it
        // unless the parent demands an exact or smaller height.
        int height = (int) (DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Padding larger than the view leaves no area, so nothing is drawn rather than an inverted
        // rectangle.
        if (right <= left || bottom <= top) {
            return;
        }
        // Half the inner height gives semicircular ends on both the track and the fill.
        float radius = (bottom - top) / 2;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // At 0 the fill is skipped, leaving only the track.
        if (progress > 0) {
            paint.setColor(progressColor);
            // Width scales with progress, e.g. an inner width of 200 px at 75 gives a 150 px fill
            // from the left edge.
            rect.set(left, top, left + (right - left) * progress / 100f, bottom);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
