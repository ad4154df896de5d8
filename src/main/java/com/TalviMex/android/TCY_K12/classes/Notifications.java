/*
 * Shows one notification as a dialog over a screen that holds only a toolbar, choosing the dialog
 * by the integer "type" extra of the launching intent. onCreate builds the toolbar, then
 * onPostCreate passes getIntent() to showNotification. That method switches on type: 2 opens a web
 * page in a dialog, 7 shows a message that can only be closed, and a group of other types shows a
 * message with one action button. For most of that group, the button opens another screen and
 * finishes this one. Other types show no dialog, leaving only the toolbar. Data arrives as title,
 * message, image and url extras plus a JSON string under "extras_for_notification".
 */
package com.TalviMex.android.TCY_K12.classes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.fragments.Assigned_tests;
import com.TalviMex.android.TCY_K12.listeners.HidingScrollListener;
import com.TalviMex.android.TCY_K12.testplatform.TestAnalysisNew;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.bumptech.glide.Glide;

import org.json.JSONObject;

/**
 * Holds the views set up by initToolbar and initRecyclerView; the dialog logic reads only the
 * intent it is given.
 */
public class Notifications extends AppCompatActivity {

    /**
     * Vertical list bound by initRecyclerView; null until that method runs.
     */
    RecyclerView recyclerView;
    /**
     * Distance the toolbar slides up when the scroll listener hides it; read by onHide.
     */
    int mToolbarHeight;
    /**
     * Installed as the support action bar, and moved by translation in the scroll callbacks.
     */
    Toolbar mToolbar;
    TextView text_header;
    ImageView home;

    /**
     * Only the layout and toolbar are set up here; the dialog waits for onPostCreate, so it
     * appears once creation has finished.
     */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pack_test_list_new);

        initToolbar();

    }

    /**
     * Attaches a vertical layout manager and ties the toolbar to scrolling: HidingScrollListener
     * reports either a running distance or a show/hide decision, and the toolbar follows it.
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.addOnScrollListener(new HidingScrollListener(this) {
            @Override
            public void onMoved(int distance) {
                // The translation is negated so the toolbar moves upward by exactly the reported
                // distance, e.g. a distance of 30 px places it 30 px above its rest position.
                mToolbar.setTranslationY(-distance);
            }

            @Override
            public void onShow() {
                // Returns to 0 with a decelerating ease, so the toolbar slows as it settles into
                // view.
                mToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }

            @Override
            public void onHide() {
                // Slides out by the stored height, speeding up as it leaves.
                mToolbar.animate().translationY(-mToolbarHeight).setInterpolator(new AccelerateInterpolator(2)).start();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here, and it acts like the back key; any other
        // item goes to the superclass so default handling still runs.
        boolean wasAnyOptionSelected = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                wasAnyOptionSelected = true;
                break;
        }

        // True marks the event as consumed, and that happens only when the home id matched.
        return wasAnyOptionSelected ? true : super.onOptionsItemSelected(item);
    }

    /**
     * Installs the toolbar as the action bar and replaces its title with a custom layout that
     * holds the header text and a home icon. getSupportActionBar returns the toolbar only after
     * setSupportActionBar, so that call must come first.
     */
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Inflated with no parent; setCustomView attaches it to the action bar further down.
        final ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
                R.layout.action_bar,
                null);

        // The built-in icon and title are hidden so the custom view supplies the title, while the
        // up arrow stays on and is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // SRC_ATOP tints the stock back arrow white, keeping its shape and replacing its colour.
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setCustomView(actionBarLayout);

        text_header = (TextView) actionBarLayout.findViewById(R.id.header_txt);
        text_header.setText("Notifications");

        home = (ImageView)actionBarLayout.findViewById(R.id.home);

        CommonUtilities.setTypeface(Notifications.this, text_header,
                CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, 0);

        // Tapping the header closes this screen without starting anything else.
        View.OnClickListener oclBtnOk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        };

        // The home icon starts the home screen with CLEAR_TOP, which removes activities above an
        // existing home instance in the task. This activity is not finished explicitly; it leaves
        // only if CLEAR_TOP clears it.
        View.OnClickListener oclBtnhome = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Notifications.this, B2CHomepage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        };

        home.setOnClickListener(oclBtnhome);
        text_header.setOnClickListener(oclBtnOk);

        CommonUtilities.changeStatusbar(this);
    }

    /**
     * Shows the notification carried by the intent that launched this activity.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
        showNotification(getIntent());

    }

    /**
     * Builds and shows at most one dialog for the intent's type. The builder and inflater serve
     * the two branches that use the alert layout, and the web branch builds its own Dialog. Any
     * exception thrown while building is printed and swallowed, so a bad payload leaves the bare
     * toolbar screen instead of crashing.
     */
    private void showNotification(final Intent notificationIntent) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(Notifications.this);
            LayoutInflater inflater = LayoutInflater.from(Notifications.this);

            // A missing type reads as 0, which matches no case, so no dialog appears.
            int type = notificationIntent.getIntExtra("type", 0);
            switch (type) {
                case 2:
                    // Type 2: a full web page in a dialog with a transparent background, a close
                    // icon and a loading spinner.
                    final Dialog WebDialog = new Dialog(Notifications.this, R.style.TransparentDialog);
                    WebDialog.setContentView(R.layout.web_dialog);
                    WebView wvWeb = (WebView) WebDialog.findViewById(R.id.webPageLoad);
                    final ImageView imgClose = (ImageView) WebDialog.findViewById(R.id.webPageLoad_close);
                    final ProgressBar progLink = (ProgressBar) WebDialog.findViewById(R.id.webLinkLoading);
                    // JavaScript is enabled so pages that depend on scripts can run them.
                    wvWeb.getSettings().setJavaScriptEnabled(true);
                    wvWeb.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Links tapped inside the page load in this same WebView instead of
                            // going to a browser; returning true tells the WebView the app has
                            // handled the URL.
                            view.loadUrl(url);
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // Hides the spinner when the first page finishes loading; after it is
                            // GONE, isShown is false and later loads leave it alone.
                            if (progLink.isShown()) {
                                progLink.setVisibility(View.GONE);
                            }
                        }
                    });
                    // Reads the url from getIntent(), which is the same intent passed in, because
                    // onPostCreate is the only caller.
                    final String strUrl = getIntent().getStringExtra("url");
                    // The transparent window background lets the layout's own background show
                    // instead of the default dialog frame.
                    WebDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(Notifications.this, android.R.color.transparent)));
                    wvWeb.loadUrl(strUrl);
                    imgClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebDialog.dismiss();
                        }
                    });
                    // A plain Dialog is cancelable by default, so back also closes this one,
                    // unlike the alert branches.
                    WebDialog.show();
                    break;

                // Type 7: a read-only message with a close glyph and no action buttons.
                case 7:
                    View textEntryView2 = inflater.inflate(R.layout.alert_dialog, null);

                    TextView Title2 = (TextView) textEntryView2.findViewById(R.id.title);
                    TextView Text2 = (TextView) textEntryView2.findViewById(R.id.text);
                    Button positive2 = (Button) textEntryView2.findViewById(R.id.positive);;
                    Button negative2 = (Button) textEntryView2.findViewById(R.id.negative);
                    TextView cross2 = (TextView) textEntryView2.findViewById(R.id.cross);

                    Title2.setText(notificationIntent.getStringExtra("title"));
                    // The message is parsed as HTML, and LinkMovementMethod makes its anchor links
                    // tappable.
                    Text2.setText(Html.fromHtml(notificationIntent.getStringExtra("message")));
                    Text2.setMovementMethod(LinkMovementMethod.getInstance());

                    // The cross uses the icon font, so its text renders as a glyph.
                    CommonUtilities.setTypeface(Notifications.this, cross2,
                            CommonUtilities.VIEW_TYPE.TEXTVIEW,
                            CommonUtilities.TYPE_FACE.ICON_FONT, 0);

                    CommonUtilities.setTypeface(Notifications.this, Title2,
                            CommonUtilities.VIEW_TYPE.TEXTVIEW,
                            CommonUtilities.TYPE_FACE.CALIBRI, 0);

                    CommonUtilities.setTypeface(Notifications.this, Text2,
                            CommonUtilities.VIEW_TYPE.TEXTVIEW,
                            CommonUtilities.TYPE_FACE.CALIBRI, 0);

                    builder.setView(textEntryView2);
                    // Not cancelable: back and outside taps do nothing, so the cross is the only
                    // way to close this dialog.
                    builder.setCancelable(false);

                    // Both buttons in the shared layout are hidden for this type.
                    positive2.setVisibility(View.GONE);
                    negative2.setVisibility(View.GONE);

                    final AlertDialog alertDialog2 = builder.create();

                    cross2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog2.dismiss();
                        }
                    });

                    alertDialog2.show();

                    break;

                // These types share one layout: an optional image, one action button and, for type
                // 1 only, a title bar. The button handler's inner switch picks the destination.
                // Type 1 has no destination there, so its button only closes the dialog.
                case 8:
                case 13:
                case 16:
                case 12:
                case 6:
                case 5:
                case 3:
                case 4:
                case 11:
                case 9:
                case 10:
                case 1:
                    View textEntryView = inflater.inflate(R.layout.alert_dialog, null);
                    LinearLayout layout = (LinearLayout) textEntryView.findViewById(R.id.dialog_content);
                    TextView Title = (TextView) textEntryView.findViewById(R.id.title);
                    TextView Text = (TextView) textEntryView.findViewById(R.id.text);
                    final Button positive = (Button) textEntryView.findViewById(R.id.positive);
                    final Button negative = (Button) textEntryView.findViewById(R.id.negative);
                    View header_separator = textEntryView.findViewById(R.id.header_separator);
                    TextView cross = (TextView) textEntryView.findViewById(R.id.cross);
                    ImageView img_layout = (ImageView) textEntryView.findViewById(R.id.dialog_img);

                    // The image is used only when the extra exists and is a non-empty string; then
                    // the dialog_content block is hidden and Glide loads the image into its place.
                    if (notificationIntent.hasExtra("image") && (notificationIntent.getExtras().getString("image") != null && notificationIntent.getExtras().getString("image").length() > 0)) {

                        layout.setVisibility(View.GONE);
                        img_layout.setVisibility(View.VISIBLE);
                        Glide.with(Notifications.this).load(notificationIntent.getExtras().getString("image")).into(img_layout);
                    }

                    // Tapping the image runs the same action as the button.
                    img_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positive.performClick();
                        }
                    });

                    // Type 3 is the update prompt; every other type in this group labels the
                    // button View.
                    if(type == 3 ){
                        positive.setText("Update");
                    } else {
                        positive.setText("View");
                    }
                    // The negative button is hidden, so its Later label and dismiss listener
                    // cannot be reached from the screen.
                    negative.setVisibility(View.GONE);
                    negative.setText("Later");

                    // Only type 1 shows the title, cross and separator. The other types have no
                    // visible close control and close only through the action button or image,
                    // because the dialog cannot be cancelled.
                    if (type == 1) {
                        Title.setVisibility(View.VISIBLE);
                        cross.setVisibility(View.VISIBLE);
                        header_separator.setVisibility(View.VISIBLE);
                    } else {
                        Title.setVisibility(View.GONE);
                        cross.setVisibility(View.GONE);
                        header_separator.setVisibility(View.GONE);
                    }

                    CommonUtilities.setTypeface(Notifications.this, cross,
                            CommonUtilities.VIEW_TYPE.TEXTVIEW,
                            CommonUtilities.TYPE_FACE.ICON_FONT, 0);

                    CommonUtilities.setTypeface(Notifications.this, Title,
                            CommonUtilities.VIEW_TYPE.TEXTVIEW,
                            CommonUtilities.TYPE_FACE.CALIBRI, 0);

                    CommonUtilities.setTypeface(Notifications.this, Text,
                            CommonUtilities.VIEW_TYPE.TEXTVIEW,
                            CommonUtilities.TYPE_FACE.CALIBRI, 0);

                    CommonUtilities.setTypeface(Notifications.this, positive,
                            CommonUtilities.VIEW_TYPE.BUTTON,
                            CommonUtilities.TYPE_FACE.CALIBRI, 0);

                    Title.setText(notificationIntent.getStringExtra("title"));
                    Text.setText(Html.fromHtml(notificationIntent.getStringExtra("message")));
                    if(type == 16) {
                        // setCancelable(false) blocks back and outside taps for every type in this
                        // group.
                        builder.setView(textEntryView);
                        builder.setCancelable(false);
                    } else {
                        builder.setView(textEntryView);
                        builder.setCancelable(false);
                    }

                    // Created before the listeners are attached so they can capture it and dismiss
                    // it.
                    final AlertDialog alertDialog = builder.create();

                    positive.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Dismissing first means no dialog is still attached when this
                            // activity starts the next screen and finishes.
                            alertDialog.dismiss();
                            // type is captured from the enclosing method, where the outer switch
                            // has already limited it to this group.
                            switch(type) {
                                case 3:

                                    // Opens the app's own store listing through the market:
                                    // scheme. If no app handles that scheme,
                                    // ActivityNotFoundException falls back to the web listing, and
                                    // either way this screen finishes.
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" + getPackageName())));
                                        finishACTIVITY();
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                                        finishACTIVITY();
                                    }
                                    break;

                                case 4:
                                    Intent int_wallet = new Intent(Notifications.this, MyWalletNew.class);
                                    startActivity(int_wallet);
                                    finishACTIVITY();
                                    break;


                                case 5:
                                    // This and the other payload types parse a JSON object string
                                    // from extras_for_notification. If a key is missing or the
                                    // JSON is invalid, the error is caught and printed, and since
                                    // the dialog is already gone, the user stays on the bare
                                    // toolbar screen.
                                    final Intent int_buypack = new Intent(Notifications.this, BuyPacksNew.class);
                                    String extras = notificationIntent.getExtras().getString("extras_for_notification");
                                    try {
                                        JSONObject json_extras = new JSONObject(extras);
                                        int_buypack.putExtra("Class_name", json_extras.getString("Class_name"));
                                        int_buypack.putExtra("Class_Id", json_extras.getString("Class_Id"));
                                        startActivity(int_buypack);
                                        finishACTIVITY();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case 6:

                                    Intent int_phasetest = new Intent(Notifications.this, TestPhasesTabs.class);
                                    String push = notificationIntent.getExtras().getString("extras_for_notification");
                                    try {
                                        JSONObject json_push = new JSONObject(push);
                                        int_phasetest.putExtra("phase", json_push.getString("phase"));
                                        int_phasetest.putExtra("test_name", json_push.getString("test_name"));
                                        // Numeric fields arrive as strings and are converted, e.g.
                                        // "test_id":"42" becomes Integer 42, and topic_id becomes
                                        // a Long. A non-numeric value throws NumberFormatException
                                        // and the screen is not started.
                                        int_phasetest.putExtra("test_id", Integer.valueOf(json_push.getString("test_id")));
                                        int_phasetest.putExtra("que_count", Integer.valueOf(json_push.getString("que_count")));
                                        int_phasetest.putExtra("lot_id", Integer.valueOf(json_push.getString("lot_id")));
                                        int_phasetest.putExtra("topic_name", json_push.getString("topic_name"));
                                        int_phasetest.putExtra("topic_id", Long.valueOf(json_push.getString("topic_id")));
                                        startActivity(int_phasetest);
                                        finishACTIVITY();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    break;

                                case 8:

                                    final Intent intent8 = new Intent(Notifications.this, MyPacks.class);
                                    String extras8 = notificationIntent.getExtras().getString("extras_for_notification");
                                    try {
                                        JSONObject json_extras8 = new JSONObject(extras8);
                                        // Type 8 passes its data through shared preferences
                                        // instead of intent extras, one key at a time. If a later
                                        // key is missing, the values already written stay saved
                                        // even though MyPacks is not opened.
                                        SharedPrefManager.setPrefVal(Notifications.this, "selected_package", json_extras8.getString("selected_package"));
                                        SharedPrefManager.setPrefVal(Notifications.this, "product_id", json_extras8.getString("product_id"));
                                        SharedPrefManager.setPrefVal(Notifications.this, "test_type", json_extras8.getString("test_type"));
                                        startActivity(intent8);
                                        finishACTIVITY();
                                    } catch (Exception e) {
                                        // This branch logs errors through CommonUtilities instead
                                        // of printing them.
                                        CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
                                    }

                                    break;

                                // Types 9 to 13 each open a fixed screen with no extras and finish
                                // this one; types 12 and 13 both go to MyTrainerNew.
                                case 9:
                                    Intent intent9 = new Intent(Notifications.this, AssignedTestsActivity.class);
                                    startActivity(intent9);
                                    finishACTIVITY();
                                    break;

                                case 10:
                                    Intent intent10 = new Intent(Notifications.this, StudyMaterial.class);
                                    startActivity(intent10);
                                    finishACTIVITY();
                                    break;
                                case 11:
                                    Intent intent11 = new Intent(Notifications.this, Messages.class);
                                    startActivity(intent11);
                                    finishACTIVITY();
                                    break;

                                case 12:

                                    Intent intent12 = new Intent(Notifications.this, MyTrainerNew.class);
                                startActivity(intent12);
                                finishACTIVITY();
                                    break;

                                case 13:

                                    Intent intent13 = new Intent(Notifications.this, MyTrainerNew.class);
                                    startActivity(intent13);
                                    finishACTIVITY();
                                    break;

                                case 16:
                                    // Type 16 keeps test_id as a string and adds came_from_sas=1.
                                    // If parsing fails, the screen still opens, only without those
                                    // extras.
                                    Intent intent16 = new Intent(Notifications.this, TestAnalysisNew.class);
                                    String extras16 = notificationIntent.getExtras().getString("extras_for_notification");
                                    try {
                                        JSONObject json_extras8 = new JSONObject(extras16);
                                        intent16.putExtra("test_id", json_extras8.getString("test_id"));
                                        intent16.putExtra("came_from_sas",1);
                                    }catch (Exception e) {
                                        CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
                                    }

                                    // This destination does not call finishACTIVITY, so this
                                    // screen stays beneath it in the back stack.
                                    startActivity(intent16);
                                    break;
                            }


                        }
                    });
                    // Dismiss-only handlers for the hidden Later button and the cross.
                    negative.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    cross.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    // Shown last, after every view and listener is in place.
                    alertDialog.show();
                    break;

            }


        } catch (Exception e) {
            // Covers only the building phase; exceptions inside click handlers happen later and
            // are not caught by this block.
            e.printStackTrace();
        }
    }

    /**
     * Finishes this screen; the action-button destinations call it after starting the next screen,
     * except type 16.
     */
    public void finishACTIVITY() {
        finish();
    }
}
