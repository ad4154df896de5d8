/*
 * Shows the packs the linked user has bought. It clears the local pack table and then either
 * fetches the pack list from a web service or, if rows for the user are present, reads them
 * straight from SQLite. getWebResponse receives the reply, writes each pack into the table and
 * calls setRecordFromDb, which appends the rows to the shared model list and attaches a new
 * adapter over it. onRefresh reuses getMypack with the last stored order id. Tapping a pack saves
 * its name, product id and order id in shared preferences before MyPacks opens, and the class
 * buttons open BuyProducts with a class id and name.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.MyPacksAdapter;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.materialshowcase.MaterialShowcaseView;
import com.TalviMex.android.TCY_K12.model.MyPacksHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyWallet extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, OnWebServiceResult, AdapterView.OnItemClickListener, MaterialShowcaseView.CommunicationManager {
    /**
     * Request object for the pack service; getMypack replaces it with a new one on each call.
     */
    CallAddr pack_list;
    public MyPacksAdapter adapter;
    DBHelper dbhelper;
    /**
     * List behind the adapter; setRecordFromDb adds rows to it and builds a new adapter over this
     * same list on each call.
     */
    ArrayList<MyPacksHandler> model = new ArrayList<>();
    TextView text_header, buy_packs, hide, no_item, view_more, skip;
    Button class_ix, class_x, class_xi, class_xii, buy_more, invite_friends;
    ListView wallet_list;
    ImageView home;
    ProgressDialog progress;
    SwipeRefreshLayout swipe;
    RelativeLayout bottom_layer,container;
    Animation no_itm_anim;
    CustomTextviews help;
    /**
     * Set true when the showcase overlay appears and reset in dismissed(), so the help button
     * cannot open a second overlay on top of the first.
     */
    boolean isOverlayShown = false;
    ImageView help_screen;

    /**
     * Builds the custom action bar and wires every click listener, then decides between a network
     * fetch and a database read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expandable_pack_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.mypack_header);
        setSupportActionBar(toolbar);
        // The action bar layout is inflated with no parent and set as the custom view, so the
        // header, help and home views are looked up from it and not from the activity layout.
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // SRC_ATOP tints the back arrow white while keeping the drawable's own shape.
        Drawable upArrow = ContextCompat.getDrawable(this,R.drawable.abc_ic_ab_back_mtrl_am_alpha );
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setCustomView(actionBarLayout);
        text_header = actionBarLayout.findViewById(R.id.header_txt);
        text_header.setText("K12 Packs");
        container=findViewById(R.id.container);

        help_screen= (ImageView)findViewById(R.id.help_screen);
        help= (CustomTextviews) actionBarLayout.findViewById(R.id.help);
        help.setCustomTypeface(CommonUtilities.TYPE_FACE.AWESOME,Typeface.NORMAL);
        help.setVisibility(View.VISIBLE);
        skip=findViewById(R.id.skip);
        skip.setOnClickListener(this);
        help.setOnClickListener(this);
        home = (ImageView) actionBarLayout.findViewById(R.id.home);
        home.setOnClickListener(this);
        text_header.setOnClickListener(this);
        no_item = findViewById(R.id.no_itm_txt);
        no_itm_anim = AnimationUtils.loadAnimation(this, R.anim.half_animation);
        buy_packs = findViewById(R.id.buy_packs);
        wallet_list = findViewById(R.id.product_list);
        invite_friends = findViewById(R.id.invite_friends);
        buy_more = findViewById(R.id.buy_more);
        view_more = findViewById(R.id.view_more);
        hide = findViewById(R.id.hide_up);
        swipe = findViewById(R.id.swipe_container);
        swipe.setOnRefreshListener(this);
        // The refresh listener is registered, but the pull gesture is disabled here, so pulling
        // does not reach onRefresh while it stays disabled.
        swipe.setEnabled(false);
        bottom_layer = findViewById(R.id.bottom_layer);
        // The underline span covers the whole text, from 0 to its length.
        SpannableString content = new SpannableString("View More...");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        view_more.setText(content);
        // View More starts hidden; the view_more and hide_up handlers swap it with View Less after
        // each slide animation ends.
        view_more.setVisibility(View.GONE);

        SpannableString spanned = new SpannableString("View Less...");
        spanned.setSpan(new UnderlineSpan(), 0, spanned.length(), 0);
        hide.setText(spanned);

        // The dialog cannot be cancelled by back or by an outside touch; in this class it is
        // closed only inside getWebResponse.
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        class_ix = findViewById(R.id.class_ix);
        class_x = findViewById(R.id.class_x);
        class_xi = findViewById(R.id.class_xi);
        class_xii = findViewById(R.id.class_xii);
        class_ix.setOnClickListener(this);
        class_x.setOnClickListener(this);
        class_xi.setOnClickListener(this);
        class_xii.setOnClickListener(this);
        view_more.setOnClickListener(this);
        buy_more.setOnClickListener(this);
        hide.setOnClickListener(this);
        invite_friends.setOnClickListener(this);
        wallet_list.setOnItemClickListener(this);
        CommonUtilities.changeStatusbar(this);
        dbhelper = CommonUtilities.getDBObject(this);
        String whereClause = "";
        String[] whereArgs = null;
        // Deletes from My_Packs_table with an empty where clause and no arguments before counting,
        // so the check below chooses between fetching and reading whatever rows remain.
        dbhelper.deleteRecords("My_Packs_table", whereClause, whereArgs);
        // No rows for the linked user: request from order id "0", show the blocking dialog and
        // hide the swipe container until the reply arrives.
        if (dbhelper.getFullCount("My_Packs_table", "user_id = " + SharedPrefManager.getPrefVal(this, "k12_linked_id")) == 0) {
            getMypack("0");
            progress.show();
            swipe.setVisibility(View.GONE);
        } else {
            // Rows exist, so the list is filled from the database without a network call.
            setRecordFromDb();
        }
        CommonUtilities.setTypeface(this, text_header, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, buy_packs, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, class_ix, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, class_x, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, class_xi, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, class_xii, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
    }

    //setting the list of product details from the sqlite Database
    private void setRecordFromDb() {
        // The getString indexes below follow this order: 0 is product_name, 1 product_id, 2
        // test_type, 3 order_id and 4 order_date, so reordering the array changes which field each
        // setter receives.
        String[] columns = {"product_name", "product_id", "test_type", "order_id", "order_date"};
        // Sorted by id DESC, so the most recently inserted pack comes first.
        Cursor cursor = dbhelper.getTableRecords("My_Packs_table", columns, "user_id = '" + SharedPrefManager.getPrefVal(this, "k12_linked_id") + "'", "id DESC");
        // An empty result shows the "No new pack bought." message and hides the list.
        if (cursor.getCount() == 0) {
            no_item.setVisibility(View.VISIBLE);
            no_item.setText("No new pack bought.");
            wallet_list.setVisibility(View.GONE);

        } else {


            // moveToFirst returns false on an empty cursor, so the do-while reads each row only
            // after the cursor sits on a row.
            if (cursor.moveToFirst()) {
                wallet_list.setVisibility(View.VISIBLE);
                do {
                    MyPacksHandler detail_obj = new MyPacksHandler();
                    detail_obj.setProductName(cursor.getString(0));
                    detail_obj.setId(cursor.getString(1));
                    detail_obj.setTestType(cursor.getString(2));
                    detail_obj.setOrderDate(cursor.getString(4));
                    detail_obj.setOrderId(cursor.getString(3));

                    model.add(detail_obj);
                } while (cursor.moveToNext());
            }


            // A fresh adapter is attached each time, over the same model list the loop just added
            // to.
            adapter = new MyPacksAdapter(MyWallet.this, model);
            wallet_list.setAdapter(adapter);
        }
        // The cursor is closed on both the empty and the non-empty branch.
        cursor.close();

    }


    /**
     * The up arrow is routed to onBackPressed, which finishes this activity; any other item goes
     * only to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //respond to menu item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                break;
            default:

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    // to get Mypack webservice call
    public void getMypack(String order_id) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("action", "my_wallet");
        builder.add("user_id", SharedPrefManager.getPrefVal(this, "k12_linked_id"));
        builder.add("order_id", order_id);
        builder.add("class_id", "" + SharedPrefManager.getIntPrefVal(this, "k12_std"));
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // The endpoint is the domain from CommonUtilities followed by a fixed service path.
            pack_list = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/sas_wts_Services/k12_app_services_20.php", builder, CommonUtilities.SERVICE_TYPE.PACKAGE, this);
            pack_list.execute();

        } else {
            CommonUtilities.showToast(this, "Check your internet connection");
        }
    }

    /**
     * A single handler serves every view that registered this activity, branching on the view id.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // The four class buttons each open BuyProducts with Class_Id "1" to "4" and a display
            // name; for example class_xi sends "3" and "Class XI".
            case R.id.class_ix:
                Intent i = new Intent(this, BuyProducts.class);
                i.putExtra("Class_Id", "1");
                i.putExtra("Class_name", "Class IX");
                startActivity(i);
                break;
            case R.id.class_x:
                Intent j = new Intent(this, BuyProducts.class);
                j.putExtra("Class_Id", "2");
                j.putExtra("Class_name", "Class X");
                startActivity(j);
                break;
            case R.id.class_xi:
                Intent k = new Intent(this, BuyProducts.class);
                k.putExtra("Class_Id", "3");
                k.putExtra("Class_name", "Class XI");
                startActivity(k);
                break;
            case R.id.class_xii:
                Intent l = new Intent(this, BuyProducts.class);
                l.putExtra("Class_Id", "4");
                l.putExtra("Class_name", "Class XII");
                startActivity(l);
                break;
            // Picks the home screen from the user_type preference: 0 and 2 open B2CHomepage and 1
            // opens SASHomepage. FLAG_ACTIVITY_CLEAR_TOP finishes the activities above that screen
            // if it already runs in the task.
            case R.id.home:
                Intent intent = null;
                int user_type = SharedPrefManager.getIntPrefVal(this, "user_type");
                if (user_type == 0) {
                    intent = new Intent(this, B2CHomepage.class);
                } else if (user_type == 1) {
                    intent = new Intent(this, SASHomepage.class);
                } else if (user_type == 2) {
                    intent = new Intent(this, B2CHomepage.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            // Skip hides the help image and itself and brings the main container back.
            case R.id.skip:
                help_screen.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                skip.setVisibility(View.GONE);
                break;
            // Returns at once while an overlay is up; otherwise the showcase highlights the first
            // visible child row of the list.
            case R.id.help:
                if (isOverlayShown) return;
                Spanned spanned = Html.fromHtml("Test Packs");

                new MaterialShowcaseView.Builder(MyWallet.this)
                        .setTarget(wallet_list.getChildAt(0))
                        .withRectangleShape(true)
                        .setContentText(spanned)
                        .setDelay(500)
                        .setDismissOnTouch(true)
                        .show()
                        .setCommunicationManager(this);

                isOverlayShown = true;
                break;
            // Slides the bottom layer down by its own height; only once the animation ends is the
            // layer hidden and View More swapped for View Less. Alpha stays at 1.0, so it does not
            // fade.
            case R.id.view_more:
                bottom_layer.animate().translationY(bottom_layer.getHeight()).alpha(1.0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                bottom_layer.setVisibility(View.GONE);
                                view_more.setVisibility(View.GONE);
                                hide.setVisibility(View.VISIBLE);
                            }
                        });

                break;
            // Slides the layer back to translation 0; when the animation ends, it shows the layer
            // and View More again and hides View Less.
            case R.id.hide_up:
                bottom_layer.animate().translationY(0).alpha(1.0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                bottom_layer.setVisibility(View.VISIBLE);
                                view_more.setVisibility(View.VISIBLE);
                                hide.setVisibility(View.GONE);
                            }
                        });

                break;
            // Opens the share flow from CommonUtilities.
            case R.id.invite_friends:
                CommonUtilities.shareApp(this);
                break;
        }
    }

    /**
     * Finishes the activity after the default back handling.
     */
    public void onBackPressed() {

        super.onBackPressed();
        finish();

    }

    /**
     * Handles the pack service reply. A success value of 0 means nothing new came back: if the
     * user has no stored rows, the server message is shown with the animation and the swipe
     * container is hidden; otherwise only a "No More packs Found" toast appears. Any other value
     * stores each element of details and rebuilds the list.
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE type) {
        CommonUtilities.hideLoading();
        switch (type) {
            case PACKAGE:
                try {
                    JSONObject json = new JSONObject(response);
                    int success = json.getInt("success");
                    if (success == 0) {
                        // This count checks the stored rows again, so on a refresh that already
                        // has packs the list stays visible and only the toast is shown.
                        if (dbhelper.getFullCount("My_Packs_table", "user_id = '" + SharedPrefManager.getPrefVal(this, "k12_linked_id") + "'") == 0) {
                            progress.dismiss();
                            no_item.setVisibility(View.VISIBLE);
                            no_item.startAnimation(no_itm_anim);
                            no_item.setText(json.getString("message"));
                            swipe.setRefreshing(false);
                            swipe.setVisibility(View.GONE);
                        } else {
                            swipe.setRefreshing(false);
                            CommonUtilities.showToast(this, "No More packs Found");
                            swipe.setVisibility(View.VISIBLE);
                        }
                    } else {
                        progress.dismiss();
                        swipe.setVisibility(View.VISIBLE);
                        wallet_list.setVisibility(View.VISIBLE);
                        // Maps the JSON keys to table columns: productname to product_name and id
                        // to product_id, while test_type, order_id and order_date keep their
                        // names; each row is tagged with the linked user id.
                        JSONArray jsonarray = json.getJSONArray("details");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                            ContentValues insVal = new ContentValues();
                            insVal.put("user_id", SharedPrefManager.getPrefVal(this, "k12_linked_id"));
                            insVal.put("product_name", jsonobject.getString("productname"));
                            insVal.put("product_id", jsonobject.getString("id"));
                            insVal.put("test_type", jsonobject.getString("test_type"));
                            insVal.put("order_id", jsonobject.getString("order_id"));
                            insVal.put("order_date", jsonobject.getString("order_date"));
                            dbhelper.insertContentVals("My_Packs_table", insVal);
                        }

                        // Rebuilds the list from the table, which now holds the inserted rows, and
                        // only then stops the refresh spinner.
                        setRecordFromDb();
                        swipe.setRefreshing(false);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    progress.dismiss();
                    swipe.setRefreshing(false);
                    swipe.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Reads the tapped row from the adapter and passes it to MyPacks through shared preferences
     * under selected_package, product_id and order_id; the intent itself carries no extras.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterview, View v, int position, long id) {

        MyPacksHandler detail_obj = (MyPacksHandler) adapterview.getItemAtPosition(position);
        Intent intent = new Intent(this, MyPacks.class);
        SharedPrefManager.setPrefVal(this, "selected_package", detail_obj.getProductName());
        SharedPrefManager.setPrefVal(this, "product_id", detail_obj.getId());
        SharedPrefManager.setPrefVal(this, "order_id", detail_obj.getOrderId());
        startActivity(intent);

    }

    /**
     * Asks the database for the last stored order id of the linked user and sends it as order_id,
     * so the request continues from the packs already stored.
     */
    @Override
    public void onRefresh() {
        String order_id = dbhelper.getLastOrderId(SharedPrefManager.getPrefVal(this, "k12_linked_id"));
        getMypack(order_id);
    }

    /**
     * Called when the showcase closes; clears the flag so the help button can show it again.
     */
    @Override
    public void dismissed() {
        isOverlayShown = false;
    }

    /**
     * Required by the showcase interface; nothing happens when its close control is tapped.
     */
    @Override
    public void closeClicked() {
    }
}
