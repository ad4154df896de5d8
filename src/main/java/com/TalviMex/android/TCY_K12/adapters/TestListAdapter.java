/*
 * Shows a RecyclerView list whose position 0 is a header row (a topic name and a strip of tab
 * labels) and whose later positions each show one test from mItemList, shifted down by one.
 * Binding a test row chooses its buttons, badge and status label from the test's sub/obj flag,
 * type and phase text, from a question-paper PDF on disk and from local database rows. Taps start
 * TestPhasesTabs, TestPlatform, TestInfo, TestAnalysisNew or BuyProducts, or show a dialog.
 * Tapping a header tab records selectedTab, restyles the tabs and calls setlist on the hosting
 * TestList, so the context must be that activity. Server replies come back through getWebResponse:
 * a download-link reply starts the downloadimagesfile task, which saves a zip under path and
 * unzips it, and then getJSon requests the test JSON, whose reply opens TestPlatform and finishes
 * the activity.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.BuyPacksNew;
import com.TalviMex.android.TCY_K12.classes.BuyProducts;
import com.TalviMex.android.TCY_K12.classes.TestHistorySAS;
import com.TalviMex.android.TCY_K12.classes.TestList;
import com.TalviMex.android.TCY_K12.classes.TestPhasesTabs;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.PackageTestListHandler;
import com.TalviMex.android.TCY_K12.model.TestListHeaderModel;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.testplatform.SectionInfo;
import com.TalviMex.android.TCY_K12.testplatform.TestAnalysisNew;
import com.TalviMex.android.TCY_K12.testplatform_new.TestInfo;
import com.TalviMex.android.TCY_K12.testplatform_new.TestPlatform;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities.SERVICE_TYPE;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities.TYPE_FACE;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities.VIEW_TYPE;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.TalviMex.android.TCY_K12.utils.Unzip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnWebServiceResult {

    /**
     * View type that getItemViewType returns for every position after 0; onCreateViewHolder
     * inflates test_list_row for it.
     */
    private static final int TYPE_ITEM = 1;
    Context context;
    TextView tab_txt;
    /**
     * Header tab TextViews in the order they were added, so index j holds tab j. The list is
     * cleared and refilled on each header bind, and the tab click handler searches it by view id.
     */
    public ArrayList<TextView> arrtext_view = new ArrayList<>();
    /**
     * Divider view held as a field; each header bind overwrites it with a new 1-by-40 grey divider
     * for every tab.
     */
    View view;
    /**
     * Header holder from the most recent header bind, reassigned each time position 0 is bound.
     */
    HeaderView head;
    int seletedpos = 0;
    /**
     * Intent shared by the row click handlers, which rebuild it before starting it, and by
     * getWebResponse, which starts whatever intent was stored last when a CHECK_UPLOAD_PERMISSION
     * reply succeeds.
     */
    private Intent testPhasesTab;
    /**
     * Status label set during each item bind by the phase chain. A phase text that matches none of
     * the branches leaves the value from the previous bind in place.
     */
    String phase_txt = "";
    /**
     * Text colour picked together with phase_txt: dark grey for a known phase, lighter grey for an
     * empty phase.
     */
    String color;

    /**
     * Class label sent to BuyProducts. It is derived from class ids "1" to "4", and any other id
     * leaves the value from an earlier tap (null before any).
     */
    String class_name;
    String url_testtaken = "http://www.testportal.example/app/utils/mobapp_services.php";


    /**
     * Set by externalStorageCheck from the external storage state; downloadimagesfile writes only
     * when both flags are true.
     */
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    CallAddr test_takenid, imagepathfile;
    /**
     * -1 until a header tab is tapped, then the index of the tapped tab; getSelectedTab returns
     * it.
     */
    int selectedTab = -1;
    /**
     * View type for position 0 only, which always holds the header.
     */
    private static final int TYPE_HEADER = 0;
    /**
     * Header models indexed by adapter position. Only index 0 is ever read, because only position
     * 0 is a header.
     */
    private ArrayList<TestListHeaderModel> header;
    /**
     * Tests shown in rows 1 to size, with row p showing element p-1. getItemCount allows null and
     * then reports only the header.
     */
    private ArrayList<PackageTestListHandler> mItemList;
    int[] colors;
    AlertDialog dialog;
    /**
     * zipfile first holds the download link from the server; after a download it holds only the
     * file name, which onPostExecute uses to find the file to unzip.
     */
    String testName, getimagesurl, zipfile;
    int totalSections, totalQuestions;
    /**
     * Parsed LOAD_TEST_JSON reply; it is saved to preferences as Jsonstring only after every
     * section has parsed.
     */
    JSONObject testInfo;
    CallAddr loadTest;
    String timeTotal;
    DBHelper dbhelper;
    int paddingLeftForIconOnly = 36;
    /**
     * Horizontal progress dialog for the image download: onPreExecute configures it,
     * onProgressUpdate sets its percentage and onPostExecute dismisses it.
     */
    ProgressDialog pd;
    /**
     * Set by the download task when storage is not writable or any exception occurs; onPostExecute
     * unzips only when it is still false.
     */
    boolean error;
    /**
     * Directory the zip is written to and unzipped into. The file path is path plus the file name
     * with no separator added, so path must end with a slash.
     */
    String path;
    /**
     * Static, so every adapter instance shares it; set to the downloaded file name whenever that
     * name contains ".zip".
     */
    private static String imagespath;
    /**
     * Per-user folder from CommonUtilities.getPath, computed once in the constructor; rows look
     * for question papers under its TestUpload/QuePapers subfolder.
     */
    String downloadPath;
    /**
     * Tab labels of the header. Each header bind replaces this with the header model's list, and
     * it is empty before the first bind.
     */
    ArrayList<String> tabs;

    /**
     * Returns -1 until a tab tap sets selectedTab; a later header rebind does not reset it.
     */
    public int getSelectedTab() {
        return selectedTab;
    }

    /**
     * Returns the field itself, not a copy: an empty list before the header is bound, then the
     * header model's list.
     */
    public ArrayList<String> getTabs() {
        return tabs;
    }


    /**
     * Keeps references to both lists without copying them, so changes the caller makes show up
     * after a notify call. It also creates the progress dialog, gets the database helper and
     * builds downloadPath from the stored user_id, so preferences must hold a user_id before the
     * adapter is created.
     */
    public TestListAdapter(Context context, ArrayList<TestListHeaderModel> header, ArrayList<PackageTestListHandler> list) {
        mItemList = list;
        this.context = context;
        this.header = header;
        pd = new ProgressDialog(context);
        tabs = new ArrayList<>();
        dbhelper = CommonUtilities.getDBObject(context);
        colors = new int[]{Color.parseColor("#ffffff")};
        downloadPath = CommonUtilities.getPath(context,SharedPrefManager
                .getPrefVal(context, "user_id"), "");
    }

    /**
     * One header plus one row per test: a null or empty list gives 1, and three tests give 4.
     */
    @Override
    public int getItemCount() {
        return (null != mItemList ? mItemList.size()+1 : 1);
    }

    /**
     * Binds the header at pos 0 and a test row at every other pos. Row listeners capture the
     * shifted position and read mItemList when tapped, so they act on whatever element sits at
     * that index at tap time.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {

        // position 0 is the header, so item rows are shifted by one
        int position = pos-1;
        if (holder instanceof ItemListView) {
            final ItemListView view = (ItemListView) holder;
            // Sub/obj flag 0 shows the download/upload buttons and hides the status label; any
            // other value does the reverse, although the type check further down can hide the
            // label again.
            if (mItemList.get(position).getTestSubOrObj() == 0) {
                view.download_upload_section.setVisibility(View.VISIBLE);
                view.phase_txt.setVisibility(View.GONE);
            } else {
                view.phase_txt.setVisibility(View.VISIBLE);
                view.download_upload_section.setVisibility(View.GONE);
            }
            // getTimeline must not be null. An empty timeline hides the tag line; any other text
            // is shown trimmed.
            if (!mItemList.get(position).getTimeline().isEmpty()) {
                view.tag_line.setVisibility(View.VISIBLE);
                view.tag_line.setText(mItemList.get(position).getTimeline().trim());
            } else {
                view.tag_line.setVisibility(View.GONE);
            }
            // The paper counts as downloaded when
            // downloadPath/TestUpload/QuePapers/Ques_Paper_<test id>.pdf exists. In that case the
            // first button shows an eye icon and opens the PDF instead of starting the download
            // flow.
            final String filePath = downloadPath + "/TestUpload/QuePapers/Ques_Paper_" + mItemList.get(position).getTestId() + ".pdf";
            if ((new File(filePath)).exists()) {
                final Drawable coinImageDrawable = ContextCompat.getDrawable(context, R.drawable.eye);
                view.first_item_text.setText("View Paper");
                view.first_item.setCompoundDrawablesWithIntrinsicBounds(coinImageDrawable, null, null, null);
                view.first_item.setText("");

                // Left padding roughly centres the eye icon: a 200-pixel button with a 48-pixel
                // icon gives (100 + 48) / 2 = 74. getWidth is 0 before the first layout pass, so a
                // freshly created row gets (0 + 48) / 2 = 24.
                view.first_item.setPadding((view.first_item.getWidth() / 2 + coinImageDrawable.getIntrinsicWidth()) / 2,
                        0, 0, 0);

                view.first_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TestHistorySAS.openPdfIntent(context, filePath);
                    }
                });
            } else {
                final Drawable coinImageDrawable = ContextCompat.getDrawable(context, R.drawable.coins);
                // Zero download credits shows "Free" with no icon; any other count shows the coin
                // icon and the number, such as "5".
                if(mItemList.get(position).getDownload_credits()==0){
                    view.first_item.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    view.first_item.setText("Free");
                }
                else{
                    view.first_item.setCompoundDrawablesWithIntrinsicBounds(coinImageDrawable, null, null, null);
                    view.first_item.setText(mItemList.get(position).getDownload_credits()+"");
                }

                view.first_item_text.setText("Download");
                // Starts TestPhasesTabs with phase set to an empty string. The other extras match
                // those of the upload, solutions and reports buttons, including topic id and name
                // read from preferences.
                view.first_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        testPhasesTab = new Intent(context, TestPhasesTabs.class);
                        testPhasesTab.putExtra("test_name", mItemList.get(position).getTestName());
                        testPhasesTab.putExtra("test_id", mItemList.get(position).getTestId());
                        testPhasesTab.putExtra("que_count", mItemList.get(position).getQues());
                        testPhasesTab.putExtra("lot_id", mItemList.get(position).getLotId());
                        testPhasesTab.putExtra("download_credits", mItemList.get(position).getDownload_credits());
                        testPhasesTab.putExtra("upload_credits", mItemList.get(position).getUpload_credits());
                        testPhasesTab.putExtra("phase", "");
                        testPhasesTab.putExtra("topic_id", SharedPrefManager.getLongPrefVal(context, "topic_id"));
                        testPhasesTab.putExtra("topic_name", String.valueOf(SharedPrefManager.getPrefVal(context, "topic_name")));
                        context.startActivity(testPhasesTab);

                    }
                });

            }
            // An empty phase or "Downloaded" (any case) shows the upload button with the upload
            // credit count. "Solutions Available" or "uploaded" shows Solutions, and "Result
            // Available" shows Reports. Any other phase leaves the second button as the recycled
            // holder last had it.
            if(mItemList.get(position).getPhaseText().isEmpty()|| mItemList.get(position).getPhaseText().equalsIgnoreCase("Downloaded")){
                view.second_item.setText(mItemList.get(position).getUpload_credits() + "");
                final Drawable coinImageDrawable = ContextCompat.getDrawable(context, R.drawable.coins);
                view.second_item.setCompoundDrawablesWithIntrinsicBounds(coinImageDrawable, null, null, null);
                view.second_item_text.setText("Upload");
                view.second_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        testPhasesTab = new Intent(context, TestPhasesTabs.class);
                        testPhasesTab.putExtra("test_name", mItemList.get(position).getTestName());
                        testPhasesTab.putExtra("test_id", mItemList.get(position).getTestId());
                        testPhasesTab.putExtra("que_count", mItemList.get(position).getQues());
                        testPhasesTab.putExtra("lot_id", mItemList.get(position).getLotId());
                        testPhasesTab.putExtra("download_credits", mItemList.get(position).getDownload_credits());
                        testPhasesTab.putExtra("upload_credits", mItemList.get(position).getUpload_credits());
                        // Opens TestPhasesTabs with phase "Downloaded" even when the row's own
                        // phase is empty.
                        testPhasesTab.putExtra("phase", "Downloaded");
                        testPhasesTab.putExtra("topic_id", SharedPrefManager.getLongPrefVal(context, "topic_id"));
                        testPhasesTab.putExtra("topic_name", String.valueOf(SharedPrefManager.getPrefVal(context, "topic_name")));
                        context.startActivity(testPhasesTab);

                    }
                });
            }
            else{
                if (mItemList.get(position).getPhaseText().equalsIgnoreCase("Solutions Available") || mItemList.get(position).getPhaseText().equalsIgnoreCase("uploaded")){
                    view.second_item.setText("");
                    Drawable solutions=ContextCompat.getDrawable(context,R.drawable.soln);
                    view.second_item.setCompoundDrawablesWithIntrinsicBounds(solutions, null, null, null);
                    // This padding is half the width plus the full icon width, with no second
                    // halving as for the eye icon: a 200-pixel button with a 48-pixel icon gets
                    // 100 + 48 = 148.
                    view.second_item.setPadding((view.second_item.getWidth() / 2 + solutions.getIntrinsicWidth()), 0, 0, 0);
                    view.second_item_text.setText("Solutions");
                    view.second_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            testPhasesTab = new Intent(context, TestPhasesTabs.class);
                            testPhasesTab.putExtra("test_name",mItemList.get(position).getTestName());
                            testPhasesTab.putExtra("test_id",  mItemList.get(position).getTestId());
                            testPhasesTab.putExtra("que_count", mItemList.get(position).getQues());
                            testPhasesTab.putExtra("lot_id", mItemList.get(position).getLotId());
                            testPhasesTab.putExtra("download_credits", mItemList.get(position).getDownload_credits());
                            testPhasesTab.putExtra("upload_credits", mItemList.get(position).getUpload_credits());
                            // Both "Solutions Available" and "uploaded" rows open TestPhasesTabs
                            // with phase "Solutions Available".
                            testPhasesTab.putExtra("phase","Solutions Available");
                            testPhasesTab.putExtra("topic_id", SharedPrefManager.getLongPrefVal(context, "topic_id"));
                            testPhasesTab.putExtra("topic_name", String.valueOf(SharedPrefManager.getPrefVal(context, "topic_name")));
                            context.startActivity(testPhasesTab);

                        }
                    });

                }
                else if(mItemList.get(position).getPhaseText().equalsIgnoreCase("Result Available")) {
                    view.second_item.setText("");
                    Drawable report=ContextCompat.getDrawable(context,R.drawable.report);
                    view.second_item.setCompoundDrawablesWithIntrinsicBounds(report, null, null, null);
                    view.second_item.setPadding((view.second_item.getWidth() / 2 + report.getIntrinsicWidth()), 0, 0, 0);
                    view.second_item_text.setText("Reports");
                    view.second_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            testPhasesTab = new Intent(context, TestPhasesTabs.class);
                            testPhasesTab.putExtra("test_name",mItemList.get(position).getTestName());
                            testPhasesTab.putExtra("test_id",  mItemList.get(position).getTestId());
                            testPhasesTab.putExtra("que_count", mItemList.get(position).getQues());
                            testPhasesTab.putExtra("lot_id", mItemList.get(position).getLotId());
                            testPhasesTab.putExtra("download_credits", mItemList.get(position).getDownload_credits());
                            testPhasesTab.putExtra("upload_credits", mItemList.get(position).getUpload_credits());
                            // Reports opens TestPhasesTabs with phase "Result Available" and
                            // otherwise the same extras as the other buttons.
                            testPhasesTab.putExtra("phase","Result Available");
                            testPhasesTab.putExtra("topic_id", SharedPrefManager.getLongPrefVal(context, "topic_id"));
                            testPhasesTab.putExtra("topic_name", String.valueOf(SharedPrefManager.getPrefVal(context, "topic_name")));
                            context.startActivity(testPhasesTab);

                        }
                    });
                }


            }
            view.test_name.setText(mItemList.get(position).getTestName());
            view.test_type.setVisibility(View.VISIBLE);
            // Test type 1, 2 or 3 shows the first letter of the name on the hard, moderate or easy
            // background. Any other type hides the badge with INVISIBLE, so it still takes up
            // space. For types 1 to 3 the name must be non-empty, or charAt(0) throws.
            if (mItemList.get(position).getTest_type() == 1) {
                view.test_type.setText(mItemList.get(position).getTestName().charAt(0) + "");
                view.test_type.setBackgroundResource(R.drawable.hard_bg);
            } else if (mItemList.get(position).getTest_type() == 2) {
                view.test_type.setText(mItemList.get(position).getTestName().charAt(0) + "");
                view.test_type.setBackgroundResource(R.drawable.moderate_bg);
            } else if (mItemList.get(position).getTest_type() == 3) {
                view.test_type.setText(mItemList.get(position).getTestName().charAt(0) + "");
                view.test_type.setBackgroundResource(R.drawable.easy_bg);
            } else {
                view.test_type.setVisibility(View.INVISIBLE);
            }
             // Maps the row's phase to the status label; every check ignores case, so "uploaded"
             // and "Uploaded" match alike.
             if (mItemList.get(position).getPhaseText().equalsIgnoreCase("Uploaded")) {
                phase_txt = "Sheets Uploaded";
                color = "#444444";
            } else if (mItemList.get(position).getPhaseText().equalsIgnoreCase("Downloaded")) {
                phase_txt = "Test Downloaded";
                color = "#444444";
            } else if (mItemList.get(position).getPhaseText().equalsIgnoreCase("Result Available")) {
                phase_txt = "Check Result";
                color = "#444444";
            } else if (mItemList.get(position).getPhaseText().equalsIgnoreCase("Available")) {
                phase_txt = "Available";
                color = "#444444";
            } else if (mItemList.get(position).getPhaseText().equalsIgnoreCase("Take Test")) {
                // For "Take Test", a resume_test row for this test and the linked user id shows
                // "Resume". Otherwise the stored attempt flag decides: "Y" shows "Check Result",
                // "N" shows "Take Test", and any other value clears the label.
                int no_entry_in_db = dbhelper.getFullCount("resume_test",
                        "test_id like '" + mItemList.get(position).getTestId() + "' AND user_id = '"
                                + SharedPrefManager.getPrefVal(context, "k12_linked_id") + "'");
                if (no_entry_in_db > 0) {
                    phase_txt = "Resume";
                } else {
                    String passport_id = dbhelper.getTestAttemptedVal(mItemList.get(position).getTestId()+"", SharedPrefManager.getPrefVal
                            (context, "k12_linked_id"));
                    if (!passport_id.equals(null) && passport_id.equalsIgnoreCase("Y")) {
                        phase_txt = "Check Result";
                    } else if (passport_id.equalsIgnoreCase("N")) {
                        phase_txt = "Take Test";
                    } else {
                        phase_txt = "";
                    }
                }
                color = "#444444";
            }  else if (mItemList.get(position).getPhaseText().equalsIgnoreCase("")) {
                 phase_txt = "";
                 color = "#bbbbbb";
             }


                // Only type 1 rows with a non-empty label get text. The branch that sets the text
                // does not set visibility, so the label stays visible or hidden as the sub/obj
                // check above left it.
                if (mItemList.get(position).getType() == 1) {
                    if (phase_txt.equalsIgnoreCase("")) {
                        view.phase_txt.setVisibility(View.GONE);
                    } else {

                        view.phase_txt.setText(phase_txt);
                    }

                } else {
                    view.phase_txt.setVisibility(View.GONE);

                }

            // When the label is visible, the tag line is placed below it and to the right of the
            // badge. When the label is hidden, the tag line keeps the layout params it already
            // had.
            if (view.phase_txt.getVisibility()== View.VISIBLE) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, R.id.phase_text);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.test_type);
                view.tag_line.setLayoutParams(params);
            }
            // One listener serves the tag line, badge, name and status label. It branches on the
            // sub/obj flag, then on type and phase, and either starts an activity or shows a
            // dialog built from alert_dialog.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent testPlatform = null;
                    // Flag 0: type 1 rows with a non-zero click status open TestPhasesTabs with
                    // the row's own phase. Type 1 rows with click status 0 get an upload notice,
                    // and any other type gets the pack offer.
                    if (mItemList.get(position).getTestSubOrObj() == 0) {

                        if (mItemList.get(position).getType() == 1) {

                            if (mItemList.get(position).getClickStatus() != 0) {
                                testPhasesTab = new Intent(context, TestPhasesTabs.class);
                                testPhasesTab.putExtra("test_name", mItemList.get(position).getTestName());
                                testPhasesTab.putExtra("test_id", mItemList.get(position).getTestId());
                                testPhasesTab.putExtra("que_count", mItemList.get(position).getQues());
                                testPhasesTab.putExtra("lot_id", mItemList.get(position).getLotId());
                                testPhasesTab.putExtra("phase", mItemList.get(position).getPhaseText());
                                testPhasesTab.putExtra("download_credits", mItemList.get(position).getDownload_credits());
                                testPhasesTab.putExtra("upload_credits", mItemList.get(position).getUpload_credits());
                                testPhasesTab.putExtra("topic_id", SharedPrefManager.getLongPrefVal(context, "topic_id"));
                                testPhasesTab.putExtra("topic_name", String.valueOf(SharedPrefManager.getPrefVal(context, "topic_name")));
                                context.startActivity(testPhasesTab);
                            } else {

                                // One-button notice. Title, separator and cross are hidden and
                                // setCancelable(false) blocks back and outside taps, so Ok is the
                                // only way to close it.
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                LayoutInflater inflater = LayoutInflater.from(context);
                                View dialogLayout = inflater.inflate(R.layout.alert_dialog, null);
                                TextView header_txt = (TextView) dialogLayout.findViewById(R.id.title);
                                View separator = dialogLayout.findViewById(R.id.header_separator);
                                TextView cross = (TextView) dialogLayout.findViewById(R.id.cross);
                                TextView text = (TextView) dialogLayout.findViewById(R.id.text);
                                Button positive = (Button) dialogLayout.findViewById(R.id.positive);
                                Button negative = (Button) dialogLayout.findViewById(R.id.negative);
                                CommonUtilities.setTypeface(context, cross, VIEW_TYPE.TEXTVIEW, TYPE_FACE.ICON_FONT, 0);
                                header_txt.setText("Upload Tests");
                                text.setText("You have already downloaded 3 tests. You need to upload answers of those tests to download the next test.");
                                positive.setText("Ok");
                                negative.setVisibility(View.GONE);
                                CommonUtilities.setTypeface(context, text, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALIBRI, 0);
                                CommonUtilities.setTypeface(context, positive, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALIBRI, 0);
                                CommonUtilities.setTypeface(context, negative, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALIBRI, 0);
                                CommonUtilities.setTypeface(context, header_txt, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALIBRI, 0);
                                header_txt.setVisibility(View.GONE);
                                separator.setVisibility(View.GONE);
                                cross.setVisibility(View.GONE);
                                builder.setCancelable(false);
                                builder.setView(dialogLayout);
                                // dialog is a field, so each dismiss handler closes the dialog
                                // most recently built by this adapter.
                                dialog = builder.create();

                                positive.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                cross.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();

                            }
                        } else {

                            // Pack offer with Choose Pack and Later. Choose Pack closes the dialog
                            // and opens BuyProducts for the row's class; the title, separator and
                            // cross are hidden.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            LayoutInflater inflater = LayoutInflater.from(context);
                            View dialogLayout = inflater.inflate(R.layout.alert_dialog, null);
                            TextView header_txt = (TextView) dialogLayout.findViewById(R.id.title);
                            View separator = dialogLayout.findViewById(R.id.header_separator);
                            TextView cross = (TextView) dialogLayout.findViewById(R.id.cross);
                            TextView text = (TextView) dialogLayout.findViewById(R.id.text);
                            TextView positive = (TextView) dialogLayout.findViewById(R.id.positive);
                            TextView negative = (TextView) dialogLayout.findViewById(R.id.negative);
                            CommonUtilities.setTypeface(context, cross, VIEW_TYPE.TEXTVIEW, TYPE_FACE.ICON_FONT, 0);
                            header_txt.setText("Avail Pack");
                            text.setText("Renew your ExamPrep-K12 now and succeed test after test.");
                            positive.setText("Choose Pack");
                            positive.setPadding(5,2,5,2);
                            positive.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                            negative.setText("Later");
                            negative.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                            header_txt.setVisibility(View.GONE);
                            cross.setVisibility(View.GONE);
                            separator.setVisibility(View.GONE);
                            builder.setCancelable(false);
                            builder.setView(dialogLayout);
                            dialog = builder.create();
                            positive.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    dialog.dismiss();
                                    Intent buyProducts = new Intent(context, BuyProducts.class);
                                    buyProducts.putExtra("Class_Id", mItemList.get(position).getClass_id());
                                    String class_id = mItemList.get(position).getClass_id();
                                    // Class ids "1" to "4" map to Class IX to Class XII. Any other
                                    // id sends the class_name left over from an earlier tap, or
                                    // null if there was none.
                                    if (class_id.equalsIgnoreCase("1")) {
                                        class_name = "Class IX";
                                    } else if (class_id.equalsIgnoreCase("2")) {
                                        class_name = "Class X";
                                    } else if (class_id.equalsIgnoreCase("3")) {
                                        class_name = "Class XI";
                                    } else if (class_id.equalsIgnoreCase("4")) {
                                        class_name = "Class XII";
                                    }
                                    buyProducts.putExtra("Class_name", class_name);
                                    context.startActivity(buyProducts);
                                }
                            });
                            negative.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    dialog.dismiss();
                                }
                            });
                            cross.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    } else if (mItemList.get(position).getTestSubOrObj() == 1) {
                        if (mItemList.get(position).getType() == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            LayoutInflater inflater = LayoutInflater.from(context);
                            View dialogLayout = inflater.inflate(R.layout.alert_dialog, null);
                            TextView header_txt = (TextView) dialogLayout.findViewById(R.id.title);
                            View separator = dialogLayout.findViewById(R.id.header_separator);
                            TextView cross = (TextView) dialogLayout.findViewById(R.id.cross);
                            TextView text = (TextView) dialogLayout.findViewById(R.id.text);
                            TextView positive = (TextView) dialogLayout.findViewById(R.id.positive);
                            TextView negative = (TextView) dialogLayout.findViewById(R.id.negative);
                            CommonUtilities.setTypeface(context, cross, VIEW_TYPE.TEXTVIEW, TYPE_FACE.ICON_FONT, 0);
                            header_txt.setText("Avail Pack");
                            text.setText("Renew your ExamPrep-K12 now and succeed test after test.");
                            positive.setText("Buy Now");
                            negative.setText("Cancel");
                            // Unlike the flag-0 offer, this dialog keeps its title, separator and
                            // cross visible, so the cross also closes it.
                            builder.setCancelable(false);
                            builder.setView(dialogLayout);
                            dialog = builder.create();
                            positive.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    dialog.dismiss();
                                    Intent buyProducts = new Intent(context, BuyProducts.class);
                                    buyProducts.putExtra("Class_Id", mItemList.get(position).getClass_id());
                                    String class_id = mItemList.get(position).getClass_id();
                                    if (class_id.equalsIgnoreCase("1")) {
                                        class_name = "Class IX";
                                    } else if (class_id.equalsIgnoreCase("2")) {
                                        class_name = "Class X";
                                    } else if (class_id.equalsIgnoreCase("3")) {
                                        class_name = "Class XI";
                                    } else if (class_id.equalsIgnoreCase("4")) {
                                        class_name = "Class XII";
                                    }
                                    buyProducts.putExtra("Class_name", class_name);
                                    context.startActivity(buyProducts);
                                }
                            });
                            negative.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    dialog.dismiss();
                                }
                            });
                            cross.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else if (mItemList.get(position).getPhaseText().equalsIgnoreCase("Take Test")) {
                            if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                // Repeats the resume_test lookup from the bind at tap time, so a
                                // resume row saved after the row was bound is still found.
                                int no_entry_in_db = dbhelper.getFullCount("resume_test",
                                        "test_id like '" + mItemList.get(position).getTestId() + "' AND user_id = '"
                                                + SharedPrefManager.getPrefVal(context, "k12_linked_id") + "'");
                            CommonUtilities._Log(CommonUtilities.logs.e, "adapter ", " value " + no_entry_in_db);
                            if (no_entry_in_db > 0) {
                                testPlatform = new Intent(context, TestPlatform.class);
                                CommonUtilities._Log(CommonUtilities.logs.e, "adapter ", " TestPlatform " + mItemList.get(position).getTestId());
                                testPlatform.putExtra("btn", "Resume");
                                testPlatform.putExtra("testattempted", "");
                                testPlatform.putExtra("test_id", mItemList.get(position).getTestId() + "");
                                testPlatform.putExtra("boolFlag", true);
                                testPlatform.putExtra("came_from_sas", 0);
                                testPlatform.putExtra("no_entry_in_database", false);
                                testPlatform.putExtra("isMock", mItemList.get(position).getIsMock());
                                testPlatform.putExtra("lang",mItemList.get(position).getLanguage());
                            } else {
                                String passport_id =
                                        dbhelper.getTestAttemptedVal(mItemList.get(position).getTestId()+"", SharedPrefManager.getPrefVal(
                                                context, "k12_linked_id"));
                                // Same Y/N rule the bind uses for the label, so "Check Result"
                                // rows open the analysis and "Take Test" rows open TestInfo.
                                if (!passport_id.equals(null) && passport_id.equalsIgnoreCase("Y")) {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "adapter ", " TestAnalysisNew " + mItemList.get(position)
                                            .getTestId());
                                    testPlatform = new Intent(context, TestAnalysisNew.class);
                                    testPlatform.putExtra("test_id", mItemList.get(position).getTestId() + "");
                                    testPlatform.putExtra("came_from_sas", 0);
                                    testPlatform.putExtra("isMock", mItemList.get(position).getIsMock());
                                    testPlatform.putExtra("lang",mItemList.get(position).getLanguage());
                                } else if (passport_id.equalsIgnoreCase("N")) {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "adapter ", " TestInfo " + mItemList.get(position).getTestId());
                                    testPlatform = new Intent(context, TestInfo.class);
                                    testPlatform.putExtra("btn", "Start");
                                    testPlatform.putExtra("came_from_sas", 0);
                                    testPlatform.putExtra("test_id", mItemList.get(position).getTestId() + "");
                                    testPlatform.putExtra("isMock", mItemList.get(position).getIsMock());
                                    testPlatform.putExtra("lang",mItemList.get(position).getLanguage());
                                }


                            }
                            // testPlatform is still null here only when the attempted flag was
                            // neither Y nor N.
                            if (testPlatform != null) {
                                context.startActivity(testPlatform);
                            }
                        } else {

                                Toast.makeText(context,
                                        context.getString(R.string.error_no_network), Toast.LENGTH_SHORT)
                                        .show();

                                return;
                            }

                        } else if (mItemList.get(position).getPhaseText().equalsIgnoreCase("Result Available")) {
                        // Result Available opens TestAnalysisNew with only the test id, without
                        // the isMock and lang extras the Take Test path sends.
                        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                            testPlatform = new Intent(context, TestAnalysisNew.class);
                            CommonUtilities._Log(CommonUtilities.logs.e, "adapter ", " else  TestAnalysisNew " + mItemList.get(position).getTestId());
                            testPlatform.putExtra("test_id", mItemList.get(position).getTestId() + "");
                            context.startActivity(testPlatform);
                        }else {

                                Toast.makeText(context,
                                        context.getString(R.string.error_no_network), Toast.LENGTH_SHORT)
                                        .show();

                                return;


                        }
                    }

                    }
                }
            };

            // The four views share the listener; the first and second buttons keep the listeners
            // set above.
            view.tag_line.setOnClickListener(listener);
            view.test_type.setOnClickListener(listener);
            view.test_name.setOnClickListener(listener);
            view.phase_txt.setOnClickListener(listener);


        } else if (holder instanceof HeaderView) {
            // head is replaced on every header bind. Old tab views and their arrtext_view entries
            // are removed first, so rebinding does not add a second set of tabs.
            head = (HeaderView) holder;
            // Reads header.get(pos) with pos 0, the only header position, so header must hold at
            // least one model.
            head.topic_name.setText(header.get(pos).getTopic_name());
            tabs = header.get(pos).getTabs_txt();
            if (head.tabs.getChildCount() > 0) {
                head.tabs.removeAllViews();
                arrtext_view.clear();
            }

            // Each tab gets equal weight in the strip and an id equal to its index, which the
            // click handler matches against. A divider follows each tab; the last tab's divider is
            // added but hidden, so three tabs give three dividers with two visible.
            for (int i = 0; i < tabs.size(); i++) {
                tab_txt = new TextView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                tab_txt.setLayoutParams(params);
                tab_txt.setGravity(Gravity.CENTER);
                tab_txt.setTextColor(Color.parseColor("#eeeeee"));
                tab_txt.setTextSize(16);
                tab_txt.setPadding(5, 5, 5, 5);
                tab_txt.setId(i);

                // The header row is bound at pos 0, so the selected tab index is read from the
                // first list item. With no list items, no tab is marked selected.
                if (mItemList != null && !mItemList.isEmpty() && mItemList.get(pos).getSeletedpos() == i) {
                    tab_txt.setTextColor(Color.parseColor("#ffffff"));
                    tab_txt.setBackgroundResource(R.drawable.selected);

                } else {
                    tab_txt.setTextColor(Color.parseColor("#cccccc"));
                    tab_txt.setBackgroundResource(R.drawable.unselected_sub);

                }

                tab_txt.setText(tabs.get(i));
                CommonUtilities.setTypeface(context, tab_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                view = new View(context);
                view.setLayoutParams(new ViewGroup.LayoutParams(1, 40));
                view.setBackgroundColor(Color.parseColor("#8a8a8a"));
                if (i == tabs.size() - 1) {
                    view.setVisibility(View.GONE);
                }
                head.tabs.addView(tab_txt);
                head.tabs.addView(view);
                arrtext_view.add(tab_txt);

                // Finds the tapped tab by matching view ids and marks it selected. It stores the
                // index in selectedTab and asks TestList to load that tab's list through setlist.
                // Every other tab gets the unselected background back but keeps its current text
                // colour.
                tab_txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        for (int j = 0; j < arrtext_view.size(); j++) {

                            if (v.getId() == arrtext_view.get(j).getId()) {

                                tab_txt = arrtext_view.get(j);

                                // The tapped tab's text turns magenta, not the white used for the
                                // selected tab at bind time.
                                arrtext_view.get(j).setTextColor(Color.MAGENTA);
                                tab_txt.setTextColor(Color.MAGENTA);
                                tab_txt.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selected));
                                arrtext_view.get(j).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selected));
                                selectedTab = j;
                                ((TestList) context).setlist(j);
                                setBg(j);
                            } else {
                                arrtext_view.get(j).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.unselected_sub));

                            }
                        }

                    }
                });
            }


        }
    }

    /**
     * Sets only the selected background on the tab at position; other tabs are not touched, and
     * position must be below the current tab count, or get throws.
     */
    public void setBg(int position) {
        arrtext_view.get(position).setBackgroundResource(R.drawable.selected);
    }

    /**
     * Looks up the test_list_row views once per holder and sets the Calibri face on the badge,
     * name and label, so each bind only sets text, icons, visibility and listeners.
     */
    class ItemListView extends RecyclerView.ViewHolder {

        TextView test_type, test_name, phase_txt, tag_line;
        ImageView first_icon, second_icon, download_icon;
        TextView first_icon_text, second_icon_text,first_item,first_item_text,second_item,second_item_text;
        LinearLayout download_upload_section;
        public ItemListView(View view) {
            super(view);
            test_type = (TextView) view.findViewById(R.id.test_type);
            test_name = (TextView) view.findViewById(R.id.testname);
            phase_txt = (TextView) view.findViewById(R.id.phase_text);
            tag_line = (TextView) view.findViewById(R.id.tag_line);
            download_icon = (ImageView) view.findViewById(R.id.download_icon);
            first_item=(TextView) view.findViewById(R.id.first_item);
            first_item_text=(TextView) view.findViewById(R.id.first_item_text);
            second_item=(TextView) view.findViewById(R.id.second_item);
            second_item_text=(TextView) view.findViewById(R.id.second_item_text);
            download_upload_section=(LinearLayout) view.findViewById(R.id.download_upload_section);
            CommonUtilities.setTypeface(context, test_type, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALIBRI, 0);
            CommonUtilities.setTypeface(context, test_name, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALIBRI, 0);
            CommonUtilities.setTypeface(context, phase_txt, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALIBRI, 0);
        }
    }

    /**
     * Looks up the tab strip and topic name of action_bar_test_screen. Marking the topic name
     * selected lets a marquee ellipsize scroll it.
     */
    class HeaderView extends RecyclerView.ViewHolder {
        TextView topic_name;
        LinearLayout tabs;

        public HeaderView(View view) {
            super(view);
            tabs = (LinearLayout) view.findViewById(R.id.tabs);
            topic_name = (TextView) view.findViewById(R.id.topic_name);
            topic_name.setSelected(true);
            CommonUtilities.setTypeface(context, topic_name, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALIBRI, 0);

        }
    }

    /**
     * Position 0 is always the header, even when mItemList is null, so the list never shows fewer
     * than one row.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }


    /**
     * Inflates with attachToRoot false, because RecyclerView attaches the row view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.action_bar_test_screen, parent, false);
            return new HeaderView(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.test_list_row, parent, false);
        return new ItemListView(view);

    }


    /**
     * Posts an empty form to the domain-two services endpoint with service type LOAD_TEST_JSON and
     * this adapter as callback. A "Please wait" loader tied to the call stays up until
     * getWebResponse hides it, and the reply is handled in the LOAD_TEST_JSON case.
     */
    public void getJSon() {
        FormBody.Builder formBuilder = new FormBody.Builder();

        loadTest = new CallAddr(context, CommonUtilities.getDomainTwoUrl(context) + "/app/utils/mobapp_services.php?",
                formBuilder,
                SERVICE_TYPE.LOAD_TEST_JSON, this);
        CommonUtilities.showLoading(context, loadTest, "Please wait", false, false);
        loadTest.execute();

    }


    /**
     * Mounted means available and writable, mounted read-only means available only, and any other
     * state means neither. It runs on the download thread just before writing.
     */
    protected void externalStorageCheck() {

        // To check External storage
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {

            mExternalStorageWriteable = true;
            mExternalStorageAvailable = true;

        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {

            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;

        } else {

            mExternalStorageWriteable = false;
            mExternalStorageAvailable = false;
        }

    }

    /**
     * Downloads the zip at zipfile into path while reporting percent progress to pd, then unzips
     * it in onPostExecute. It reads zipfile and path from the adapter, not from execute arguments,
     * so both must be set before execute.
     */
    class downloadimagesfile extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage("Caching images");
            pd.setCancelable(false);
            // Resets error so that a failure in an earlier run does not block this run's unzip.
            error = false;
        }

        @Override
        protected String doInBackground(String... url) {
            InputStream inputstream = null;
            OutputStream output = null;
            try {
                externalStorageCheck();
                if (mExternalStorageAvailable && mExternalStorageWriteable) {
                    int count;
                    // Opens two connections to the same address: the first only reads the content
                    // length, the second streams the body.
                    URL url_download = new URL(zipfile);
                    // getting file length
                    int lenghtOfFile = url_download.openConnection().getContentLength();
                    inputstream = new BufferedInputStream(url_download.openStream());
                    // The file name is the last path segment: ".../media/imgs.zip" gives
                    // "imgs.zip". zipfile is replaced by that name, and imagespath too when it
                    // contains ".zip". onPostExecute builds its unzip path from zipfile.
                    String[] zipoutfile = zipfile.split("/");
                    String zipfileName = zipoutfile[zipoutfile.length - 1];
                    zipfile = zipfileName;
                    if (zipfileName.contains(".zip")) {
                        // imagespath is static, so a later download by any adapter instance
                        // replaces it.
                        imagespath = zipfile;
                    }

                    // Output stream
                    File file = new File(path);
                    // Creates path and any missing parent folders before the output stream opens
                    // inside it.
                    if (!file.isDirectory()) {
                        file.mkdirs();
                    }

                    output = new FileOutputStream(path + zipfileName);

                    byte data[] = new byte[4096];

                    long total = 0;

                    while ((count = inputstream.read(data)) != -1) {
                        // Progress is bytes read times 100 over the reported length: 1,024,000 of
                        // 2,048,000 bytes gives 50. The multiply happens on a long, so large files
                        // do not overflow before the division.
                        total += count;
                        // publishing the progress....
                        publishProgress((int) (total * 100 / lenghtOfFile));

                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();
                    // closing streams
                    output.close();
                    inputstream.close();
                    // On success it returns a small JSON string. onPostExecute ignores the
                    // returned value and checks error instead.
                    JSONObject response = new JSONObject();
                    response.put("message", "success");
                    return response.toString();
                } else {
                    error = true;

                    return "";
                }
            } catch (Exception e) {
                // Any failure closes both streams quietly and returns an empty string with error
                // set, so onPostExecute skips the unzip.
                error = true;
                e.printStackTrace();
                CommonUtilities.closeQuietly(output);
                CommonUtilities.closeQuietly(inputstream);
            }
            return "";

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // setting progress percentage
            pd.setProgress(progress[0]);
        }

        /**
         * Runs on the main thread, so the unzip below runs there too, after the progress dialog is
         * gone.
         */
        @Override
        protected void onPostExecute(final String response) {
            super.onPostExecute(response);
            try {
                pd.dismiss();
                // path + zipfile points at the file just written, because doInBackground reduced
                // zipfile to its bare file name.
                if (!error) {
                    // unzipping the file to specified path.
                    String getfile = path + zipfile;
                    String setpath = path;
                    Unzip unzip = new Unzip(getfile, setpath);
                    unzip.unzip();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Callback for every CallAddr request that names this adapter as listener. The loader is
     * hidden first for every service type.
     */
    @Override
    public void getWebResponse(String serverResponse, SERVICE_TYPE serviceType) {
        CommonUtilities.hideLoading();
        switch (serviceType) {

            // On success it starts the intent last stored in testPhasesTab. On failure it shows
            // the server's error text, or "You need to buy credits" when that text is empty, with
            // Buy Now opening BuyPacksNew.
            case CHECK_UPLOAD_PERMISSION:
                if (CommonUtilities.checkSuccess(serverResponse)) {
                    context.startActivity(testPhasesTab);
                } else {

                    View.OnClickListener buyNowClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.hideDialog();
                            context.startActivity(new Intent(context, BuyPacksNew.class));
                        }
                    };
                    String errorMessage = CommonUtilities.checkErrorMessage(serverResponse);
                    CommonUtilities.showCustomDefaultDialog(context, errorMessage.isEmpty() ? "You need to buy credits" : CommonUtilities.checkErrorMessage(serverResponse), buyNowClick, "Buy Now", "Cancel", false);

                }
                break;
            // Only success 1 opens TestPlatform in test mode 0 with the server's test_taken_id and
            // finishes this activity. Any other value, or a reply missing success or
            // test_taken_id, leaves the screen unchanged.
            case TEST_TAKENID:
                CommonUtilities.hideLoading();
                try {
                    String success = "0";
                    JSONObject json = new JSONObject(serverResponse);
                    // getInt also accepts a numeric string such as "1", because org.json converts
                    // it; the value is then turned back into a string for the comparison.
                    success = json.getInt("success") + "";
                    if (success.equals("1")) {

                        Intent test_intent = new Intent(context, TestPlatform.class);
                        test_intent.putExtra("test_mode", 0);
                        test_intent.putExtra("test_id", "70288");
                        test_intent.putExtra("came_from_sas", 1);
                        test_intent.putExtra("boolFlag", true);
                        test_intent.putExtra("test_taken_id", json.getString("test_taken_id"));
                        context.startActivity(test_intent);
                        ((Activity) context).finish();


                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;


            case LOAD_TEST_JSON:
                // The saved test JSON is cleared before parsing and written again only after every
                // field and section has parsed. A response that fails part way therefore leaves
                // "Jsonstring" empty rather than holding data from an earlier test. On any
                // exception no activity starts, the user stays on this screen and sees a message.
                SharedPrefManager.setPrefVal(context, "Jsonstring", "");
                JSONObject maintestinfo = new JSONObject();

                try {
                    testInfo = new JSONObject(serverResponse);

                    // The counts arrive as strings. A non-numeric value throws
                    // NumberFormatException, which the catch below also handles.
                    totalSections = Integer.parseInt(testInfo.getString("totalsections"));
                    // convertTime receives the total seconds as a string, such as "3600".
                    timeTotal = CommonUtilities.convertTime(testInfo.getLong("total_time_in_sec") + "");
                    testName = testInfo.getString("test_name");
                    totalQuestions = Integer.parseInt(testInfo.getString("totalquestions"));

                    JSONArray mSectionsList = testInfo.getJSONArray("sections");
                    ArrayList<SectionInfo> sectionS = new ArrayList<SectionInfo>();
                    // Sections are numbered from 1: a first section named Physics becomes "Sec 1:
                    // Physics". Each section must have name, questions, correct and incorrect, or
                    // getString throws and the catch below runs.
                    for (int sectionCount = 0; sectionCount < mSectionsList.length(); sectionCount++) {

                        JSONObject sectionsObj = mSectionsList.getJSONObject(sectionCount);
                        SectionInfo section = new SectionInfo();
                        section.setSectionName("Sec " + (sectionCount + 1) + ": " + sectionsObj.getString("name"));
                        section.setQuesCount(sectionsObj.getString("questions"));
                        section.setCorrectMark(sectionsObj.getString("correct"));
                        section.setNegativeMark(sectionsObj.getString("incorrect"));
                        sectionS.add(section);

                    }


                    SharedPrefManager.setPrefVal(context, "Jsonstring", testInfo.toString());
                    // Opens TestPlatform in test mode 1 with came_from_sas 0 and an empty
                    // test_taken_id, then finishes this activity, so the context must be an
                    // Activity.
                    Intent test_intent = new Intent(context, TestPlatform.class);
                    test_intent.putExtra("came_from_sas", 0);
                    test_intent.putExtra("test_mode", 1);
                    test_intent.putExtra("test_id", "70288");
                    test_intent.putExtra("boolFlag", true);
                    test_intent.putExtra("test_taken_id", "");
                    context.startActivity(test_intent);
                    ((Activity) context).finish();


                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtilities.showToast(context, "Unable to load the test. Please try again.");
                }
                break;
            // A non-empty reply is taken as the zip link and downloaded when online, unless it
            // reads "No images found". An empty reply or an offline device skips the download.
            case GET_FILE_DOWNLOADLINK:
                if (!TextUtils.isEmpty(serverResponse)) {
                    if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                        this.zipfile = serverResponse;

                        if (!zipfile.equalsIgnoreCase("No images found")) {
                            new downloadimagesfile().execute();
                        }

                    } else {
                        CommonUtilities.showToast(context, context.getString(R.string.error_no_network));

                    }
                }

                // Runs in every case, so the test JSON request can start while the download task
                // is still running.
                getJSon();
                break;
        }

    }


}
