/*
 * Shows a test's summary before it starts: its name, total time and a per-section list of question
 * counts and marks, with a Start button in the list footer. onCreate takes the test JSON from the
 * local test_json table or requests it from the server. It also always asks the server for the
 * download link of the test's image archive. parseJson fills the views and stores server JSON,
 * while getWebResponse routes each reply by service type. Start stays disabled until the archive
 * is found on disk, downloaded and unzipped by downloadimagesfile, or the link request fails;
 * pressing it opens TestPlatform with the test id and taken id.
 */
package com.TalviMex.android.TCY_K12.testplatform;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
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
import org.w3c.dom.NodeList;

/**
 * Acts as the OnWebServiceResult receiver for both CallAddr requests it starts, so every reply
 * arrives in getWebResponse tagged with its service type.
 */
public class TestInfo extends AppCompatActivity implements OnWebServiceResult {

    
    ListView sectionList;
    /**
     * Static, so its value is shared by all instances of this activity; it is set only to a
     * downloaded archive name that contains ".zip".
     */
    private static String imagespath ;
    NodeList docSections, ques;
    /**
     * zipfile first holds the full download link from the link reply, then the bare file name once
     * doInBackground has split it.
     */
    String path,zipfile,getimagesurl;
    Button start;
    TextView name, questioncount, timetotal, header_txt,markingScheme;
    ProgressDialog pd ;

    JSONObject testInfo;
    Activity active;
    DBHelper dbhelper;
    CallAddr loadTest ,test_takenid,resumetestservice;

    View list_footer,separator;
    long testtime, totaltime;
    int totalSections, totalQuestions;
    String testName, testId, timeTotal ,Str_resumetest,ttakenid1 ,testname;
    /**
     * Starts empty and is passed to TestPlatform as "ttakenId"; it stays empty if the test JSON
     * has neither taken-id key or has not been parsed yet.
     */
    String ttakenid="";
    /**
     * error is set by the download task and read in onPostExecute to skip unzipping; nothing shown
     * here resets it to false.
     */
    boolean error=false,resume=false, retake = false;
    int sdk = CommonUtilities.currentSDK();
    int fileId;
    LinearLayout multipleSections;
    CallAddr imagepathfile;
    ImageView home;

    CustomTextviews bk_icn,txt_icon_logo,icon_menu;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_info);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ViewGroup container =(ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setCustomView(container);


        header_txt = (TextView) container.findViewById(R.id.header_txt);
        // user_type 8 selects the tutor variant both for the header text and for the screen the
        // home click opens.
        if(SharedPrefManager.getIntPrefVal(this , "user_type")==8)
            header_txt.setText("Test Info");
        else
            header_txt.setText(SharedPrefManager.getPrefVal(this, "selected_subject"));

        home = (ImageView) container.findViewById(R.id.home);
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in11 ;

                if(SharedPrefManager.getIntPrefVal(TestInfo.this , "user_type")==8)
                    in11 = new Intent(TestInfo.this, TutorDashboardNew.class);
                else
                    in11 = new Intent(TestInfo.this, B2CHomepage.class);

                // CLEAR_TOP brings an existing instance of the home screen to the front and
                // removes the activities above it, including this one.
                in11.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in11);
            }
        };
        header_txt.setOnClickListener(mOnClickListener);
        home.setOnClickListener(mOnClickListener);

        dbhelper = CommonUtilities.getDBObject(this);

        pd = new ProgressDialog(this);

        path = CommonUtilities.externalPath(this);

        name = (TextView) findViewById(R.id.nametest);
        timetotal = (TextView) findViewById(R.id.timetotal);
        questioncount = (TextView) findViewById(R.id.questioncount);
        questioncount.setVisibility(View.GONE);

        CommonUtilities.setTypeface(this, header_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        CommonUtilities.setTypeface(this, name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, timetotal, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, questioncount, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        // init section list
        sectionList = (ListView) findViewById(R.id.section_list);

        // init section list footer items
        LayoutInflater footerInflater = LayoutInflater.from(this);
        list_footer = footerInflater.inflate(R.layout.test_info_footer, null);
        list_footer.setBackgroundColor(Color.WHITE);


        start = (Button) list_footer.findViewById(R.id.startbtn);
        start.setText(getIntent().getExtras().getString("btn"));
        CommonUtilities.setTypeface(this, start, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        markingScheme = (TextView)list_footer.findViewById(R.id.markingScheme1);

        CommonUtilities.setTypeface(this, markingScheme, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        // Added as a non-selectable footer, so the row itself does not react as a list item while
        // its Start button still receives clicks.
        sectionList.addFooterView(list_footer, null, false);

        testId = getIntent().getStringExtra("test_id");
        String loadUrl    = CommonUtilities.getExamPrepBaseUrl(this) + "test_json";
        getimagesurl = CommonUtilities.getExamPrepBaseUrl(this) +"zip_images";

        // Request body for the test JSON; category_id and user_id are added only when the
        // launching intent carries main_cat_id.
        FormBody.Builder params = new FormBody.Builder();
        params.add("action","test_json");
        params.add("test_id", testId);

        if(getIntent().hasExtra("main_cat_id")){
            params.add("category_id", getIntent().getStringExtra("main_cat_id"));
            params.add("user_id", SharedPrefManager.getPrefVal(this, "beta_id"));
        }

        // Kept disabled until the image archive is ready or its link request fails; see
        // getWebResponse and onPostExecute.
        start.setEnabled(false);

        // Replaces the label taken from the "btn" extra above, so the button always reads Start
        // here.
        start.setText("Start");

        start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops further clicks so one press starts only one TestPlatform while this screen
                // is finishing.
                start.setClickable(false);
                start.setText("Please Wait..");
                Intent in = new Intent(TestInfo.this, TestPlatform.class);
                in.putExtra("test_mode", 1);
                in.putExtra("test_id", testId);
                in.putExtra("boolFlag", true);
                in.putExtra("testattempted", "");
                in.putExtra("no_entry_in_database", false);
                in.putExtra("came_from_sas",getIntent().getExtras().getInt("came_from_sas"));
                // ttakenid comes from parseJson; if the JSON has not been parsed by the time of
                // the press, an empty string is sent.
                in.putExtra("ttakenId",ttakenid);

                if(getIntent().hasExtra("main_cat_id"))
                    in.putExtra("main_cat_id", getIntent().getStringExtra("main_cat_id"));

                startActivity(in);
                // Finishing removes this screen from the back stack, so leaving the test does not
                // return here.
                finish();
            }

        });


        // Separate body for the archive-link request; it carries only a fixed lang_id and the test
        // id.
        FormBody.Builder param = new FormBody.Builder();
        param.add("lang_id", "2");
        param.add("test_id", testId);

        if(NetworkStatus.getInstance(this).isConnectedToInternet()){

            // Cache lookup keyed on test_id and the sas_linked_id pref, both quoted with
            // sqlEscapeString; a non-empty hit is parsed with save false so it is not inserted
            // again.
            String testJson = dbhelper.getValue("test_json", "Jsonstring", "test_id = " + DatabaseUtils.sqlEscapeString(testId) + " AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(this, "sas_linked_id")));
            if(testJson!=null && !testJson.toString().isEmpty()){
                parseJson(testJson, false);
            }else {
                loadTest = new CallAddr(this, loadUrl, params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, this);
                CommonUtilities.showLoading(this, loadTest, "Please wait...", false, false);
                loadTest.execute();
            }

            // The loading dialog is closed only by hideLoading in the GET_FILE_DOWNLOADLINK branch
            // of getWebResponse.
            CommonUtilities.showLoading(this, loadTest, "Please wait...", false, false);

            // The link request runs whether the JSON came from the cache or the network, so its
            // reply may arrive before or after the LOAD_TEST reply.
            imagepathfile = new CallAddr(this,getimagesurl,param, CommonUtilities.SERVICE_TYPE.GET_FILE_DOWNLOADLINK,this);
            imagepathfile.execute();

        }else {
            // Offline, nothing is loaded and Start stays disabled.
            CommonUtilities.showToast(this, getString(R.string.error_no_network));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow finishes the screen; action_home navigates like the header click, with a
        // slide transition.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_home:
                Intent in11 ;
                if (SharedPrefManager.getIntPrefVal(this, "user_type") == 8)
                    in11 = new Intent(TestInfo.this, TutorDashboardNew.class);
                else
                    in11 = new Intent(TestInfo.this, B2CHomepage.class);
                in11.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in11);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        // Returns false for every item, including the two it handles.
        return false;
    }

    /**
     * Any missing key, non-numeric count or malformed JSON falls into the catch, which shows a
     * dialog and then finishes the activity; in that case nothing is saved. save is true only for
     * network replies.
     */
    public void parseJson(String json, boolean save) {

        try {

            JSONObject jo = new JSONObject();
            testInfo = new JSONObject(json);

            // True only when the came_from_sas extra is present and greater than zero; this
            // selects which pref keys the saved row.
            boolean CAME_FROM_SAS = false;
            if(getIntent().hasExtra("came_from_sas")) {
                if (getIntent().getExtras().getInt("came_from_sas") > 0)
                    CAME_FROM_SAS = true;
            }

            CommonUtilities._Log(CommonUtilities.logs.e, "testInfo ttaken=", "testInfo " + this.testInfo.has("ttakenid"));
            if(this.testInfo.has("test_taken_id")){
                ttakenid=this.testInfo.getString("test_taken_id");
                CommonUtilities._Log(CommonUtilities.logs.e, "testInfo test_taken_id=", "id=" + ttakenid);
            }
            // When both keys are present, this later read wins, so ttakenid overrides
            // test_taken_id.
            if(this.testInfo.has("ttakenid")){
                ttakenid=this.testInfo.getString("ttakenid");
                CommonUtilities._Log(CommonUtilities.logs.e, "testInfo ttaken=", "id=" + ttakenid);
            }

            // The counts arrive as strings and are parsed, for example "3" becomes 3; a
            // non-numeric value throws into the catch below.
            totalSections = Integer.parseInt(this.testInfo.getString("totalsections"));

            // total_time_in_sec is read as a long and passed to convertTime as its decimal string.
            timeTotal = CommonUtilities.convertTime("" + this.testInfo.getLong("total_time_in_sec"));

            testName = this.testInfo.getString("test_name");

            totalQuestions = Integer.parseInt(this.testInfo.getString("totalquestions"));

            name.setText(testName);
            // The text is set, but questioncount was hidden with GONE in onCreate.
            questioncount.setText(String.valueOf(totalQuestions) + " questions");
            timetotal.setText(timeTotal);

            JSONArray section_array = this.testInfo.getJSONArray("sections");

            ArrayList<SectionInfo> sectionListData = new ArrayList<>();
            // Rows come from the length of the sections array, not from totalsections.
            for (int i = 0; i < section_array.length(); i++) {
                JSONObject sec_obj = section_array.getJSONObject(i);
                SectionInfo obj = new SectionInfo();
                // Labels are numbered from 1, so index 0 named "Algebra" becomes "Sec 1: Algebra".
                obj.setSectionName("Sec " + (i + 1) + ": " + sec_obj.getString("name"));
                obj.setQuesCount(sec_obj.getString("questions"));
                obj.setCorrectMark(sec_obj.getString("correct"));
                obj.setNegativeMark(sec_obj.getString("incorrect"));
                sectionListData.add(obj);
            }

            // Setting a new adapter replaces any rows shown earlier.
            MultiSectionAdapter adapter = new MultiSectionAdapter(this, sectionListData);
            sectionList.setAdapter(adapter);

            // Only network responses that parsed fully are saved. The row is keyed to sas_linked_id
            // only when the screen came from SAS and that pref is non-empty. Otherwise it is keyed
            // to user_id.
            if (save) {
                if (CAME_FROM_SAS) {
                    if (SharedPrefManager.getPrefVal(this, "sas_linked_id").isEmpty()) {
                        dbhelper.insertTestJson(testId, json.toString(), SharedPrefManager.getPrefVal(this, "user_id"));
                        CommonUtilities._Log(CommonUtilities.logs.e, "TestInfo1 ", "USER_ID " + SharedPrefManager.getPrefVal(this, "user_id"));
                    } else {
                        dbhelper.insertTestJson(testId, json.toString(), SharedPrefManager.getPrefVal(this, "sas_linked_id"));
                        CommonUtilities._Log(CommonUtilities.logs.e, "TestInfo2 ", "SAS_LINKED_ID " + SharedPrefManager.getPrefVal(this, "sas_linked_id"));
                    }
                } else {
                    dbhelper.insertTestJson(testId, json.toString(), SharedPrefManager.getPrefVal(this, "user_id"));
                    CommonUtilities._Log(CommonUtilities.logs.e, "TestInfo3 ", "USER_ID " + SharedPrefManager.getPrefVal(this, "user_id"));
                }
            }

        } catch (Exception e) {
            // This catch code is to handle parse error
            e.printStackTrace();
            // The dialog's button dismisses it and finishes, so a test whose JSON cannot be read
            // never reaches Start.
            CommonUtilities.showDialog(this, "Information", "Something went wrong, please try again later.", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtilities.dialog.dismiss();
                    finish();
                }
            }, 1);
        }
    }

    /**
     * Do anything with response you want to do here
     * @param response -- response string from server
     * @param service -- Type of service (API- used to call the service)
     */

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service) {

            // LOAD_TEST replies are parsed and saved; this branch does not hide the loading
            // dialog.
            switch (service) {
                case LOAD_TEST:
                    parseJson(response, true);
                    break;

                case GET_FILE_DOWNLOADLINK:

                    try {
                        CommonUtilities.hideLoading();
                        // An empty reply leaves Start disabled, while a reply that fails
                        // checkSuccess enables Start without any archive.
                        if (!TextUtils.isEmpty(response)) {
                            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                                if (CommonUtilities.checkSuccess(response)) {
                                    try {
                                        JSONObject job = new JSONObject(response);
                                        zipfile = job.getString("link");
                                        CommonUtilities._Log(CommonUtilities.logs.e, "zip_file", "zip=" + zipfile);

                                        // The cache check uses the test id as the file name, for
                                        // example path "/data/" and test "42" give "/data/42.zip".
                                        // The download stores the archive under the file name
                                        // taken from the link.
                                        if (new File(path + testId + ".zip").exists()) {
                                            start.setEnabled(true);
                                            CommonUtilities._Log(CommonUtilities.logs.e, "zip_file", "zip=exist");

                                        } else {

                                            CommonUtilities._Log(CommonUtilities.logs.e, "zip_file", "zip=no exist");
                                            // Each visit downloads again whenever that file is
                                            // absent.
                                            new downloadimagesfile().execute();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    start.setEnabled(true);
                                }
                            } else {
                                CommonUtilities.showToast(TestInfo.this, getString(R.string.error_no_network));
                                // Offline at reply time, Start is enabled without downloading.
                                start.setEnabled(true);
                            }
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;

    /**
     * Called on the background thread before writing; the download proceeds only when both flags
     * end up true.
     */
    protected void externalStorageCheck() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but
            // all we need to know is we can neither read nor write
            mExternalStorageWriteable = mExternalStorageAvailable = false;
        }
    }

    /**
     * Downloads the archive from zipfile into path and then unzips it there. onPreExecute shows pd
     * as a non-cancelable horizontal bar, doInBackground writes the file and reports progress, and
     * onPostExecute unzips and enables Start unless error was set.
     */
    class downloadimagesfile extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage("Downloading Test");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            int count;
            try {
                externalStorageCheck();
                if (!mExternalStorageAvailable || !mExternalStorageWriteable) {
                    error = true;
                } else {
                    URL url = new URL(zipfile);
                    // One connection reads only the content length for the percentage; openStream
                    // opens another connection for the body.
                    int lenghtOfFile = url.openConnection().getContentLength();
                    InputStream input = new BufferedInputStream(url.openStream());
                    OutputStream output = null;
                    try {
                        // The file name is the last path segment of the link, for example
                        // ".../tests/42.zip" gives "42.zip".
                        String[] lastzip = zipfile.split("/");
                        String zipname = lastzip[lastzip.length - 1];
                        // zipfile is replaced with the bare file name, which onPostExecute later
                        // joins with path to find the archive. Only a name containing ".zip" is
                        // also kept in imagespath.
                        zipfile = zipname;
                        if (zipname.contains(".zip")) {
                            imagespath = zipfile;
                        }

                        File path1 = new File(path);
                        // mkdirs also creates any missing parent directories of path.
                        if (!path1.isDirectory()) {
                            path1.mkdirs();
                        }
                        output = new FileOutputStream(path + zipname);


                        // Reads in 4096-byte chunks; for a 20480-byte file, progress is 20 after
                        // the first read and 40 after the second. total is a long so total*100
                        // does not overflow an int.
                        byte data[] = new byte[4096];
                        long total = 0;
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            publishProgress((int) (total * 100 / lenghtOfFile));
                            output.write(data, 0, count);
                        }


                        output.flush();
                    } finally {
                        if (output != null) {
                            output.close();
                        }
                        input.close();
                    }

                    // This fixed result is not read; onPostExecute decides by the error flag
                    // alone.
                    JSONObject job = new JSONObject();
                    job.put("message", "success");
                    return job.toString();
                }
            } catch (Exception e) {
                // Any failure while connecting, reading or writing also sets error, so a partial
                // file is never unzipped here, and it is deleted so that a later visit does not
                // take it for the cached archive.
                error = true;
                e.printStackTrace();
                new File(path + zipfile).delete();
            }
            // Reached when storage is unavailable or an exception was caught.
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            try {
                // Values run from 0 to 100, matching the dialog's default maximum of 100.
                pd.setProgress(values[0]);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // Dismissed first so the dialog closes on every outcome.
                pd.dismiss();

                String _path, _zip;
                // zipfile is the bare archive name here, so this joins path and the name that was
                // written.
                _zip = path + zipfile;
                _path = path;
                // On error nothing is unzipped and Start stays disabled.
                if (!error) {
                    Unzip un = new Unzip(_zip, _path);
                    un.unzip();
                    start.setEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtilities.showToast(TestInfo.this, "Something went wrong, please try again later.");
                // An unzip failure still enables Start, after the toast.
                start.setEnabled(true);
            }
        }
    }

}
