/*
 * Builds a ViewPager in code whose pages are fit-centred ImageViews, loaded by Glide from the file
 * paths in one list. setPhotos replaces that list, refreshes the adapter and jumps to a page.
 * Hosts that change the list from getPaths instead must refresh the adapter themselves. setPhotos
 * and getCurrentItem need onCreateView to have created the pager first.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over image files (the sheet preview and the share target). The hosts read and
 * edit getPaths() and then notify the pager's adapter.
 */
public class ImagePagerFragment extends Fragment {

    /**
     * The single list behind the adapter; getPaths hands out this same list, not a copy.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private ViewPager viewPager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = new ViewPager(inflater.getContext());
        // Android saves view state only for views with ids, so the pager built in code gets a
        // generated one.
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is the ImageView that instantiateItem returned.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Each page reads its path when it is built, so a page shows the list's content as
                // it was when the page was instantiated.
                Glide.with(container.getContext()).load(new File(paths.get(position))).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            // Pages are rebuilt after a path is removed, so no page keeps a deleted image.
            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        });
        return viewPager;
    }

    public void setPhotos(List<String> photos, int currentItem) {
        paths.clear();
        if (photos != null) {
            paths.addAll(photos);
        }
        // The adapter is notified before setCurrentItem so the pager knows the new count;
        // ViewPager clamps a too-large index, so asking for 5 with three paths shows the last
        // page.
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(currentItem);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }
}
