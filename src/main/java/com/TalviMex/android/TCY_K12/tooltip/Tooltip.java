package com.TalviMex.android.TCY_K12.tooltip;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A text bubble below an anchor view, laid over the anchor's window: with an arrow pointing at the
 * anchor, a pulsing TooltipOverlay on it and a floating motion, as the Builder asks. It closes as
 * its ClosePolicy says: on a touch inside or outside the bubble, once activateDelay has passed, and
 * by itself after the policy's duration.
 */
public class Tooltip {

    /**
     * Where the bubble sits relative to its anchor.
     */
    public enum Gravity {
        BOTTOM
    }

    private final Context context;
    private final Builder builder;
    private FrameLayout container;
    private ObjectAnimator floating;
    private long activeFrom;

    private Tooltip(Context context, Builder builder) {
        this.context = context;
        this.builder = builder;
    }

    public static Tooltip make(Context context, Builder builder) {
        return new Tooltip(context, builder);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public void show() {
        final ViewGroup root = (ViewGroup) builder.anchor.getRootView();
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                attach(root);
            }
        }, builder.showDelay);
    }

    private void attach(ViewGroup root) {
        int[] rootAt = new int[2], anchorAt = new int[2];
        root.getLocationInWindow(rootAt);
        builder.anchor.getLocationInWindow(anchorAt);
        int anchorX = anchorAt[0] - rootAt[0] + builder.anchor.getWidth() / 2;
        int anchorY = anchorAt[1] - rootAt[1] + builder.anchor.getHeight() / 2;
        int anchorBottom = anchorAt[1] - rootAt[1] + builder.anchor.getHeight();
        int bubbleColour = 0xEE37474F;
        int arrow = dp(12);
        // Half the diagonal of the arrow square, which is turned by 45 degrees.
        int arrowHalf = (int) (arrow * 0.71f);

        container = new FrameLayout(context);
        if (builder.withOverlay) {
            TooltipOverlay overlay = new TooltipOverlay(context);
            int size = overlay.getDrawable().getIntrinsicWidth();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
            lp.leftMargin = anchorX - size / 2;
            lp.topMargin = anchorY - size / 2;
            container.addView(overlay, lp);
        }

        // The bubble and its arrow move together in the floating animation.
        FrameLayout bubble = new FrameLayout(context);
        FrameLayout.LayoutParams bubbleLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bubbleLp.topMargin = anchorBottom;
        container.addView(bubble, bubbleLp);

        if (builder.withArrow) {
            View arrowView = new View(context);
            arrowView.setBackgroundColor(bubbleColour);
            arrowView.setRotation(45);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(arrow, arrow);
            lp.leftMargin = anchorX - arrow / 2;
            lp.topMargin = arrowHalf - arrow / 2;
            bubble.addView(arrowView, lp);
        }

        final TextView text = new TextView(context);
        text.setId(builder.id);
        text.setText(builder.text);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(bubbleColour);
        text.setPadding(dp(12), dp(8), dp(12), dp(8));
        text.setMaxWidth(builder.maxWidth);
        text.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        FrameLayout.LayoutParams textLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centred under the anchor, but kept inside the window.
        textLp.leftMargin = Math.max(0, Math.min(anchorX - text.getMeasuredWidth() / 2, root.getWidth() - text.getMeasuredWidth()));
        textLp.topMargin = arrowHalf;
        bubble.addView(text, textLp);

        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN || SystemClock.uptimeMillis() < activeFrom)
                    return false;
                int[] at = new int[2];
                text.getLocationOnScreen(at);
                boolean inside = event.getRawX() >= at[0] && event.getRawX() < at[0] + text.getWidth()
                        && event.getRawY() >= at[1] && event.getRawY() < at[1] + text.getHeight();
                ClosePolicy policy = builder.closePolicy;
                if (inside ? policy.insideClose : policy.outsideClose)
                    hideLater();
                // A touch that is not consumed goes on to the views below the tooltip.
                return inside ? policy.insideConsume : policy.outsideConsume;
            }
        });

        root.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activeFrom = SystemClock.uptimeMillis() + builder.activateDelay;
        if (builder.floatingAnimation != null) {
            float radius = dp(builder.floatingAnimation.radius);
            floating = ObjectAnimator.ofFloat(bubble, "translationY", -radius, radius);
            floating.setDuration(builder.floatingAnimation.duration);
            floating.setRepeatMode(ValueAnimator.REVERSE);
            floating.setRepeatCount(ValueAnimator.INFINITE);
            floating.start();
        }
        if (builder.closeDuration > 0)
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            }, builder.closeDuration);
    }

    /**
     * Removes the tooltip after the touch that closed it has been dispatched.
     */
    private void hideLater() {
        container.post(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }

    private void hide() {
        if (container.getParent() == null) return;
        if (floating != null)
            floating.cancel();
        // Hiding the overlay stops its pulse.
        for (int i = 0; i < container.getChildCount(); i++)
            container.getChildAt(i).setVisibility(View.GONE);
        ((ViewGroup) container.getParent()).removeView(container);
    }

    /**
     * For each side of the bubble: whether a touch there closes the tooltip, and whether the
     * tooltip keeps that touch from the views below.
     */
    public static class ClosePolicy {
        boolean insideClose, insideConsume, outsideClose, outsideConsume;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            insideConsume = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outsideClose = close;
            outsideConsume = consume;
            return this;
        }
    }

    /**
     * The bubble's up-and-down motion: how far (dp) and how long one way takes (ms).
     */
    public static class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder(8, 400);

        final int radius;
        final long duration;

        private AnimationBuilder(int radius, long duration) {
            this.radius = radius;
            this.duration = duration;
        }
    }

    public static class Builder {
        final int id;
        View anchor;
        ClosePolicy closePolicy = new ClosePolicy();
        long closeDuration, activateDelay, showDelay;
        CharSequence text;
        int maxWidth = Integer.MAX_VALUE;
        boolean withArrow, withOverlay;
        AnimationBuilder floatingAnimation;

        /**
         * id becomes the id of the bubble's text view.
         */
        public Builder(int id) {
            this.id = id;
        }

        /**
         * BOTTOM, the only gravity, puts the bubble below the view.
         */
        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            return this;
        }

        /**
         * duration: milliseconds after which the tooltip closes by itself; 0 keeps it.
         */
        public Builder closePolicy(ClosePolicy policy, long duration) {
            this.closePolicy = policy;
            this.closeDuration = duration;
            return this;
        }

        /**
         * Milliseconds after showing during which touches do not close the tooltip.
         */
        public Builder activateDelay(long delay) {
            this.activateDelay = delay;
            return this;
        }

        public Builder showDelay(long delay) {
            this.showDelay = delay;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder withArrow(boolean withArrow) {
            this.withArrow = withArrow;
            return this;
        }

        public Builder withOverlay(boolean withOverlay) {
            this.withOverlay = withOverlay;
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            this.floatingAnimation = animation;
            return this;
        }

        public Builder build() {
            return this;
        }
    }
}
