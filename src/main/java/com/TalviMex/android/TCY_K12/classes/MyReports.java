/*
 * Shows the reports screen: a toolbar, a fragment taken from the layout, and a floating action
 * menu with one mini button per subject read from the database. Picking a subject button maps its
 * label back to a subject id. The fragment is asked to filter only when that id differs from the
 * one last applied. A dim overlay view is visible while the menu is open and closes the menu when
 * tapped. setupFab needs fabMenu already looked up, so onCreate finds the views before calling it.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.fragments.MyReportsFragment;
import com.TalviMex.android.TCY_K12.model.SubjectHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.List;

public class MyReports extends AppCompatActivity implements View.OnClickListener {
    public static final int K12_REPORTS = 1;
    public static final int SAS_REPORTS = 2;
    ImageView bk;
    DBHelper dbHelper;
    View dull_shadow;
    FloatingActionMenu fabMenu;
    MyReportsFragment fragment;
    ImageView home;
    private List<SubjectHandler> subjects;
    /**
     * Id of the subject filter last passed to the fragment. It starts at -1, which is also what
     * filterList yields for an unmatched name, so such a pick is ignored at first.
     */
    int subject_id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_reports_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.my_report_header));

        CommonUtilities.changeStatusbar(this);
        dull_shadow = findViewById(R.id.dull_shadow);
        fabMenu = (FloatingActionMenu) findViewById(R.id.menu);
        // The fragment is declared in the layout, so it is fetched from the fragment manager
        // rather than created; filterList forwards each new subject id to it.
        fragment = (MyReportsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        setupFab();
        dull_shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.close(false);
            }
        });
    }


    @Override
    public void onClick(View v) {

    }


    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                onBackPressed();
                break;

        }
        // Only the up/home item is consumed here; every other item falls through to the default
        // handling.
        return handled ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    private void setupFab() {
        // The helper is created on first use and kept in the field.
        if (dbHelper == null) {
            dbHelper = CommonUtilities.getDBObject(this);
        }
        subjects = dbHelper.getSubjects();
        // With no subjects the whole menu is hidden and neither button nor toggle listeners are
        // set.
        if (!subjects.isEmpty()) {
            for (final SubjectHandler handler : subjects) {
                final FloatingActionButton fab = new FloatingActionButton(this);
                fab.setButtonSize(FloatingActionButton.SIZE_MINI);
                fab.setLabelText(handler.getSubject_name());
                // Icons load asynchronously at a 30x30 size, so a button can appear without an
                // icon until the drawable arrives.
                Glide.with(this).load(handler.getImage_path()).override(30, 30).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        fab.setImageDrawable(resource);
                    }
                });

                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The label is the subject name, which filterList maps back to an id.
                        filterList(fab.getLabelText());
                        fabMenu.close(false);
                    }
                });
                fabMenu.addMenuButton(fab);
            }
            fabMenu.setIconAnimated(false);
            // The overlay is shown only while the menu is open, so taps outside the menu land on
            // dull_shadow's close listener.
            fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                @Override
                public void onMenuToggle(boolean opened) {
                    if (opened) {
                        dull_shadow.setVisibility(View.VISIBLE);
                    } else {
                        dull_shadow.setVisibility(View.GONE);
                    }
                }
            });
        }else{
            fabMenu.setVisibility(View.GONE);
        }
    }

    private void filterList(String labelText) {
        String subject_id_ = "-1";
        for (SubjectHandler handler : subjects
                ) {
            // Matching ignores case and does not stop at the first hit, so with duplicate names
            // the last subject in the list wins; e.g. label "maths" against a subject "Maths" with
            // id "4" gives "4".
            if (handler.getSubject_name().equalsIgnoreCase(labelText)) {
                subject_id_ = handler.getSubject_id();
            }
        }
        // The id is stored as a string and parsed here, so a non-numeric id throws
        // NumberFormatException. Picking the subject already applied returns without refiltering.
        if(subject_id == Integer.parseInt(subject_id_)){
            return;
        }else{
            subject_id = Integer.parseInt(subject_id_);
        }

        fragment.filterList(subject_id);
    }
}
