package com.TalviMex.android.TCY_K12.materialshowcase;

/**
 * Settings a MaterialShowcaseSequence gives to each of its items.
 */
public class ShowcaseConfig {

    /**
     * Mask of a showcase whose colour is not set: black at 80%, so white text on it is readable.
     */
    static final int DEFAULT_MASK_COLOUR = 0xCC000000;

    long delay = 0;
    int maskColour = DEFAULT_MASK_COLOUR;

    /**
     * Milliseconds before each item shows.
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setMaskColor(int maskColor) {
        this.maskColour = maskColor;
    }
}
