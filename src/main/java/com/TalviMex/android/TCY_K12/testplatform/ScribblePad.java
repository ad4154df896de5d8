/*
 * Fragment hosting a ScribbleView drawing surface with three tool buttons: stroke, delete and
 * clear. Clicks act on the view and then move a grey highlight onto a button through selectTab.
 * The stroke button starts highlighted at width 5.
 */
package com.TalviMex.android.TCY_K12.testplatform;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.TCY_K12.Customviews.ScribbleView;
import com.TalviMex.android.TCY_K12.R;

public class ScribblePad extends Fragment implements View.OnClickListener
{
	ImageButton reset, delete, editStroke;
	ScribbleView drawView;
	DrawerLayout mDrawerLayout;
	View mFragmentContainerView;
	int progVal = 0;

	public ScribblePad ()
	{

	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate (R.layout.tcy_scribble_pad, container,
				false);
		// Views must be bound before selectTab runs below, because it reads all three button
		// fields.
		drawView = view.findViewById (R.id.scribble_view);
		reset = view.findViewById (R.id.clear_screen);
		delete = view.findViewById (R.id.delete_scribble);
		editStroke = view.findViewById (R.id.stroke_width);
		reset.setOnClickListener (this);
		delete.setOnClickListener (this);
		editStroke.setOnClickListener (this);
		drawView.setStroke (5.0f);
		drawView.requestFocus ();
		selectTab (0);
		return view;
	}

	/**
	 * Lets the host give input focus back to the drawing surface.
	 */
	public void getInFocus ()
	{
		drawView.requestFocus ();
	}

	@Override
	public void onClick (View v)
	{
		switch (v.getId ())
		{
		case R.id.stroke_width:
			selectTab (0);
			drawView.setStroke (5.0f);
			break;
		case R.id.delete_scribble:
			drawView.delete ();
			selectTab (1);
			break;
		case R.id.clear_screen:
			drawView.clear ();
			// After clearing, the highlight returns to the stroke button rather than the clear
			// button.
			selectTab (0);
			break;
		}
	}

	/**
	 * Index order is editStroke 0, delete 1, reset 2. The chosen button gets the lighter grey and
	 * the others the darker one, and any index outside 0..2 leaves all three dark.
	 */
	public void selectTab (int index)
	{
		ImageButton[] tabs = new ImageButton[]
		{ editStroke, delete, reset };
		for (int i = 0; i < tabs.length; i++)
		{
			if (i == index)
			{
				tabs[i].setBackgroundColor (Color.rgb (133, 133, 133));
			}
			else
			{
				tabs[i].setBackgroundColor (Color.rgb (81, 81, 81));

			}
		}
	}

}
