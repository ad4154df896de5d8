package com.TalviMex.android.TCY_K12.Customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

/**
 * A TextView that takes one of the app's fonts by name, e.g. ICON_FONT for the icon glyphs.
 */
public class CustomTextviews extends AppCompatTextView {

    public CustomTextviews(Context context) {
        super(context);
    }

    public CustomTextviews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextviews(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * style is a Typeface style such as Typeface.NORMAL (0).
     */
    public void setCustomTypeface(CommonUtilities.TYPE_FACE typeFace, int style) {
        CommonUtilities.setTypeface(getContext(), this, CommonUtilities.VIEW_TYPE.TEXTVIEW, typeFace, style);
    }
}
