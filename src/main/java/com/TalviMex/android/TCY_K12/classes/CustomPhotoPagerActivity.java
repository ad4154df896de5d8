/*
 * Pages through a list of photo paths in an ImagePagerFragment, with the toolbar title showing the
 * current position and the count; the user can delete photos or confirm the set. The paths and the
 * starting index come from the intent. The fragment owns the path list: deletes remove entries
 * from it, and it is what gets returned. Accepting the OK dialog sets showOK and then goes back,
 * so onBackPressed returns the remaining paths with RESULT_OK. Any other back returns them with
 * RESULT_CANCELED. The barcode extra picks the wording of the confirmation message.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.fragments.ImagePagerFragment;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class CustomPhotoPagerActivity extends AppCompatActivity {


    /**
     * Intent and result keys shared with callers; of these, this class reads or writes only
     * EXTRA_PHOTOS, EXTRA_CURRENT_ITEM and KEY_SELECTED_PHOTOS.
     */
    public static final String EXTRA_PHOTOS = "photos";
    public static final String EXTRA_CURRENT_ITEM = "current_item";
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    public static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    public static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    public static final String EXTRA_SHOW_DELETE = "show_delete";
    public static final String EXTRA_SHOW_CAMERA="SHOW_CAMERA";


    private ImagePagerFragment pagerFragment;
    private ActionBar actionBar;
    /**
     * Becomes true only when the user accepts the OK dialog; it decides which result code
     * onBackPressed sets.
     */
    boolean showOK=false;
    String upload_credits="";
    /**
     * The default "0" selects the message that counts the submitted sheets. onCreate overwrites it
     * from the intent, and an absent extra yields null, which equalsIgnoreCase treats as not "0".
     */
    private String barcode = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_photo_pager);



        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The index defaults to 0, the first photo, when the caller gives no current item.
        int index = getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0);
        ArrayList<String> paths = getIntent().getStringArrayListExtra(EXTRA_PHOTOS);

        upload_credits=getIntent().getStringExtra("upload_credits");
        barcode = getIntent().getStringExtra("barcode");


        pagerFragment = (ImagePagerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.photoPagerFragment);
        pagerFragment.setPhotos(paths, index);
        // The title is set once here and refreshed on every scroll callback, so it follows swipes
        // between pages.
        updateActionBarTitle();

        pagerFragment.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                updateActionBarTitle();

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.custom_photo_pager_manu, menu);
        MenuItem value=menu.findItem(R.id.action_ok);

        MenuItem item = menu.findItem(R.id.action_ok);
        SpannableString s = new SpannableString(item.getTitle());
        // Scales the OK item's whole title to twice its normal text size.
        s.setSpan(new RelativeSizeSpan(2f), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setTitle(s);

        return true;

    }

    @Override
    public void onBackPressed() {
        CommonUtilities._Log(CommonUtilities.logs.e,"CPPA",""+showOK);
        // Both branches put the fragment's current paths in the result, so the caller sees any
        // deletions even on cancel; only the result code differs.
        if (showOK) {

            Intent intent = new Intent();
            intent.putExtra(KEY_SELECTED_PHOTOS, pagerFragment.getPaths());

            setResult(RESULT_OK, intent);
            finish();
        }
        else {
            CommonUtilities._Log(CommonUtilities.logs.e,"CPPA","RESULT_CANCELED ");
            Intent intent = new Intent();
            intent.putExtra(KEY_SELECTED_PHOTOS, pagerFragment.getPaths());

            setResult(RESULT_CANCELED, intent);

        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        else if(item.getItemId() == R.id.action_ok){

            String message = "";
            // With barcode "0" the message includes the sheet count, e.g. three paths give "Total
            // submitted sheet(s) are 3."; otherwise it keeps only the readability reminder.
            if ("0".equalsIgnoreCase(barcode)) {
                message = "Total submitted sheet(s) are " + pagerFragment.getPaths().size() + ". Please ensure that sheets are clear and readable.";
            } else {
                message = "Please ensure that sheets are clear and readable.";
            }

            // show() returns the dialog, and its message view is looked up so it can be
            // left-aligned and given extra line spacing.
            TextView dialog_text=(TextView) new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            showOK=true;

                            onBackPressed();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show().findViewById(android.R.id.message);
            dialog_text.setGravity(Gravity.LEFT);
            // Adds 2 pixels plus a 1.1 multiplier to each line's height.
            dialog_text.setLineSpacing(2,1.1f);
        }

        else if(item.getItemId() == R.id.action_delete){

            // Deletes the page currently shown by removing its path from the fragment's list and
            // notifying the pager adapter.
            final int index = pagerFragment.getCurrentItem();
            String path=pagerFragment.getPaths().get(index);
            Snackbar snackbar=Snackbar.make(pagerFragment.getView(), R.string.picker_deleted_a_photo, Snackbar.LENGTH_LONG);

            // Deleting the last photo needs confirmation and closes the pager
            if(pagerFragment.getPaths().size()<=1){
                // Removing the only remaining path and then calling onBackPressed returns an empty
                // list with RESULT_CANCELED, because showOK is still false at this point.
                new AlertDialog.Builder(CustomPhotoPagerActivity.this)
                        .setTitle(R.string.picker_confirm_to_delete).setPositiveButton(R.string.picker_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        pagerFragment.getPaths().remove(index);
                        pagerFragment.getViewPager().getAdapter().notifyDataSetChanged();

                        onBackPressed();
                    }
                }).setNegativeButton(R.string.picker_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                        .show();

            }
            else{
                // With two or more photos the path is removed at once and a snackbar reports the
                // deletion.
                snackbar.show();
                pagerFragment.getPaths().remove(index);
                pagerFragment.getViewPager().getAdapter().notifyDataSetChanged();
            }


        }
        return true;

    }

    /**
     * Passes a one-based position and the total to the picker_image_index format; e.g. the second
     * of five photos gives 2 and 5.
     */
    public void updateActionBarTitle() {
        actionBar.setTitle(getString(
                R.string.picker_image_index,
                pagerFragment.getViewPager().getCurrentItem() + 1,
                pagerFragment.getPaths().size()));
    }




}
