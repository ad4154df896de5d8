package com.TalviMex.android.TCY_K12.tooltip;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.TalviMex.android.TCY_K12.R;

/**
 * The pulse a tooltip lays on its anchor: a dot with a ring that grows out of it and fades, while
 * the drawable is visible. Colour, alpha, the length of one pulse and how often it repeats come
 * from the TooltipOverlay attributes of the style defStyleRes.
 */
public class TooltipOverlayDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private final int baseAlpha;
    private final ValueAnimator animator;
    private float fraction = 0f;

    public TooltipOverlayDrawable(Context context, int defStyleRes) {
        TypedArray styles = context.getTheme().obtainStyledAttributes(defStyleRes, R.styleable.TooltipOverlay);
        paint.setColor(styles.getColor(R.styleable.TooltipOverlay_android_color, Color.WHITE));
        baseAlpha = (int) (255 * styles.getFloat(R.styleable.TooltipOverlay_android_alpha, 0.7f));
        long duration = styles.getInt(R.styleable.TooltipOverlay_android_duration, 800);
        int repeatCount = styles.getInt(R.styleable.TooltipOverlay_android_repeatCount, ValueAnimator.INFINITE);
        styles.recycle();
        radius = (int) (24 * context.getResources().getDisplayMetrics().density);

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setRepeatCount(repeatCount);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float dot = radius / 3f;
        paint.setAlpha(baseAlpha);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), dot, paint);
        paint.setAlpha((int) (baseAlpha * (1f - fraction)));
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), dot + (radius - dot) * fraction, paint);
    }

    /**
     * The pulse runs only while the drawable is shown: its ImageView reports that when it is
     * attached, hidden or detached.
     */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (visible && !animator.isStarted())
            animator.start();
        else if (!visible)
            animator.cancel();
        return changed;
    }

    @Override
    public int getIntrinsicWidth() {
        return 2 * radius;
    }

    @Override
    public int getIntrinsicHeight() {
        return 2 * radius;
    }

    /**
     * The pulse sets its own alpha on every frame.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
