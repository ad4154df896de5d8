/*
 * Fragment that shows the practice-test layout and adds no behaviour of its own.
 */
package com.TalviMex.android.TCY_K12.testplatform;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.TCY_K12.R;

public class PracticeTest extends Fragment
{

	/**
	 * Public no-argument constructor so the fragment framework can recreate it.
	 */
	public PracticeTest ()
	{

	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate (R.layout.fragment_practice_test, container,
				false);
	}
}
