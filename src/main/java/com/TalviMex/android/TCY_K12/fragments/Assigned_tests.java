/*
 * Hosts three tabs labelled Upcoming, Attempted and Missed over a ViewPager filled by
 * AssignedTestsPagerAdapter. A tab click moves the pager and restyles the strip through setTab,
 * and a swipe reaches setTab through onPageSelected, so the strip and the pager stay in step. The
 * pager is kept in a static field that onDestroyView clears only while it still belongs to this
 * fragment's view.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.AssignedTestsPagerAdapter;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

/**
 * A simple {@link Fragment} subclass.
 */
public class Assigned_tests extends Fragment implements ViewPager.OnPageChangeListener,View.OnClickListener   {


    private View senttab, receivedtab,missedtab;
    private TextView sent_tab_text, received_tab_text,missed_tab_text;
    private View sent_horizontal_view, received_horizontal_view,missed_horizontal_view;
    private View layoutView;
    boolean areTabsLoaded = false;
    private TextView title_text;
    SwipeRefreshLayout swipe_container;
    /**
     * Static, so it is shared by every instance and the most recent onCreateView overwrites it.
     */
    public static ViewPager mViewPager;
    AssignedTestsPagerAdapter adapter;

    public Assigned_tests() {
        // Required empty public constructor
    }
    View title_test;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.assigned_tests_hub, container, false);
        mViewPager = (ViewPager) layoutView.findViewById(R.id.msglistpager);
        init(layoutView);
        mViewPager.setVisibility(View.VISIBLE);
        // The adapter is given the activity's fragment manager, not this fragment's child manager.
        adapter = new AssignedTestsPagerAdapter(getActivity(), getActivity().getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(this);
        // With three pages, a limit of 2 keeps the other two pages alive from any position, so
        // switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(2);

        return layoutView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The identity check leaves the field alone if another instance has since stored its own
        // pager there.
        if (layoutView != null && mViewPager == layoutView.findViewById(R.id.msglistpager)) {
            mViewPager = null;
        }
    }


    /**
     * Each tab is built from the same layout, so tab_text and active_horizontal_bar are looked up
     * inside each tab view. init ends by selecting tab 0 to match the pager's first page.
     */
    private void init(View layout) {
        senttab = layout.findViewById(R.id.upcoming_tab);
        receivedtab = layout.findViewById(R.id.assigned_tab);
        missedtab=layout.findViewById(R.id.missed_tab);
        sent_tab_text = (TextView) senttab.findViewById(R.id.tab_text);
        missed_tab_text=(TextView)missedtab.findViewById(R.id.tab_text);

        received_tab_text = (TextView) receivedtab.findViewById(R.id.tab_text);
        sent_horizontal_view = senttab.findViewById(R.id.active_horizontal_bar);
        missed_horizontal_view=missedtab.findViewById(R.id.active_horizontal_bar);
        received_horizontal_view = receivedtab.findViewById(R.id.active_horizontal_bar);
        CommonUtilities.setTypeface(getActivity(), sent_tab_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), received_tab_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), missed_tab_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        sent_tab_text.setText("Upcoming");
        received_tab_text.setText("Attempted");
        missed_tab_text.setText("Missed");
        senttab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the page actually changes, setCurrentItem also leads to onPageSelected,
                // which calls setTab again with the same result.
                mViewPager.setCurrentItem(0);
                setTab(0);
            }
        });

        receivedtab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
                setTab(1);
            }
        });
        missedtab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(2);
                setTab(2);
            }
        });

        setTab(0);
    }

    /**
     * The three arrays share one order, so an index equals the pager position 0 to 2. The chosen
     * tab gets white text and a visible bar; the others get #eeeeee text and a hidden bar. A
     * position outside 0 to 2 leaves every tab unselected.
     */
    public void setTab(int position) {
        View tabs[] = {senttab, receivedtab,missedtab};
        TextView texts[] = {sent_tab_text, received_tab_text,missed_tab_text};
        View views[] = {sent_horizontal_view, received_horizontal_view,missed_horizontal_view};
        for (int i = 0; i < tabs.length; i++) {
            if (i == position) {
                texts[i].setTextColor(Color.WHITE);
                views[i].setVisibility(View.VISIBLE);
            } else {
                texts[i].setTextColor(Color.parseColor("#eeeeee"));
                views[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        setTab(position);
        FragmentPagerAdapter fragmentPagerAdapter = (FragmentPagerAdapter) mViewPager.getAdapter();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onClick(View v) {

    }
}
