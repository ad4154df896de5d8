/*
 * Hosts the downloaded-tests fragment and builds a floating menu with one mini button per subject
 * stored in the local database; each button filters the fragment's list by its subject. setupFab
 * must run after fabMenu and dull_shadow are looked up, because the toggle listener shows the
 * shadow while the menu is open. Tapping the shadow closes the menu. hideFab lets other code hide
 * the whole menu.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.fragments.MyDownloadedTestsFragment;
import com.TalviMex.android.TCY_K12.model.SubjectHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.List;

public class MyDownloadedTests extends AppCompatActivity {

    MyDownloadedTestsFragment fragment;
    FloatingActionMenu fabMenu;
    private List<SubjectHandler> subjects;
    DBHelper dbHelper;
    View dull_shadow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_downloaded_tests_activity);
        Toolbar toolbar =  findViewById(R.id.my_report_header);
        setSupportActionBar(toolbar);
        setTitle("My Downloads");
        // The fragment is taken from the layout so that filterList can forward subject filters to
        // it.
        fragment=(MyDownloadedTestsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        fabMenu=(FloatingActionMenu) findViewById(R.id.menu);
        dull_shadow= findViewById(R.id.dull_shadow);
        setupFab();

        dull_shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.close(false);
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupFab()
    {
        // The database helper is created once and reused if setupFab runs again.
        if(dbHelper==null)
        {
            dbHelper= CommonUtilities.getDBObject(this);
        }
        subjects = dbHelper.getSubjects();
        for(final SubjectHandler subjectSingleton: subjects)
        {
            final FloatingActionButton fab=new FloatingActionButton(this);
            fab.setButtonSize(FloatingActionButton.SIZE_MINI);
            // The label doubles as the key, because filterList maps this text back to a subject
            // id.
            fab.setLabelText(subjectSingleton.getSubject_name());
            // The subject image is loaded asynchronously at 30 by 30 pixels and set as the button
            // icon once it is ready.
            Glide.with(this).load(subjectSingleton.getImage_path()).override(30, 30).into(new SimpleTarget<GlideDrawable>()
            {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation)
                {
                    fab.setImageDrawable(resource);
                }
            });

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Filtering happens before the menu closes. Closing with false skips the
                    // closing animation.
                    filterList(fab.getLabelText());
                    fabMenu.close(false);
                }
            });
            fabMenu.addMenuButton(fab);
            fabMenu.setIconAnimated(false);

            // The toggle listener is assigned again on each pass of the loop with the same
            // behaviour.
            fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                @Override
                public void onMenuToggle(boolean opened) {
                    if(opened){
                        dull_shadow.setVisibility(View.VISIBLE);
                    }else{
                        dull_shadow.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
    private void filterList(String subject)
    {
        // If no subject name matches, -1 is sent. Names are compared ignoring case, and the last
        // match wins. The id must parse as an int, or parseInt throws.
        String subject_id= "-1";
        for(SubjectHandler subjectSingleton: subjects)
        {
            if(subjectSingleton.getSubject_name().equalsIgnoreCase(subject))
            {
                subject_id = subjectSingleton.getSubject_id();
            }
        }
        fragment.filterList(subject, Integer.parseInt(subject_id));
    }
    public void hideFab()
    {
        try
        {
            // Any exception, such as a call before onCreate has set fabMenu, is logged instead of
            // thrown.
            fabMenu.setVisibility(View.GONE);
        }catch (Exception e)
        {
            CommonUtilities._Log(CommonUtilities.logs.e, "Error",Log.getStackTraceString(e));
        }
    }

}
