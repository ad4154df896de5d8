/*
 * Shows a frameless dialog whose layout holds a toolbar, an error image, a message and an action
 * button. onCreateView looks up these views, points the button at this fragment's onClick and then
 * calls initData. initData gives the toolbar its title and a back icon, and pressing that icon
 * dismisses the dialog.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

public class ErrorDialogFragment extends DialogFragment implements View.OnClickListener {
    Toolbar toolbar;

    ImageView error_image;
    TextView error_message;
    Button btn_action;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before the superclass builds the dialog from the current theme, so the
        // frameless style applies to this dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_AppCompat_NoActionBar);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_error_dialog, container);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // initData runs a few steps later and replaces this title, so the toolbar ends up showing
        // "Post".
        toolbar.setTitle("Hello");
        error_image = (ImageView) view.findViewById(R.id.error_image);
        error_message = (TextView) view.findViewById(R.id.error_message);
        btn_action = (Button) view.findViewById(R.id.btn_action);

        btn_action.setOnClickListener(this);
        initData();

        return view;
    }


    @Override
    public void onClick(View v) {
        // Pressing the action button only writes this log entry; the dialog stays open.
        CommonUtilities._Log(CommonUtilities.logs.e, "Event", "Got the event");
    }


    private void initData() {
        toolbar.setTitle("Post");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha); //Setting navigation icon

        //Calling on click listener on toolbar back button
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
