/*
 * Builds a full-screen ImageView showing one of six tutorial slides, chosen by the
 * "tutorial_screen" int in the fragment arguments.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

public class TutorialFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        int screen = arguments.getInt("tutorial_screen");

        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int imageid = 0;
        // Screens 0 to 5 map to slider1 to slider6; any other value leaves imageid at 0, which is
        // not a drawable id.
        switch (screen) {
            case 0:
                imageid = R.drawable.slider1;
                break;
            case 1:
                imageid = R.drawable.slider2;
                break;
            case 2:
                imageid = R.drawable.slider3;
                break;
            case 3:
                imageid = R.drawable.slider4;
                break;
            case 4:
                imageid = R.drawable.slider5;
                break;
            case 5:
                imageid = R.drawable.slider6;
                break;
        }
        try {
            // Asks for a bitmap sampled for a 500 by 500 target; any exception is dropped, so the
            // ImageView is still returned, just without an image.
            imageView.setImageBitmap(CommonUtilities.decodeSampledBitmapFromResource(getResources(), imageid, 500, 500));
        } catch (Exception e) {

        }
        return imageView;
    }
}
