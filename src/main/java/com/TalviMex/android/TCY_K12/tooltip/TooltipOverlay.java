/*
 * Image view that draws a TooltipOverlayDrawable and exposes a margin, read from a style resource,
 * for use in layout.
 */
package com.TalviMex.android.TCY_K12.tooltip;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.TalviMex.android.TCY_K12.R;

public class TooltipOverlay extends AppCompatImageView {
    private int mMargins;

    public TooltipOverlay(Context context) {
        this(context, null);
    }

    public TooltipOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.ToolTipOverlayDefaultStyle);
    }

    /**
     * Passes defStyle only to the superclass. In this form the drawable and the margin come from
     * the ToolTipLayoutDefaultStyle resource, while the four-argument form lets the caller choose
     * that resource.
     */
    public TooltipOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, R.style.ToolTipLayoutDefaultStyle);
    }

    public TooltipOverlay(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);
        init(context, defStyleRes);
    }

    private void init(Context context, int defStyleRes) {
        setImageDrawable(new TooltipOverlayDrawable(context, defStyleRes));
        TypedArray styles = context.getTheme().obtainStyledAttributes(defStyleRes, R.styleable.TooltipOverlay);
        // Index 0 of the TooltipOverlay styleable, read as whole pixels; it is 0 when the style
        // does not set it.
        mMargins = styles.getDimensionPixelSize(0, 0);
        styles.recycle();
    }

    public int getLayoutMargins() {
        return mMargins;
    }
}
