/*
 * Receives images shared from other apps through ACTION_SEND or ACTION_SEND_MULTIPLE, resolves
 * their URIs to file paths and shows them in an ImagePagerFragment titled with position and count.
 * The fragment's path list is the shared state. The delete action removes entries from it. The
 * done action forwards it to the upload start screen, or to the login screen when no user id is
 * stored, and then finishes. When nothing is shared, pagerFragment stays null and both menu
 * actions do nothing.
 */
package com.TalviMex.android.TCY_K12.broadcastreceiver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.TCY_K12.LoginSignupBase;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.SubjectiveTestDirectUploadStartScreen;
import com.TalviMex.android.TCY_K12.fragments.ImagePagerFragment;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ActionBar actionBar;
    public static final String EXTRA_CURRENT_ITEM = "current_item";
    public static final String EXTRA_PHOTOS = "photos";
    public static final String EXTRA_SHOW_DELETE = "show_delete";

    /**
     * Stays null unless at least one image was shared; the menu handlers check for this before
     * using it.
     */
    private ImagePagerFragment pagerFragment;
    List<Uri> imageList;
    List<String> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get intent, extras and action
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String action = intent.getAction();

        imageList = new ArrayList<>();
        list = new ArrayList<>();

        this.setTitle("Sheets");
        // A single share carries one URI under EXTRA_STREAM, and a multiple share carries a list
        // under the same key. Any other action leaves imageList empty.
        if (Intent.ACTION_SEND.equals(action)) {
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                imageList.add(imageUri);
                CommonUtilities._Log(CommonUtilities.logs.e, "Image", imageUri.toString());
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                ArrayList<Uri> vals = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                CommonUtilities._Log(CommonUtilities.logs.e, "Image Count", "" + vals.size());
                imageList.addAll(vals);
            }
        }
        if (!imageList.isEmpty()) {
            for (Uri imageUri : imageList) {
                // Each URI is resolved through CommonUtilities.getPath, so list gets one entry per
                // shared image, in the same order.
                list.add(CommonUtilities.getPath(ShareActivity.this, imageUri));
            }
            pagerFragment = (ImagePagerFragment) getSupportFragmentManager().findFragmentById(R.id.photoPagerFragment);
            // Starts at page 0, so for three shared images the title is first built from the
            // arguments 1 and 3.
            pagerFragment.setPhotos(list, 0);
            updateActionBarTitle();
            pagerFragment.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                    // The title is refreshed on each scroll callback, so it tracks the current
                    // item while swiping; the other two callbacks do nothing.
                    ShareActivity.this.updateActionBarTitle();
                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = false;
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                retValue = true;
                break;
            case R.id.action_done:
                // With no pager, because nothing was shared, the action is ignored and the item
                // falls through to the superclass.
                if (pagerFragment == null) {
                    break;
                }
                // A non-empty stored user_id picks the upload start screen; otherwise the login
                // screen opens. Both get the path list and a flag marking the share origin, and
                // this activity finishes.
                if (!SharedPrefManager.getPrefVal(ShareActivity.this,"user_id").isEmpty()){
                    Intent i =new Intent(ShareActivity.this,SubjectiveTestDirectUploadStartScreen.class);
                    i.putExtra("came_from_share_activity",true);
                    i.putExtra("data", pagerFragment.getPaths());
                    startActivity(i);
                    finish();
                }
                else{
                    Intent i =new Intent(ShareActivity.this,LoginSignupBase.class);
                    i.putExtra("came_from_share_activity",true);
                    i.putExtra("data", pagerFragment.getPaths());
                    startActivity(i);
                    finish();
                }
                // Left false, so the item also reaches super.onOptionsItemSelected.
                retValue = false;
                break;
            case R.id.action_ok:
                if (pagerFragment == null) {
                    break;
                }
                final int index = pagerFragment.getCurrentItem();
                final String path = pagerFragment.getPaths().get(index);
                Snackbar.make(pagerFragment.getView(), R.string.picker_deleted_a_photo, Snackbar.LENGTH_LONG).show();
                // Removing the last remaining photo asks for confirmation first, because
                // afterwards the activity goes back. With two or more photos, the current entry is
                // removed at once. For example, with three paths and index 1, two paths remain.
                if (pagerFragment.getPaths().size() <= 1) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.picker_confirm_to_delete)
                            .setPositiveButton(R.string.picker_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    pagerFragment.getPaths().remove(index);
                                    // The adapter is notified after the list shrinks so the pager
                                    // redraws from the shortened list.
                                    pagerFragment.getViewPager().getAdapter().notifyDataSetChanged();
                                    onBackPressed();
                                }
                            })
                            .setNegativeButton(R.string.picker_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    pagerFragment.getPaths().remove(index);
                    pagerFragment.getViewPager().getAdapter().notifyDataSetChanged();
                }
                break;
        }
        // Only the home item sets retValue, so every other item, handled or not, is also passed to
        // the superclass.
        return retValue ? retValue : super.onOptionsItemSelected(item);
    }

    /**
     * Passes a 1-based position and the current path count, so page index 2 of 5 paths gives the
     * arguments 3 and 5. Needs pagerFragment to be non-null.
     */
    public void updateActionBarTitle() {
        actionBar.setTitle(getString(R.string.picker_image_index,
                pagerFragment.getViewPager().getCurrentItem() + 1, pagerFragment.getPaths().size()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.full_screen_preview_with_delete_menu, menu);
        return true;
    }

}
