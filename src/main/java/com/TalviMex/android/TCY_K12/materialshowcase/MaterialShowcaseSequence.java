package com.TalviMex.android.TCY_K12.materialshowcase;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Shows its showcase views one after another: each next one when the one before goes away. The
 * sequence ends after the last one, or early once setIscontinue(false) was called (by a close
 * tap); either way the SequenceEndListener hears of it.
 */
public class MaterialShowcaseSequence {

    private final Activity activity;
    private final Queue<MaterialShowcaseView> items = new LinkedList<>();
    private ShowcaseConfig config;
    private SequenceEndListener sequenceEndListener;
    private boolean isContinue = true;

    public MaterialShowcaseSequence(Activity activity) {
        this.activity = activity;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void addSequenceItem(MaterialShowcaseView view) {
        items.add(view);
    }

    public void setSequenceEndListener(SequenceEndListener sequenceEndListener) {
        this.sequenceEndListener = sequenceEndListener;
    }

    public void setIscontinue(boolean isContinue) {
        this.isContinue = isContinue;
    }

    public void start() {
        showNext();
    }

    private void showNext() {
        MaterialShowcaseView next = items.poll();
        if (next == null || !isContinue) {
            items.clear();
            if (sequenceEndListener != null)
                sequenceEndListener.sequenceEnded();
            return;
        }
        if (config != null)
            next.setConfig(config);
        next.onHidden = new Runnable() {
            @Override
            public void run() {
                showNext();
            }
        };
        next.show(activity);
    }

    public interface SequenceEndListener {
        void sequenceEnded();
    }
}
