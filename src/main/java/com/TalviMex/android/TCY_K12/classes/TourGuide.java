/*
 * Runs a swipeable tour of six slides, one TourGuideFragment per index from 0 through
 * total_overlay_index, each told its index through a "position" argument. The two arrow views move
 * the pager one page at a time. A page-change listener hides the left arrow on the first slide and
 * the right arrow on the last.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.fragments.TourGuideFragment;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

public class TourGuide extends AppCompatActivity implements View.OnClickListener {
    ViewPager viewpager;
    CustomTextviews right_arrow, left_arrow;
    /**
     * Index of the last slide, not a count: the loop runs from 0 to 5 inclusive, so the pager
     * holds six pages.
     */
    int total_overlay_index = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_guide);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewpager);
        right_arrow = (CustomTextviews) findViewById(R.id.right_arrow);
        left_arrow = (CustomTextviews) findViewById(R.id.left_arrow);
        right_arrow.setCustomTypeface(CommonUtilities.TYPE_FACE.AWESOME, 0);
        left_arrow.setCustomTypeface(CommonUtilities.TYPE_FACE.AWESOME, 0);

        right_arrow.setOnClickListener(this);
        left_arrow.setOnClickListener(this);
    }

    public void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i <= total_overlay_index; i++) {
            TourGuideFragment fragment = new TourGuideFragment();
            Bundle b = new Bundle();
            b.putInt("position", i);
            fragment.setArguments(b);
            adapter.addFragment(fragment, "Slides");
        }
        viewPager.setAdapter(adapter);
        // A limit of total_overlay_index + 1 (6) is at least the number of pages, so every slide's
        // fragment stays alive once created.
        viewPager.setOffscreenPageLimit(total_overlay_index + 1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The position passed here is the leftmost page involved in the scroll, so
                // settling on index 5 hides the right arrow and settling on index 0 hides the left
                // one.
                if (position == total_overlay_index) {

                    right_arrow.setVisibility(View.GONE);
                } else {
                    right_arrow.setVisibility(View.VISIBLE);
                }

                if (position == 0) {
                    left_arrow.setVisibility(View.GONE);
                } else {
                    left_arrow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.left_arrow:
                // Already on the first slide, so there is nothing to go back to.
                if (viewpager.getCurrentItem() == 0)
                    return;
                viewpager.setCurrentItem((viewpager.getCurrentItem() - 1), true);
                break;

            case R.id.right_arrow:
                // Forward steps stop when the current index equals the pager's count of attached
                // child views.
                if (viewpager.getCurrentItem() == viewpager.getChildCount())
                    return;

                viewpager.setCurrentItem((viewpager.getCurrentItem() + 1), true);
                break;

            default:
                break;
        }
    }
}
