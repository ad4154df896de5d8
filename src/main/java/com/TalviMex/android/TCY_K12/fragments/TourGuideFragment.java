/*
 * Shows one tour image, chosen by the "position" argument. Positions 0 to 5 each load a fixed
 * drawable through Glide; a missing bundle or key leaves position 0, and any other value leaves
 * the image empty. Positions 4 and 5 are decoded at 640 by 960 pixels.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.TCY_K12.R;
import com.bumptech.glide.Glide;

/**
 * This is the fragment responsible to load the coach images depending on the view pager swipes
 */
public class TourGuideFragment extends Fragment {
    View v;
    ImageView imageview;
    /**
     * Stays 0 when no arguments are set, so the first image is shown.
     */
    int pos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_tour_guide, container, false);
        imageview = (ImageView) v.findViewById(R.id.imageview);
        Bundle bun = getArguments();
        if (bun != null) {
            pos = bun.getInt("position", 0);
        }

        // Values outside 0 to 5 match no case and load nothing.
        switch (pos) {
            case 0:
                Glide.with(getActivity()).load(R.drawable.overlay_dashboard).into(imageview);
                break;
            case 1:
                Glide.with(getActivity()).load(R.drawable.overlay_k12_papers).into(imageview);
                break;
            case 2:
                Glide.with(getActivity()).load(R.drawable.overlay_test_phases_tabs).into(imageview);
                break;
            case 3:
                Glide.with(getActivity()).load(R.drawable.overlay_direct_upload).into(imageview);
                break;
            case 4:
                // override makes Glide decode at 640 by 960 pixels instead of the ImageView's
                // measured size.
                Glide.with(getActivity()).load(R.drawable.overlay_credits_slider).override(640, 960).into(imageview);
                break;
            case 5:
                Glide.with(getActivity()).load(R.drawable.overlay_test_list).override(640, 960).into(imageview);
                break;
        }
        return v;
    }

}
