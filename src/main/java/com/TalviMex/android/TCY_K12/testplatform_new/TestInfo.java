/*
 * Shows a test's summary screen before the test begins: its name, total time, and a list of
 * sections with question counts, marks and times, plus a Start or Resume button in the list
 * footer. onCreate first looks for an unstarted copy of the test JSON cached in the local database
 * for this user. Only when none exists does loadTest post to the test_json service; the reply
 * reaches getWebResponse and is parsed and stored by getResult, which then asks the zip_images
 * service for an image archive link. That archive is either unzipped from a file already under the
 * external path, or fetched by the downloadimagesfile task and extracted afterwards. Pressing the
 * button, after a language choice for some tests, marks the cached JSON as started and opens
 * TestPlatform with the test taken id held in ttakenid.
 */
package com.TalviMex.android.TCY_K12.testplatform_new;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.MultiSectionAdapter;
import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.classes.TutorDashboardNew;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.testplatform.SectionInfo;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.TalviMex.android.TCY_K12.utils.Unzip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnWebServiceResult so that every CallAddr request started here reports back through
 * getWebResponse, tagged with the SERVICE_TYPE it was created with.
 */
public class TestInfo extends AppCompatActivity implements OnWebServiceResult {

    Toolbar toolbar;
    TextView timetotal,name,questioncount,markingScheme;
    ListView sectionList;
    Button start;
    String[] questionId;
    String testId,imagespath;
    int totalQuestions;
    JSONObject testInfo;
    String timeTotal,ttakenid;
    Intent intent;
    AlertDialog dialog;
    Long time_in_db;
    String testName;
    int totalSections;
    View list_footer;
    ImageView no_network;
    /**
     * loadTest carries the test_json request and imagepathfile the zip_images request; both are
     * kept so showLoading can be given the running call.
     */
    CallAddr loadTest,imagepathfile;
    /**
     * Number of resume_test rows for this test and user; any value above zero makes the button
     * read Resume.
     */
    int resumeCheck;
    DBHelper dbhelper;
    ProgressDialog pd;
    /**
     * zipfile first holds the full archive link from the server, and the download task later
     * replaces it with the bare file name; onPostExecute uses that difference to decide whether to
     * extract.
     */
    String path,zipfile,getimagesurl;
    boolean mExternalStorageAvailable = false, mExternalStorageWriteable = false;
    private String user_id;
    /**
     * camefromSas is set from the came_from_sas extra and decides which linked user id keys all
     * database reads and writes on this screen.
     */
    boolean error,camefromSas=false;
    RelativeLayout parent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_info_new);

        // A came_from_sas extra above zero switches to the SAS-linked id; a missing extra or a
        // value of zero or below falls back to the K12-linked id.
        if(getIntent().hasExtra("came_from_sas") && getIntent().getExtras().getInt("came_from_sas")>0){
            camefromSas = true;
            user_id = SharedPrefManager.getPrefVal(this, "sas_linked_id");
            CommonUtilities._Log(CommonUtilities.logs.wtf,"user_id",user_id+"sas");
        }else{
            user_id = SharedPrefManager.getPrefVal(this, "k12_linked_id");
            CommonUtilities._Log(CommonUtilities.logs.wtf,"user_id",user_id+"K12");
        }

        questionId = new String[totalQuestions];
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        parent = (RelativeLayout) findViewById(R.id.testInfo);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle("Test Info");
        no_network = (ImageView) findViewById(R.id.no_network);

        // Tapping the offline image retries the same network load, so it must stay wired before
        // any load can fail.
        no_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadTest();
            }
        });

        dbhelper = CommonUtilities.getDBObject(TestInfo.this);
        pd = new ProgressDialog(this);
        path =CommonUtilities.externalPath(this);

        name = (TextView)findViewById(R.id.nametest);
        timetotal = (TextView)findViewById(R.id.timetotal);
        questioncount = (TextView)findViewById(R.id.questioncount);
        questioncount.setVisibility(View.GONE);

        CommonUtilities.setTypeface(this,name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(this,timetotal, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(this,questioncount, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);

        sectionList = (ListView)findViewById(R.id.section_list);

        // The footer is inflated without a parent and added as a non-selectable footer view, so
        // the Start button scrolls with the section list instead of being fixed on screen.
        list_footer = LayoutInflater.from(this).inflate(R.layout.test_info_footer, null);
        list_footer.setBackgroundColor(getResources().getColor(R.color.white));
        start = (Button) list_footer.findViewById(R.id.startbtn);
        // This label from the extras is only provisional; it is overwritten with Start or Resume
        // once the resume_test count is read below.
        start.setText(getIntent().getExtras().getString("btn"));

        CommonUtilities.setTypeface(this,start, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI,0);

        markingScheme = (TextView) list_footer.findViewById(R.id.markingScheme1);

        CommonUtilities.setTypeface(this,markingScheme, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);

        // The footer is added before any adapter is set, which list views on older platforms
        // require.
        sectionList.addFooterView(list_footer,null,false);

        testId = getIntent().getStringExtra("test_id");

        // Built before the cache check because getResult may run right away and needs this URL
        // when it requests the images.
        getimagesurl = CommonUtilities.getExamPrepBaseUrl(this) +"zip_images";

        // Reuse the cached test JSON if this test has not been started yet
        if(dbhelper.getFullCount("test_json","test_id like " + DatabaseUtils.sqlEscapeString(String.valueOf(testId)) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(user_id)) + " AND test_started=0")>0) {
            String test_json = (dbhelper.getValue("test_json", "Jsonstring","test_id like " + DatabaseUtils.sqlEscapeString(String.valueOf(testId)) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(user_id)) + " AND test_started=0"));
            // Cached data is passed with loadimages=false, so no image request is made and a parse
            // failure here shows no error dialog.
            getResult(test_json,false);
        }
        else{
            loadTest();
        }

        resumeCheck = dbhelper.getFullCount("resume_test", "test_id like " + DatabaseUtils.sqlEscapeString(String.valueOf(testId)) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(user_id)));

        if (resumeCheck <= 0) {
            start.setText("Start");
        } else {
            start.setText("Resume");
        }

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // lang value 2 offers a choice between English and Hindi; any other value starts
                // straight away in English mode (languageFlag true).
                if (getIntent().getExtras().getInt("lang") == 2) {

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(TestInfo.this);

                    LayoutInflater inflater1 = getLayoutInflater();
                    View dialogView1 = inflater1.inflate(R.layout.language_dialog, null);

                    CustomTextviews tvCrossIcon1 = (CustomTextviews) dialogView1.findViewById(R.id.cross_icon);
                    tvCrossIcon1.setTypeface(CommonUtilities.getTypeface(TestInfo.this, CommonUtilities.TYPE_FACE.ICON_FONT));


                    Button eng = (Button) dialogView1.findViewById(R.id.english);
                    Button hindi = (Button) dialogView1.findViewById(R.id.hindi);

                    builder1.setView(dialogView1);
                    dialog = builder1.create();

                    // The dialog cannot be dismissed by back or an outside tap; only the cross
                    // icon or one of the two language buttons closes it, and the cross closes it
                    // without starting.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    tvCrossIcon1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }
                    });

                    eng.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                            startTest(true);

                        }
                    });

                    hindi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                            startTest(false);

                        }
                    });
                    dialog.show();
                }
                else {

                    startTest(true);
                }
            }
        });
    }

    /**
     * Posts test_id, isChallenge=false and the stored user_id pref; the reply comes back as
     * LOAD_TEST in getWebResponse.
     */
    private void loadTest(){
        if(NetworkStatus.getInstance(this).isConnectedToInternet()){
            String base_url = CommonUtilities.getExamPrepBaseUrl(this);
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("test_id",testId);
            builder.add("isChallenge", "false");
            builder.add("user_id",SharedPrefManager.getPrefVal(this, "user_id"));
            loadTest = new CallAddr(this,base_url+"test_json",builder, CommonUtilities.SERVICE_TYPE.LOAD_TEST,this);
            CommonUtilities.showLoading(this,loadTest,"Please wait...",false,false);
            // The content stays hidden while loading and is made visible again only in the
            // GET_FILE_DOWNLOADLINK and GENERATE_NEW_TTAKEN branches.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            loadTest.execute();
        }
        else {
            // With no connection, the content is swapped for the no_network image, whose click
            // listener calls this method again.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
        }
    }

    /**
     * langFlag true means English and false means Hindi, as chosen in the language dialog; it
     * travels to TestPlatform as the languageFlag extra.
     */
    private void startTest(boolean langFlag) {

        // Disabling the button and changing its label keeps a second tap from launching the test
        // twice before finish takes effect.
        start.setClickable(false);
        start.setText("Please Wait..");
        intent = new Intent(this, TestPlatform.class);
        intent.putExtra("test_id", testId);
        intent.putExtra("boolFlag", true);
        intent.putExtra("isMock", getIntent().getExtras().getInt("isMock"));
        intent.putExtra("lang", getIntent().getExtras().getInt("lang"));
        intent.putExtra("languageFlag",langFlag);
        intent.putExtra("testattempted", "");
        // ttakenid is whatever getResult last parsed; if the JSON carried neither id key it is
        // still null here.
        intent.putExtra("ttakenId", ttakenid);
        intent.putExtra("test_mode", 1);
        intent.putExtra("no_entry_in_database", false);
        intent.putExtra("came_from_sas",getIntent().getExtras().getInt("came_from_sas"));

        if (getIntent().hasExtra("main_cat_id")) {
            intent.putExtra("main_cat_id", getIntent().getStringExtra("main_cat_id"));
        }

        // Setting test_started to 1 for this user and test means the cached JSON no longer matches
        // onCreate's test_started=0 lookup, so the next visit fetches a fresh copy.
        ContentValues cv = new ContentValues();
        cv.put("test_started",1);
        dbhelper.updateRecords("test_json",cv, "user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(user_id)) + " AND test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(testId)),null);

        startActivity(intent);
        // Finishing removes this screen from the back stack, so leaving TestPlatform does not
        // return here.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Adds the menuwithhome items, whose action_home entry is handled in
        // onOptionsItemSelected.
        this.getMenuInflater().inflate(R.menu.menuwithhome, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                finish();
                break;

            case R.id.action_home:
                Intent intent;
                // A user_type of 8 goes to the tutor dashboard and any other value to the B2C
                // homepage; the combined flags clear the screens above that homepage if it is
                // already in the task.
                if (SharedPrefManager.getIntPrefVal(this, "user_type") == 8) {
                    intent = new Intent(TestInfo.this, TutorDashboardNew.class);

                } else {
                    intent = new Intent(TestInfo.this, B2CHomepage.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }

        // Returns false for every item, including the two handled above.
        return false;
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {

        switch (type) {
            case LOAD_TEST:
                // An empty reply is treated as a failed load and closes the screen through the
                // error dialog; anything else is parsed by getResult, which then requests the
                // image archive.
                if (result.toString().isEmpty()) {
                    showErrorAndFinish();
                } else {
                    getResult(result,true);
                }

                break;
            case GET_FILE_DOWNLOADLINK:

                    // Shows the content and removes the loading dialog that has been up since
                    // loadTest, whatever the outcome of the image request.
                    parent.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                if (result.toString().isEmpty()) {
                    showErrorAndFinish();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject.getInt("success") == 0) {
                            // A success of 0 whose message mentions "No images" is silently
                            // ignored, so tests without images open normally; any other message is
                            // shown as HTML.
                            if (!jsonObject.getString("message").contains("No images")) {
                                CommonUtilities.showDialog(this,"",""+Html.fromHtml(jsonObject.getString("message")));
                            }

                        } else {
                            zipfile = jsonObject.getString("link");

                            // Takes the last path segment as the local name; for example a link
                            // ending in /abc/img_12.zip gives img_12.zip under path.
                            String parts[] = zipfile.split("/");

                            // This local variable shadows the field, so the field keeps the full
                            // link that the download task needs.
                            String zipfile = parts[parts.length - 1];

                                File f = new File(path+zipfile);

                                // Download the archive only if it is not cached yet, otherwise just extract it
                                if(!f.exists()) {

                                    downloadimagesfile downloadobj = new downloadimagesfile();
                                    downloadobj.execute();
                                }
                                 else{
                                // An existing file is treated as complete, which is why the
                                // download task deletes partial files when it fails.
                                Unzip un = new Unzip(path + zipfile, path);
                                 un.unzip();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case GENERATE_NEW_TTAKEN:

                parent.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                if (result.toString().isEmpty()) {
                    showErrorAndFinish();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject.getInt("success") == 0) {
                            CommonUtilities.showDialog(this,"",""+Html.fromHtml(jsonObject.getString("message")));
                        } else {
                            // Stores the new test taken id locally and then launches the
                            // TestPlatform intent kept in the intent field by startTest.
                            ttakenid = jsonObject.getString("test_taken_id");
                            dbhelper.insertTtaken(user_id,testId,ttakenid);
                            startActivity(intent);
                            finish();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Parses the test JSON into the header fields and section list, caches it in the database, and
     * when loadimages is true, meaning fresh server data, also requests the image archive link.
     */
    private void getResult(String result,boolean loadimages){

        JSONObject object = new JSONObject();

        try {
            testInfo = new JSONObject(result);
            // totalsections and totalquestions are read as strings and parsed, so a non-numeric
            // value throws NumberFormatException into the catch below.
            totalSections = Integer.parseInt(testInfo.getString("totalsections"));
            timeTotal = CommonUtilities.convertTime(""+testInfo.getLong("total_time_in_sec"));
            testName = testInfo.getString("test_name");
            totalQuestions = Integer.parseInt(testInfo.getString("totalquestions"));
            time_in_db = testInfo.getLong("total_time_in_sec");
            CommonUtilities._Log(CommonUtilities.logs.e,"testInfo ttaken=","testInfo "+testInfo.has("ttakenid"));

            // Both id keys are checked in order; if the JSON has both, the ttakenid value wins
            // because it is assigned last.
            if(testInfo.has("test_taken_id")) {
                ttakenid = testInfo.getString("test_taken_id");
                CommonUtilities._Log(CommonUtilities.logs.e, "testInfo test_taken_id=", "id=" + ttakenid);
            }
            if(testInfo.has("ttakenid")) {
                ttakenid = testInfo.getString("ttakenid");
                CommonUtilities._Log(CommonUtilities.logs.e, "testInfo ttaken=", "id=" + ttakenid);
            }

            // Runs on every successful parse, so a fresh server response replaces what the cache
            // held for this user and test.
            dbhelper.insertTestJson(user_id,testId, result, getIntent().getExtras().getInt("isMock"),
             getIntent().getExtras().getInt("lang"), testName, totalQuestions, timeTotal,
            testInfo.getLong("total_time_in_sec"),0,getIntent().hasExtra("main_cat_id") ? getIntent().getStringExtra("main_cat_id"):"");

            CommonUtilities._Log(CommonUtilities.logs.e, "TestInfo1 ", "USER_ID "+ user_id);

            dbhelper.insertTtaken(user_id,testId,ttakenid);

            name.setText(testName);
            questioncount.setText(String.valueOf(totalQuestions)+ " questions");
            timetotal.setText(timeTotal);

            JSONArray section = testInfo.getJSONArray("sections");
            ArrayList<SectionInfo> sectionArray = new ArrayList<>();
            for (int i = 0; i < section.length(); i++) {
                JSONObject sectionObj = section.getJSONObject(i);
                SectionInfo s = new SectionInfo();
                // Section labels are numbered from 1, so a first section named Physics is shown as
                // "Sec 1: Physics".
                s.setSectionName("Sec " + (i + 1) + ": " + sectionObj.getString("name"));
                s.setQuesCount(sectionObj.getString("questions"));
                s.setCorrectMark(sectionObj.getString("section_marks"));
                s.setNegativeMark(sectionObj.getString("incorrect"));
                // time_sec is formatted by the same convertTime used for the test's total time.
                s.setSecTime(CommonUtilities.convertTime("" + sectionObj.getString("time_sec")));
                sectionArray.add(s);
            }

            MultiSectionAdapter adapter = new MultiSectionAdapter(this, sectionArray);
            sectionList.setAdapter(adapter);

            // Only fresh server data triggers the image request; with no network the content is
            // hidden and the retry image shown instead.
            if (loadimages) {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("lang_id", "" + getIntent().getExtras().getInt("lang"));
                builder.add("test_id", testId);
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    imagepathfile = new CallAddr(this, getimagesurl, builder, CommonUtilities.SERVICE_TYPE.GET_FILE_DOWNLOADLINK, this);
                    CommonUtilities.showLoading(this, imagepathfile, "Loading...", false, false);
                    Log.e("HHHHHHHHH", "KKKKKKKKKKKKKKK");
                    imagepathfile.execute();
                } else {
                    parent.setVisibility(View.GONE);
                    no_network.setVisibility(View.VISIBLE);
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
            // Only the server path closes the loading dialog and the screen on a parse error; a
            // bad cached JSON leaves an empty screen open.
            if (loadimages) {
                CommonUtilities.hideLoading();
                showErrorAndFinish();
            }
        }
    }

    /** Shows the error dialog; confirming it closes the screen. */
    private void showErrorAndFinish() {
        // The listener dismisses through the shared CommonUtilities.dialog before finishing, so
        // this relies on showDialog having stored the dialog it built there.
        CommonUtilities.showDialog(this, "Error", "An error occurred! Please try again.", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtilities.dialog.dismiss();

                TestInfo.this.finish();
            }
        }, 1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Applies a slide-right exit animation after the normal back handling finishes the
        // activity.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Downloads the archive at the zipfile link into path on a worker thread, showing percentage
     * progress in pd, then extracts it into the same folder.
     */
    class downloadimagesfile extends AsyncTask<String,Integer,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage("Caching images");
            pd.setCancelable(false);
            // The progress dialog is shown only while the activity is still alive, since showing a
            // dialog on a finishing activity can fail.
            if(!isFinishing())
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            InputStream input = null;
            OutputStream output = null;
            File outFile = null;
            try{
                externalStorageCheck();
                // Both flags must be true; a read-only or unmounted state returns an empty string,
                // which onPostExecute treats as failure.
                if (mExternalStorageAvailable && mExternalStorageWriteable) {

                    URL url = new URL(zipfile);
                    URLConnection connection = url.openConnection();
                    // The content length is taken from one connection while the bytes come from a
                    // second stream opened by openStream on the same URL.
                    int fileLength = connection.getContentLength();

                    input = new BufferedInputStream(url.openStream());
                    String[] zip = zipfile.split("/");

                     String filename = zip[zip.length - 1];

                    // Only a name containing .zip replaces the field; otherwise zipfile keeps its
                    // slashes and onPostExecute skips extraction.
                    if(filename.contains(".zip"))
                   {
                      zipfile = filename;
                    imagespath = zipfile;
                }
                    File outputDir = new File(path);
                    if (!outputDir.isDirectory())
                        outputDir.mkdirs();

                    outFile = new File(path + filename);
                    output = new FileOutputStream(outFile);

                    byte data[] = new byte[1024 * 4];
                    long total = 0;
                    int count;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Percentage is computed in long arithmetic before the cast; for example
                        // 4096 bytes read of 16384 gives 4096*100/16384 = 25.
                        publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();

                    JSONObject obj = new JSONObject();
                    obj.put("message", "success");

                    return obj.toString();
                }
                else{
                    error = true;
                    return "";
                }
            }
            catch(Exception ex){
                error = true;
                ex.printStackTrace();
                CommonUtilities.closeQuietly(output);
                CommonUtilities.closeQuietly(input);
                // A partial file is removed so the exists check in getWebResponse does not later
                // unzip a truncated archive.
                if (outFile != null)
                    outFile.delete();
                return "";
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the percentage published by doInBackground, driving the horizontal bar.
            pd.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            // Extraction is skipped when the download failed (empty result) or when zipfile still
            // holds the full link because the name had no .zip.
            if (s.isEmpty() || zipfile.contains("/"))
                return;
            String imagespathcompletefile = path + zipfile;
            String extracts = path;
            Unzip unZip = new Unzip(imagespathcompletefile, extracts);
            unZip.unzip();
        }
    }
    /**
     * Sets both storage flags from the current external storage state: mounted gives read and
     * write, read-only mounted gives read only, and any other state clears both.
     */
    protected void externalStorageCheck() {
        String state;
        state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageWriteable = mExternalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
    }
}
