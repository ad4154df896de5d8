/*
 * Lists the locally stored notifications of the signed-in user and turns a tapped one into
 * navigation to the matching screen. onCreate sets up the toolbar, gets the database helper and
 * calls loadDataBase, which reads the non-silent rows for the saved user type, newest first. It
 * keeps only rows whose user id matches the saved one and binds them to the adapter in mModels.
 * itemClicked takes the tapped entry from that same list and picks a target activity and extras
 * from its numeric type. It then adds a shared set of extras and starts the activity, except for
 * type 19, which only shows a dialog.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.NotificationsAdapter;
import com.TalviMex.android.TCY_K12.analytics.GeneralAnalysis;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.model.NotificationBean;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NotificationsActivity extends AppCompatActivity implements NotificationsAdapter.ClickListener {

    RecyclerView recycler;
    NotificationsAdapter adapter;
    /**
     * The list the adapter shows and that itemClicked indexes by position; loadDataBase replaces
     * it with the filtered rows or clears it.
     */
    List<NotificationBean> mModels;

    boolean multiSelect = false;
    MenuItem delete;

    TextView no_records;
    DBHelper dbHelper;
    List<String> positions;
    /**
     * Reassigned inside the switch on each click, so a type that sets no intent leaves whatever an
     * earlier click stored.
     */
    Intent notificationIntent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Notifications");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CommonUtilities.setToolbarWithHomeIcon("Notifications",this,B2CHomepage.class);

        mModels = new ArrayList<>();
        recycler = (RecyclerView)findViewById(R.id.recycler);
        no_records = (TextView)findViewById(R.id.no_records);


        // Must be assigned before loadDataBase, which runs its query through this helper.
        dbHelper = CommonUtilities.getDBObject(this);
        loadDataBase();

        positions = new ArrayList<>();
    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The toolbar up arrow acts as a back press; every other item falls through to the
            // superclass.
            case android.R.id.home:
                handled = true;
                super.onBackPressed();
                break;

        }

        if (handled) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }




    private void loadDataBase(){
        // The saved int preference is concatenated into the SQL, so a user type of 2 gives
        // "...silent=0 AND user_type=2 order by notification_date DESC".
        String selectQuery = "select * from Notifications where silent=0 AND user_type="+SharedPrefManager.getIntPrefVal(this,"user_type")+" order by notification_date DESC";
        List<NotificationBean> names = new ArrayList<>();
        Cursor cursor = dbHelper.getRows(selectQuery, null);
        // An empty result skips the loop, leaves names empty and takes the no-records branch
        // below.
        if (cursor.moveToFirst()) {
            do {
                NotificationBean notificationBean = new NotificationBean();
                // Columns are read by position, so the Notifications table's column order must
                // match these indexes; index 13 is not read.
                notificationBean.setId(cursor.getInt(0));
                notificationBean.setTitle(cursor.getString(1));
                notificationBean.setMessage(cursor.getString(2));
                // The raw stored date string is converted by getRequiredDate before it is shown.
                notificationBean.setDate(CommonUtilities.getRequiredDate(cursor.getString(3)));
                notificationBean.setType(cursor.getInt(4));
                notificationBean.setStatus(cursor.getInt(5));
                notificationBean.setNotification_url(cursor.getString(6));
                notificationBean.setUser_id(cursor.getString(7));
                notificationBean.setClass_name(cursor.getString(8));
                notificationBean.setClass_id(cursor.getString(9));
                notificationBean.setSelected_package(cursor.getString(10));
                notificationBean.setProduct_id(cursor.getString(11));
                notificationBean.setOrder_id(cursor.getString(12));
                notificationBean.setButton_text(cursor.getString(14));
                notificationBean.setData(cursor.getString(15));
                notificationBean.setTest_type(cursor.getString(16));
                notificationBean.setPref_id(cursor.getString(17));
                notificationBean.setPref_name(cursor.getString(18));
                notificationBean.setTest_name(cursor.getString(19));
                notificationBean.setTtaken_id(cursor.getString(20));
                notificationBean.setTest_id(cursor.getString(21));
                notificationBean.setUser_type(cursor.getString(22));
                notificationBean.setSession_date(cursor.getString(23));
                // Rows for other user ids of the same user type are dropped; the comparison
                // ignores case.
                if(notificationBean.getUser_id().equalsIgnoreCase( SharedPrefManager.getPrefVal(this ,"user_id")))
                names.add(notificationBean);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The branch depends on how many rows passed the user_id check, not on the cursor's row
        // count. Either way the adapter is rebuilt over mModels, so click positions index the same
        // list the adapter shows.
        if(names.size() > 0){
            mModels = names;
            adapter = new NotificationsAdapter(mModels, this);
            recycler.setAdapter(adapter);
            recycler.setLayoutManager(new LinearLayoutManager(this));
            adapter.setClickListener(this);
            no_records.setVisibility(View.GONE);
        }else{
            // Clearing the list instead of swapping in names keeps the adapter bound to an empty
            // list while no_records is shown.
            mModels.clear();;
            adapter = new NotificationsAdapter(mModels, this);
            recycler.setAdapter(adapter);
            recycler.setLayoutManager(new LinearLayoutManager(this));
            adapter.setClickListener(this);
            no_records.setVisibility(View.VISIBLE);
        }
    }





    @Override
    public void itemClicked(View view, int position) {
        CommonUtilities._Log(CommonUtilities.logs.e,"Clicked",position+" i");
        // The position from the adapter indexes mModels, so both must hold the same list.
        int notification_type = mModels.get(position).getType();
        CommonUtilities._Log(CommonUtilities.logs.e,"type",notification_type+" i");
        // The app name, not the notification title, is sent as the "title" extra below.
        String msg = getString(R.string.app_name);
        try {

            // Types that never replace this object send "{}" as extras_for_notification.
            JSONObject notify_extras = new JSONObject();

            // Example: type 4 opens B2CHomepage with action_screen "my_packs"; types 1, 2 and 3
            // all go to "dashboard".
            switch (notification_type) {
                case 1:

                    notificationIntent = new Intent(this, B2CHomepage.class);

                    notificationIntent.putExtra("action_screen", "dashboard");

                    break;

                case 2:
                    notificationIntent = new Intent(this, B2CHomepage.class);

                    notificationIntent.putExtra("action_screen", "dashboard");
                    break;

                case 3:

                    notificationIntent = new Intent(this, B2CHomepage.class);

                    notificationIntent.putExtra("action_screen", "dashboard");

                    break;

                case 4:


                    notificationIntent = new Intent(this, B2CHomepage.class);

                    notificationIntent.putExtra("action_screen", "my_packs");

                    break;

                case 5:


                    notificationIntent = new Intent(this, B2CHomepage.class);

                    notificationIntent.putExtra("action_screen", "class_package_select");

                    notify_extras = new JSONObject();

                    // Class name and id are wrapped as JSON for the class_package_select screen to
                    // read.
                    notify_extras.put("Class_name", mModels.get(position).getClass_name());

                    notify_extras.put("Class_Id", mModels.get(position).getClass_id());
                    break;

                case 6:


                    notificationIntent = new Intent(this, B2CHomepage.class);

                    notificationIntent.putExtra("action_screen", "test_phases");

                    // The stored data string is parsed as a JSON object; text that is not valid
                    // JSON throws, the catch below logs it, and nothing is started.
                    if (!mModels.get(position).getData().isEmpty()) {

                        notify_extras = new JSONObject(mModels.get(position).getData());

                    }
                    break;

                case 7:
                    notificationIntent = new Intent(this, WebLink.class);

                    notificationIntent.putExtra("action_screen", "weblink");

                    notify_extras = new JSONObject();

                    // The header is the literal text "null", not a null value.
                    notify_extras.put("header_txt", "null");

                    // The stored notification URL becomes the page the web screen opens.
                    notify_extras.put("link", mModels.get(position).getNotification_url());


                    break;

                case 8:

                    notificationIntent = new Intent(this, B2CHomepage.class);

                    notificationIntent.putExtra("action_screen", "pack_test_list");

                    notify_extras = new JSONObject();

                    notify_extras.put("selected_package", mModels.get(position).getSelected_package());

                    notify_extras.put("product_id", mModels.get(position).getProduct_id());

                    notify_extras.put("test_type", mModels.get(position).getTest_type());
                    break;
                case 17:
                    notificationIntent = new Intent(this, TutorScheduleNew.class);
                    // The tutor schedule screen receives the session date as stored, without
                    // conversion.
                    notificationIntent.putExtra("session_date",mModels.get(position).getSession_date());

                    break;
                case 23:
                    notificationIntent = new Intent(this, TestHistoryActivity.class);

                    notificationIntent.putExtra("action_screen","OPTE");

                    break;
                case 24:
                    notificationIntent = new Intent(this, TutorScheduleNew.class);
                    notificationIntent.putExtra("session_date",mModels.get(position).getSession_date());

                    break;

                // These types open the homepage with no action_screen; any routing comes from the
                // stored JSON data.
                case 16:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    notificationIntent = new Intent(this, B2CHomepage.class);
                    if (!mModels.get(position).getData().isEmpty()) {

                        notify_extras = new JSONObject(mModels.get(position).getData());

                    }
                    break;

                case 18:
                    // Analysis screen for one attempted test, identified by preference, test and
                    // taken ids from the stored row; language is fixed at 1.
                    notificationIntent = new Intent(this, GeneralAnalysis.class);
                    notificationIntent.putExtra("boolFlag", false);
                    notificationIntent.putExtra("testattempted", "");
                    notificationIntent.putExtra("main_cat_id", mModels.get(position).getPref_id());
                    notificationIntent.putExtra("main_cat_name",  mModels.get(position).getPref_name());
                    notificationIntent.putExtra("test_name",mModels.get(position).getTest_name());
                    notificationIntent.putExtra("lang",1);
                    notificationIntent.putExtra("ttakenId",mModels.get(position).getTtaken_id());
                    notificationIntent.putExtra("test_id",mModels.get(position).getTest_id() );
                    notificationIntent.putExtra("no_entry_in_database",true );
                    notificationIntent.putExtra("main_cat_id", mModels.get(position).getPref_id());
                    break;

                case 19:
                    // Shows the stored title and message in a dialog instead of starting an
                    // activity.
                    CommonUtilities.showDialog(this,mModels.get(position).getTitle(),mModels.get(position).getMessage());
                    break;

                case 20:
                    notificationIntent = new Intent(this, MonthWiseReports.class);
                    break;
                case 21:
                    notificationIntent = new Intent(this, UploadCertificate.class);
                    break;
                case 25:
                    notificationIntent = new Intent(this, TutorAssignedPPTs.class);
                    break;
                case 22:
                    notificationIntent = new Intent(this, TutorAssignedTests.class);
                    break;
                case 26:
                    notificationIntent = new Intent(this, TutorAssignedTests.class);
                    notificationIntent.putExtra("action_screen","Remedial");
                    break;
                default:
                    // Unknown types end the click with no navigation and no dialog.
                    return;

            }

            // Type 19 is skipped because this click set no intent for it.
            if(notification_type!=19) {
                String notify_extra = notify_extras.toString();

                notificationIntent.putExtra("type", notification_type);

                notificationIntent.putExtra("title", msg);

                notificationIntent.putExtra("message", mModels.get(position).getMessage());

                // If the target activity is already in the task, the activities above it are
                // cleared and it receives this intent.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                notificationIntent.putExtra("extras_for_notification", notify_extra);

                notificationIntent.putExtra("came_from_notification", true);

                // The button text is forwarded only when it is non-empty and is not "n", compared
                // case-insensitively.
                if(!mModels.get(position).getButton_text().isEmpty()&&!mModels.get(position).getButton_text().equalsIgnoreCase("n"))notificationIntent.putExtra("button_text", mModels.get(position).getButton_text());

                startActivity(notificationIntent);
            }

        }catch (Exception a){
            // Any failure while building the intent is logged, and the click ends without
            // navigation.
            CommonUtilities._Log(CommonUtilities.logs.e,"Error", Log.getStackTraceString(a));

        }

    }

    /**
     * Multi-select callbacks from the adapter have no effect on this screen.
     */
    @Override
    public void multiSelect(View view, boolean multiSelect) {

    }


}
