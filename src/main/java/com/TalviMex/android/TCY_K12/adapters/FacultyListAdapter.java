package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;

import java.util.ArrayList;

/**
 * Subject spinner of FacultySelection: a CustomSpinnerAdapter that starts empty and is filled one
 * subject name at a time.
 */
public class FacultyListAdapter extends CustomSpinnerAdapter {

    public FacultyListAdapter(Context context) {
        super(context, new ArrayList<String>());
    }

    /**
     * ArrayAdapter.add appends to the same list that getCustomView reads, and refreshes the spinner.
     */
    public void addItem(String item) {
        add(item);
    }
}
