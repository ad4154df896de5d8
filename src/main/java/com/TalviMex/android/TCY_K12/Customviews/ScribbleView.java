package com.TalviMex.android.TCY_K12.Customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad drawn on with a finger. setStroke picks the pen and its width, delete turns the finger
 * into an eraser, and clear wipes the pad. Strokes are kept on a bitmap the size of the view.
 */
public class ScribbleView extends View {
    /**
     * The eraser is this many times wider than the last pen stroke.
     */
    private static final float ERASER_SCALE = 4f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);
    private final Path path = new Path();
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private float strokeWidth = 5f;
    private boolean erasing = false;
    private float lastX, lastY;

    public ScribbleView(Context context) {
        this(context, null);
    }

    public ScribbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Draws with the pen, width in pixels.
     */
    public void setStroke(float width) {
        strokeWidth = width;
        erasing = false;
        paint.setXfermode(null);
        paint.setStrokeWidth(width);
    }

    /**
     * Turns the finger into an eraser until setStroke is called again.
     */
    public void delete() {
        erasing = true;
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStrokeWidth(strokeWidth * ERASER_SCALE);
    }

    /**
     * Wipes every stroke and goes back to the pen, whose tab the pad highlights after a clear.
     */
    public void clear() {
        setStroke(strokeWidth);
        path.reset();
        if (bitmap != null)
            bitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0)
            return;
        Bitmap old = bitmap;
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        // Keeps what was drawn when the view is resized.
        if (old != null)
            bitmapCanvas.drawBitmap(old, 0, 0, bitmapPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null)
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        // The pen stroke in progress is drawn over the pad; the eraser works on the pad itself.
        if (!erasing)
            canvas.drawPath(path, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmapCanvas == null)
            return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                if (erasing)
                    bitmapCanvas.drawPath(path, paint);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                bitmapCanvas.drawPath(path, paint);
                path.reset();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
