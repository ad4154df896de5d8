package com.TalviMex.android.TCY_K12.materialshowcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.TalviMex.android.TCY_K12.materialshowcase.shape.RectangleShape;
import com.TalviMex.android.TCY_K12.materialshowcase.shape.Shape;
import com.TalviMex.android.TCY_K12.materialshowcase.target.Target;
import com.TalviMex.android.TCY_K12.materialshowcase.target.ViewTarget;

/**
 * Coach mark laid over the whole window: it darkens everything but a rectangle around the target
 * view, shows the content text beside the target and a close control, and goes away when touched
 * (with setDismissOnTouch) or when close is tapped.
 */
public class MaterialShowcaseView extends FrameLayout implements View.OnTouchListener, View.OnClickListener {

    private Target target;
    private Shape shape;
    private boolean fullWidth = false;
    private long delay = 0;
    private boolean dismissOnTouch = false;
    private int maskColour = ShowcaseConfig.DEFAULT_MASK_COLOUR;
    private final TextView contentView, closeView;
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private Bitmap bitmap;
    private CommunicationManager communicationManager;
    /**
     * Run after this view has gone away; MaterialShowcaseSequence uses it to show its next item.
     */
    Runnable onHidden;

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        // The eraser clears the shape out of the mask, so the target shows through.
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        padding = dp(8);

        contentView = new TextView(context);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        contentView.setPadding(dp(24), 0, dp(24), 0);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        closeView = new TextView(context);
        closeView.setText("CLOSE");
        closeView.setTextColor(Color.WHITE);
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        closeView.setPadding(dp(16), dp(16), dp(16), dp(16));
        closeView.setOnClickListener(this);
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setOnTouchListener(this);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setCommunicationManager(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }

    void setConfig(ShowcaseConfig config) {
        delay = config.delay;
        maskColour = config.maskColour;
    }

    /**
     * Lays this view over the activity's window once the delay has passed. The text goes below a
     * target in the upper half of the window and above any other, the close control into the
     * opposite corner.
     */
    public void show(Activity activity) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.postDelayed(new Runnable() {
            @Override
            public void run() {
                LayoutParams text = (LayoutParams) contentView.getLayoutParams();
                LayoutParams close = (LayoutParams) closeView.getLayoutParams();
                text.gravity = Gravity.CENTER_VERTICAL;
                close.gravity = Gravity.BOTTOM | Gravity.END;
                if (target != null) {
                    Rect bounds = target.getBounds();
                    shape = new RectangleShape(bounds, fullWidth);
                    if (bounds.centerY() < decor.getHeight() / 2) {
                        text.gravity = Gravity.TOP;
                        text.topMargin = bounds.bottom + 2 * padding;
                    } else {
                        text.gravity = Gravity.BOTTOM;
                        text.bottomMargin = decor.getHeight() - bounds.top + 2 * padding;
                        close.gravity = Gravity.TOP | Gravity.END;
                    }
                }
                decor.addView(MaterialShowcaseView.this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }, delay);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() == 0 || getHeight() == 0) return;
        if (bitmap == null || bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        bitmap.eraseColor(maskColour);
        if (target != null) {
            // The target is measured on every draw, so the hole follows it if it moves.
            shape.updateTarget(target);
            Point centre = target.getPoint();
            shape.draw(new Canvas(bitmap), eraser, centre.x, centre.y, padding);
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * Every touch stops here, so nothing behind the mask is pressed; lifting the finger dismisses
     * when dismissOnTouch is set.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP)
            hide();
        return true;
    }

    @Override
    public void onClick(View v) {
        // The close tap is reported first, so a sequence stops before it would show its next item.
        if (communicationManager != null)
            communicationManager.closeClicked();
        hide();
    }

    private void hide() {
        ((ViewGroup) getParent()).removeView(this);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (communicationManager != null)
            communicationManager.dismissed();
        if (onHidden != null)
            onHidden.run();
    }

    public interface CommunicationManager {
        void closeClicked();

        void dismissed();
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            this.activity = activity;
            showcaseView = new MaterialShowcaseView(activity);
        }

        /**
         * A null view (such as the first row of an empty list) leaves the whole window masked.
         */
        public Builder setTarget(View view) {
            showcaseView.target = view == null ? null : new ViewTarget(view);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.contentView.setText(text);
            return this;
        }

        /**
         * Milliseconds between show() and the showcase appearing.
         */
        public Builder setDelay(int delay) {
            showcaseView.delay = delay;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.dismissOnTouch = dismissOnTouch;
            return this;
        }

        /**
         * The hole is always the target's rectangle; fullWidth stretches it across the window.
         */
        public Builder withRectangleShape(boolean fullWidth) {
            showcaseView.fullWidth = fullWidth;
            return this;
        }

        public MaterialShowcaseView build() {
            return showcaseView;
        }

        public MaterialShowcaseView show() {
            showcaseView.show(activity);
            return showcaseView;
        }
    }
}
