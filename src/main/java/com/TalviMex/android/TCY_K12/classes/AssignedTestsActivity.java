/*
 * An activity that hosts the Assigned_tests fragment, declared in its layout, under a custom
 * toolbar showing an "Assigned Tests" title, a white back arrow and a home icon. invokeFragment
 * puts another fragment into a separate container frame and shows that frame, and hideFragment
 * hides it again. The back arrow acts as the system back button. The home icon returns to
 * TADashboard.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.fragments.Assigned_tests;
import com.TalviMex.android.TCY_K12.listeners.OnInvokingFragment;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

public class AssignedTestsActivity extends AppCompatActivity implements OnInvokingFragment, View.OnClickListener {
    Assigned_tests fragment;
    FrameLayout frame;
    Toolbar header;
    TextView text_header,stud_name;
    ImageView logo,home;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assigned_tests_activity);
        header = (Toolbar)findViewById(R.id.assigned_tests_header);
        setSupportActionBar(header);
        // Inflated without a parent, then installed as the action bar's custom view further down;
        // its header and home views are looked up inside it, not in the activity layout.
        ViewGroup actionBar = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        Drawable ic_drawer = ContextCompat.getDrawable(this,R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // Opaque white drawn with SRC_ATOP recolors the arrow's pixels while keeping its shape.
        ic_drawer.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(ic_drawer);
        getSupportActionBar().setCustomView(actionBar);

        text_header = (TextView)actionBar.findViewById(R.id.header_txt);
        text_header.setText("Assigned Tests");

        home=(ImageView)actionBar.findViewById(R.id.home);
        text_header.setOnClickListener(this);
        home.setOnClickListener(this);
        frame=(FrameLayout)findViewById(R.id.container);
        // The fragment comes from the layout and is only looked up here, not created.
        fragment=(Assigned_tests)getSupportFragmentManager().findFragmentById(R.id.fragment);
        CommonUtilities.changeStatusbar(this);
        CommonUtilities.setTypeface(this,text_header, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like back; the superclass result is still returned afterwards.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void invokeFragment(Fragment fragment, Bundle bundle) {
        // With a null bundle, any arguments the fragment already holds are left as they are.
        if(bundle!=null) {
            fragment.setArguments(bundle);
        }
        frame.setVisibility(View.VISIBLE);
        // replace removes whatever fragment the container held, so only one overlay fragment is
        // shown at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void hideFragment() {
        frame.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the header text has no effect.
            case R.id.header_txt:
                break;
            case R.id.home:
                Intent intent=new Intent(this,TADashboard.class);
                // CLEAR_TOP with NEW_TASK finishes the activities stacked above an existing
                // TADashboard, so the user lands back on the dashboard instead of stacking a new
                // copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

}
