package com.TalviMex.android.TCY_K12.loadImages;

import android.content.Context;

/**
 * The Loader of the answer-sheet grid. folder names the app's folder for those pictures under
 * external storage (for example "TCY_K12_Student/1004"); the loading itself is Loader's.
 */
public class AdLoader extends Loader {
    String folder;

    public AdLoader(Context context, String folder) {
        super(context);
        this.folder = folder;
    }
}
