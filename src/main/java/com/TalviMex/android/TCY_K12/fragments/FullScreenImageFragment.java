/*
 * Displays a single image, passed as a URI string under the "data" argument, inside a
 * TouchImageView that fills the fragment, with Glide doing the loading.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.TCY_K12.Customviews.TouchImageView;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.bumptech.glide.Glide;

public class FullScreenImageFragment extends Fragment {

    TouchImageView touchImageView;
    private Uri uri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_screen_image, container, false);
        touchImageView = (TouchImageView) view.findViewById(R.id.touch_image_view);
        Bundle args = getArguments();

        // Without a "data" key the uri field keeps its previous value, which is null on first
        // creation, and then no image is requested.
        if (args.containsKey("data")) {
            uri = Uri.parse(args.getString("data"));
        }

        CommonUtilities._Log(CommonUtilities.logs.e, "Fragment", String.valueOf(uri));
        if (uri != null) {
            // Glide decodes to a fixed 640 by 960 pixel target instead of waiting for the view's
            // measured size.
            Glide.with(getActivity()).load(uri).override(640, 960).into(touchImageView);
        }
        return view;
    }
}
