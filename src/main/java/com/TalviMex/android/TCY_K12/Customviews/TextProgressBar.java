/*
 * Draws the bar normally, then paints the current progress value as black text centred over it.
 */
package com.TalviMex.android.TCY_K12.Customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A ProgressBar that writes its progress as a number in its middle.
 */
public class TextProgressBar extends ProgressBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();

    public TextProgressBar(Context context) {
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        // With no style given, the bar takes the platform's horizontal progress bar style.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.BLACK);
        // 14 is scaled by the user's font scale, so it acts as 14sp.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = String.valueOf(getProgress());
        // The text's measured bounds centre it. In a 200×40 bar, text 30 wide and 10 high starts
        // at x = 85 with its baseline at y = 25.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, (getWidth() - textBounds.width()) / 2f,
                (getHeight() + textBounds.height()) / 2f, textPaint);
    }
}
