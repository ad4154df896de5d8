/*
 * Shows the reports screen from my_reports_activity_new with a titled toolbar and an up arrow, a
 * fragment taken from the layout, and a floating action menu of subjects read from the database.
 * Each subject becomes a mini button whose label is the subject name. A click resolves that name
 * back to an id and records it in subject_id when it changes. A dim overlay is visible while the
 * menu is open and closes the menu when tapped.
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
import com.TalviMex.android.TCY_K12.fragments.MyReportsFragmentNew;
import com.TalviMex.android.TCY_K12.model.SubjectHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.List;

public class MyReportsNew extends AppCompatActivity implements View.OnClickListener {
    public static final int K12_REPORTS = 1;
    public static final int SAS_REPORTS = 2;
    ImageView bk;
    DBHelper dbHelper;
    View dull_shadow;
    FloatingActionMenu fabMenu;
    MyReportsFragmentNew fragment;
    ImageView home;
    private List<SubjectHandler> subjects;
    /**
     * Last subject id recorded by filterList; it starts at -1, the same value filterList produces
     * when no subject name matches.
     */
    int subject_id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_reports_activity_new);
        setSupportActionBar((Toolbar) findViewById(R.id.my_report_header));
        setTitle("My Reports");
        // getSupportActionBar returns the toolbar installed just before; the up arrow it enables
        // is routed to onBackPressed in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CommonUtilities.changeStatusbar(this);
        dull_shadow = findViewById(R.id.dull_shadow);
        fabMenu = (FloatingActionMenu) findViewById(R.id.menu);
        // The fragment comes from the layout's fragment container rather than being created here.
        fragment = (MyReportsFragmentNew) getSupportFragmentManager().findFragmentById(R.id.fragment);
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
        // Returning true keeps the home item away from the default handling.
        return handled ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    private void setupFab() {
        if (dbHelper == null) {
            dbHelper = CommonUtilities.getDBObject(this);
        }
        subjects = dbHelper.getSubjects();
        // An empty subject list hides the menu entirely, so no buttons or toggle listener exist in
        // that case.
        if (!subjects.isEmpty()) {
            for (final SubjectHandler handler : subjects) {
                final FloatingActionButton fab = new FloatingActionButton(this);
                fab.setButtonSize(FloatingActionButton.SIZE_MINI);
                fab.setLabelText(handler.getSubject_name());
                // Glide delivers the 30x30 drawable later; the anonymous target keeps the button
                // it must update.
                Glide.with(this).load(handler.getImage_path()).override(30, 30).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // If the activity is finishing when the image arrives, the drawable is
                        // dropped instead of being set on a button that is going away.
                        if(isFinishing()){
                            return;
                        }
                        fab.setImageDrawable(resource);
                    }
                });

                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Because the label text is the subject name, the click reaches filterList
                        // as a name, not an id.
                        filterList(fab.getLabelText());
                        fabMenu.close(false);
                    }
                });
                fabMenu.addMenuButton(fab);
            }
            // The menu icon stays static; the toggle listener only drives the overlay's
            // visibility.
            fabMenu.setIconAnimated(false);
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
            // Case is ignored and the loop runs to the end, so the last subject with a matching
            // name supplies the id.
            if (handler.getSubject_name().equalsIgnoreCase(labelText)) {
                subject_id_ = handler.getSubject_id();
            }
        }
        // The string id is parsed here; a non-numeric id throws NumberFormatException and an
        // unmatched name yields -1. Example: with subject_id 5, a pick resolving to "5" returns
        // early, while one resolving to "7" sets subject_id to 7.
        if(subject_id == Integer.parseInt(subject_id_)){
            return;
        }else{
            subject_id = Integer.parseInt(subject_id_);
        }
    }
}
