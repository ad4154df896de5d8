/*
 * Supplies three tab fragments to a ViewPager, in a fixed order: upcoming, assigned and missed
 * tests. The fragments are built once in the constructor, and getItem returns the same instance
 * for a given position each time.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.TalviMex.android.TCY_K12.fragments.Assigned;
import com.TalviMex.android.TCY_K12.fragments.MissedTests;
import com.TalviMex.android.TCY_K12.fragments.UpcomingTests;

import java.util.ArrayList;

public class AssignedTestsPagerAdapter extends FragmentPagerAdapter {
	ArrayList<Fragment> notifications=new ArrayList<Fragment>();
	Fragment fragment;
	int index;
	public AssignedTestsPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		notifications.add(new UpcomingTests());
		notifications.add(new Assigned());
		notifications.add(new MissedTests());
		
	}

	@Override
	public Fragment getItem(int position) {
		// Positions 0 to 2 map to upcoming, assigned and missed. Any other position throws.
		return notifications.get(position);
	}
	@Override
	public int getCount() {
		return notifications.size();
	}

}
