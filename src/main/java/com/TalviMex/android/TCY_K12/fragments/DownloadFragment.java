/*
 * Shows the question-paper download tab for one test and lets the user save the paper as a PDF or
 * have it emailed. Test id, name and user ids are read from SharedPrefManager. The link is fetched
 * with getDownloadLink, whose reply arrives in getWebResponse as GET_PDF_LINK and makes the
 * download controls visible. A download button press runs DownloadFileFromURL to write the PDF to
 * local storage, open it and then call UpdateDownload, whose DOWNLOAD_TAB reply records the test
 * in the local my_downloaded_tests table. Email requests go either straight from a confirmation
 * dialog (EMAIL_TEST) or through changeEmailDialog (GET_EMAIL_SEND_FILE), and every CallAddr
 * request reports back to this fragment through getWebResponse.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.classes.BuyPacksNew;
import com.TalviMex.android.TCY_K12.classes.TADashboard;
import com.TalviMex.android.TCY_K12.classes.TestHistorySAS;
import com.TalviMex.android.TCY_K12.classes.TestList;
import com.TalviMex.android.TCY_K12.classes.TestPhasesTabs;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONObject;

public class DownloadFragment extends Fragment implements View.OnClickListener,OnWebServiceResult {


    /**
     * fileName is set by the background download and read again in onPostExecute to open the saved
     * file.
     */
    String testname, fileName;
    View v;
    public Button download, email_test;
    Button btn_buy_packs;
    Button next;
    CallAddr service;
    DBHelper helper;
    /**
     * download_credits stays -1 when the host is not TestPhasesTabs, so neither credit label
     * branch in onCreateView runs.
     */
    int test_id, que_count,download_credits=-1;
    TextView txt1, txt2, txt3, txt4, credits_text;
    TextView text_header,no_download,instruction ;
    /**
     * Server URL of the PDF; it is only set by a successful GET_PDF_LINK reply and is passed to
     * DownloadFileFromURL as its first argument.
     */
    String que_link;
    String path;
    /**
     * path and file are recomputed on each download button press, and the DownloadFileFromURL
     * constructor also overwrites path, so their values depend on which of these ran last.
     */
    File file;
    /**
     * Set true once a GET_PDF_LINK reply has been parsed and the views updated, whatever the
     * outcome; it stays unchanged if parsing throws.
     */
    public boolean dataLoaded = false;
    LinearLayout action_btns,layer1;
    /**
     * Shared with DownloadFileFromURL, which creates it, shows it and reads its progress to decide
     * whether the download succeeded.
     */
    private ProgressDialog pDialog;
    public static final int progress_bar_type = 0;

    ImageView home;
    TextView test_name;
    RelativeLayout toplayer;
    /**
     * Guard for getDownloadLink; once a request has been sent nothing in this class sets it back
     * to false, so later calls return without a request.
     */
    boolean loadmore = false;
    /**
     * Holds the email dialog built by changeEmailDialog so its button listeners can dismiss it.
     */
    AlertDialog alert;
    String updated_email;
    /**
     * Reset to "Download" after the credit label is shown, so the download button shows plain
     * "Download" while credits_text carries the credit wording.
     */
    String download_credits_text = "Download";
    AlertDialog customDialog;
    /**
     * Inflates the tab, wires the buttons, picks the download button label from whether the PDF
     * already exists on disk, and hides the download controls until a link reply arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.download_tab, container, false);
        // Retrieving ids
        credits_text = v.findViewById(R.id.credits_text);
        btn_buy_packs = v.findViewById(R.id.btn_buy_packs);
        btn_buy_packs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buy-packs button opens BuyPacksNew; this listener is separate from onClick,
                // so that switch never sees this button.
                startActivity(new Intent(getActivity(), BuyPacksNew.class));
            }
        });
        // The credit count is only known when the host activity is TestPhasesTabs; otherwise
        // download_credits keeps -1 and credits_text is left as inflated.
        if (getActivity() != null && getActivity() instanceof TestPhasesTabs) {
            download_credits = ((TestPhasesTabs) getActivity()).download_credits;
            // Example: with 2 credits credits_text reads "Download/Email @ 2 Credit"; with 0 it
            // reads "Free Download/Email"; a negative value changes nothing.
            if (download_credits > 0){
                download_credits_text = "Download/Email @ "+download_credits+" Credit";
                credits_text.setText(download_credits_text);
                download_credits_text  = "Download";
            }else if (download_credits == 0) {
                download_credits_text  = "Free Download/Email";
                credits_text.setText(download_credits_text);
                download_credits_text  = "Download";
            }
        }
        helper = CommonUtilities.getDBObject(getActivity());
        layer1 = (LinearLayout) v.findViewById(R.id.layer1);
        txt1 = (TextView) v.findViewById(R.id.txt1);
        txt2 = (TextView) v.findViewById(R.id.txt2);
        txt3 = (TextView) v.findViewById(R.id.txt3);
        txt4 = (TextView) v.findViewById(R.id.txt4);
        testname = SharedPrefManager.getPrefVal(getActivity(), "tab_test_name");
        test_id = SharedPrefManager.getIntPrefVal(getActivity(), "tab_test_id");
        que_count = SharedPrefManager.getIntPrefVal(getActivity(), "tab_que_count");
        no_download = v.findViewById(R.id.no_download);
        instruction = v.findViewById(R.id.instruction);
        action_btns = v.findViewById(R.id.action_btns);
        download = (Button) v.findViewById(R.id.download);
        email_test = (Button) v.findViewById(R.id.email_test);
        CommonUtilities.changeStatusbar(getActivity());

        // The expected PDF is Ques_Paper_<test_id>.pdf under TestUpload/QuePapers inside the
        // per-user directory from getPath; onClick builds the same path again before use.
        path = CommonUtilities.getPath(getActivity(), SharedPrefManager.getPrefVal(getActivity(), "user_id"),"");
        file = new File(path + "/TestUpload/QuePapers/" + "Ques_Paper_" + test_id + ".pdf");

        // An already downloaded paper gets the "View Question Paper" label, which onClick checks
        // to open the file instead of downloading again.
        if(file.exists()){
            download.setText("View Question Paper");
        }else {
            download.setText(download_credits_text);
        }
        download.setOnClickListener(this);
        email_test.setOnClickListener(this);

        // These views stay hidden until getWebResponse handles GET_PDF_LINK, which decides which
        // of them to show.
        download.setVisibility(View.GONE);
        no_download.setVisibility(View.GONE);
        layer1.setVisibility(View.GONE);
        instruction.setVisibility(View.GONE);

        CommonUtilities.setTypeface(getActivity(), instruction, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), txt1, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), txt2, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), txt3, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), txt4, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), download, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), email_test, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        return v;
    }

    /**
     * Tells the server the test was downloaded, sending the linked user id, test id, product id
     * and order id; the reply is handled as DOWNLOAD_TAB, which updates the UI and the local
     * table. Offline, only a toast is shown and nothing is recorded.
     */
    public void UpdateDownload() {

        FormBody.Builder mBuilder = new FormBody.Builder();
        mBuilder.add("action", "download_test");
        mBuilder.add("user_id", SharedPrefManager.getPrefVal(getActivity(),"k12_linked_id"));
        mBuilder.add("test_id", test_id + "");
        mBuilder.add("product_id", SharedPrefManager.getPrefVal(getActivity(), "product_id"));
        mBuilder.add("order_id", SharedPrefManager.getPrefVal(getActivity(), "order_id"));

        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            // The CallAddr is kept in the service field and given to showLoading along with the
            // request.
            service = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_23.php", mBuilder, CommonUtilities.SERVICE_TYPE.DOWNLOAD_TAB, this);
            CommonUtilities.showLoading(getActivity(), service, " Loding...", false, false);
            service.execute();
        } else {
            CommonUtilities.showToast(getActivity(), "Please check your internet connection.");
        }
    }


    /**
     * Requests the PDF link for the current test; the reply goes to getWebResponse as
     * GET_PDF_LINK, which stores que_link and sets which views are shown.
     */
    public void getDownloadLink() {
        try {
            FormBody.Builder mBuilder = new FormBody.Builder();
            mBuilder.add("action", "test_pdf");
            mBuilder.add("user_id", SharedPrefManager.getPrefVal(getActivity(),"k12_linked_id"));
            mBuilder.add("test_id", test_id + "");

            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                ProgressDialog dialog = new ProgressDialog(getActivity());
                // Because loadmore is set only after execute, the first call sends a request and
                // every later call returns here without showing the loader.
                if(loadmore)
                    return;
                CallAddr addr = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_23.php", mBuilder, CommonUtilities.SERVICE_TYPE.GET_PDF_LINK, this);
                CommonUtilities.showLoading(getContext(), addr, "Loading...", false,false);
                addr.execute();
                loadmore = true;
            } else {
                CommonUtilities.showToast(getActivity(), "Please check your internet connection.");

            }
        }catch (Exception e){
            // Any exception while building or sending the request is only logged, so the tab stays
            // in its hidden state.
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
        }
    }

    // Downloading Pdf
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        Context mContext;

        /**
         * Besides storing the context, the constructor rewrites the fragment's path field to the
         * QuePapers directory, makes sure it exists with dirChecker, and creates the shared
         * pDialog that the other callbacks use.
         */
        public DownloadFileFromURL(Context context) {
            mContext = context;
            pd = new ProgressDialog(mContext);
            path = CommonUtilities.getPath(mContext, SharedPrefManager.getPrefVal(mContext, "user_id") + "/TestUpload/QuePapers/","");
            CommonUtilities.dirChecker(path);
            pDialog = new ProgressDialog(context);
        }

        /**
         * The maximum of 100 matches the percentage strings sent by doInBackground, so the bar
         * reaches its maximum exactly when 100 is published.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMax(100);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setMessage("Downloading file. Please wait...");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        /**
         * Expects two arguments: the download URL (que_link) and the file name to write under
         * path. The file is copied in 1024-byte chunks while percentages are published.
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();

                // getContentLength returns -1 when the server gives no length, which is why
                // progress is only computed for positive values.
                int lenghtOfFile = conection.getContentLength();

                input = new BufferedInputStream(url.openStream());
                fileName = f_url[1];

                // Writes to the directory the constructor computed, so the file name is appended
                // straight onto it without a separator.
                output = new FileOutputStream(path + fileName);

                byte[] data = new byte[1024];

                long total = 0;

                // read returns -1 at end of stream; each chunk adds its byte count to total before
                // the percentage is worked out.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    if (lenghtOfFile > 0) {
                        // total is a long so total*100 cannot overflow for large files. Example:
                        // with a 2048-byte file, the first 1024-byte read gives 1024*100/2048 = 50
                        // and the second gives 100.
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    }
                    output.write(data, 0, count);
                }
                // With no reported length no percentage was published in the loop, so reaching the
                // end of the stream is reported as complete.
                if (lenghtOfFile <= 0) {
                    publishProgress("100");
                }

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                // A failure is only logged here; onPostExecute detects it because the bar has not
                // reached 100.
                CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
            } finally {
                // Closing again in finally covers the exception path, where the closes in the try
                // block were skipped.
                CommonUtilities.closeQuietly(output);
                CommonUtilities.closeQuietly(input);
            }
            return null;
        }

        /**
         * Runs on the UI thread and turns the published string back into an int for the bar.
         */
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();

            // Success is judged only by the bar reaching 100, which happens when the bytes read
            // equal the reported length, or when the stream ends and no length was reported. Any
            // exception in doInBackground is logged, so the bar stays lower, the file the field
            // points at is deleted and a message is shown.
            if (pDialog.getProgress() != 100) {
                file.delete();
                CommonUtilities.showToast(getActivity(), "Download failed. Please try again.");
            }else {
                // On success the label is switched first so a later press opens the file, the PDF
                // is opened from path+fileName, and only then is the download reported to the
                // server.
                download.setText("View Question Paper");
                TestHistorySAS.openPdfIntent(getActivity(), path+fileName);
                UpdateDownload();
            }

        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any branch, so every button press dismisses it.
        CommonUtilities.hideKeyboard(getActivity());
        switch (view.getId()) {
            case R.id.download:
                path = CommonUtilities.getPath(getActivity(), SharedPrefManager.getPrefVal(getActivity(),
                        "user_id"),"");
                file = new File(path + "/TestUpload/QuePapers/" + "Ques_Paper_" + test_id + ".pdf");

                // Both checks must hold: a file on disk whose label still reads "Download"
                // (case-insensitive compare) goes to the confirmation dialog and is downloaded
                // again.
                if(file.exists()
                        && (download.getText().toString().equalsIgnoreCase("View Question Paper"))){

                    String pdf_file_path = path + "/TestUpload/QuePapers/" + "Ques_Paper_" + test_id + ".pdf";
                    TestHistorySAS.openPdfIntent(getActivity(), pdf_file_path);

                }else{
                    // The confirmation dialog's listener acts only on the positive button; only
                    // that press closes the dialog and starts the download with que_link.
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(v.getId() == R.id.positive){
                                CommonUtilities.hideDialog();
                                new DownloadFileFromURL(getActivity()).execute(que_link,"Ques_Paper_" + test_id + ".pdf");
                            }
                        }
                    };
                    CommonUtilities.showCustomDefaultDialog(getActivity(),
                            "Download only when you are ready for a test",
                            listener,"OK","CANCEL",false);

                }
                break;

            //to send test as pdf
            case R.id.email_test:
                // With no stored email the user is sent straight to the dialog that asks for one.
                if(SharedPrefManager.getPrefVal(getActivity(), "email").equalsIgnoreCase("")){
                    changeEmailDialog();
                }else{
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is hidden before the switch, so both OK and Edit close it
                            // first.
                            CommonUtilities.hideDialog();
                            switch (v.getId()){
                                case R.id.positive:
                                    FormBody.Builder mBuilder = new FormBody.Builder();
                                    mBuilder.add("action", "question_pdf");
                                    mBuilder.add("user_id", SharedPrefManager.getPrefVal(getActivity(),"k12_linked_id"));
                                    mBuilder.add("test_id", test_id + "");
                                    // Same request as the one in changeEmailDialog except that the
                                    // email comes from preferences; the reply is handled as
                                    // EMAIL_TEST.
                                    mBuilder.add("mail", "ques_pdf");
                                    mBuilder.add("email", SharedPrefManager.getPrefVal(getActivity(), "email"));

                                    if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {

                                        CallAddr addr = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_23.php", mBuilder, CommonUtilities.SERVICE_TYPE.EMAIL_TEST, DownloadFragment.this);
                                        CommonUtilities.showLoading(getActivity(), addr, "Sending email to your registered account.", false, false);
                                        addr.execute();
                                    } else {
                                        CommonUtilities.showToast(getActivity(), "Please check your internet connection.");
                                    }
                                    break;

                                case R.id.negative:
                                    // Edit reopens entry through changeEmailDialog, which sends
                                    // the request with the newly typed address.
                                    changeEmailDialog();
                                    break;
                            }

                        }
                    };
                    CommonUtilities.showCustomDefaultDialog(getActivity(),
                            "Question paper will be sent to "+SharedPrefManager.getPrefVal(getActivity(), "email"),
                            listener,"OK","Edit",true);
                }

                break;
            // Home sends user types 0 and 2 to B2CHomepage and type 1 to TADashboard; the flags
            // clear activities above an existing instance of that screen.
            case R.id.home:
                Intent intent = null;
                int user_type = SharedPrefManager.getIntPrefVal(getActivity(), "user_type");
                if (user_type == 0) {
                    intent = new Intent(getActivity(), B2CHomepage.class);
                } else if (user_type == 1) {
                    intent = new Intent(getActivity(), TADashboard.class);
                } else if (user_type == 2) {
                    intent = new Intent(getActivity(), B2CHomepage.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.header_txt:
                // Returns to the test list for the stored topic and finishes the hosting activity
                // so it is not left on the back stack.
                Intent intent_test = new Intent(getActivity(), TestList.class);
                intent_test.putExtra("topic_name", SharedPrefManager.getPrefVal(getActivity(), "tab_topic_name"));
                intent_test.putExtra("topic_id", SharedPrefManager.getLongPrefVal(getActivity(), "tab_topic_id"));
                startActivity(intent_test);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE key) {

        switch (key) {
            case DOWNLOAD_TAB:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A success value of 0 only shows the server message; the tab is left as it
                    // was.
                    if (jsonObject.getInt("success") == 0) {
                        CommonUtilities.showDialog(getActivity(), "", jsonObject.getString("message"));

                    } else {
                        //when test is successfully downloaded
                        download.setText("View Question Paper");
                        action_btns.setVisibility(View.VISIBLE);
                        download.setVisibility(View.VISIBLE);
                        instruction.setVisibility(View.VISIBLE);
                        no_download.setVisibility(View.GONE);
                        btn_buy_packs.setVisibility(View.GONE);
                        download.setVisibility(View.VISIBLE);

                        //insert data into database if test not already downloaded
                        if(helper.getFullCount("my_downloaded_tests", "test_id = '" + test_id + "' AND user_id = '"+ SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id")+"'") == 0){
                            try {
                                ContentValues values = new ContentValues();
                                // Every column comes from preferences rather than fields, so the
                                // row describes whatever test and topic the tab preferences
                                // currently hold.
                                values.put("user_id", SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id"));
                                values.put("topic_id", SharedPrefManager.getLongPrefVal(getActivity(), "tab_topic_id"));
                                values.put("topic_name", SharedPrefManager.getPrefVal(getActivity(), "tab_topic_name"));
                                values.put("test_id", SharedPrefManager.getIntPrefVal(getActivity(), "tab_test_id"));
                                values.put("test_name", SharedPrefManager.getPrefVal(getActivity(), "tab_test_name"));
                                values.put("tab_lot_id", SharedPrefManager.getIntPrefVal(getActivity(), "tab_lot_id"));
                                values.put("tab_que_count", SharedPrefManager.getIntPrefVal(getActivity(), "tab_que_count"));


                                values.put("product_id", SharedPrefManager.getPrefVal(getActivity(), "product_id"));
                                values.put("order_id", SharedPrefManager.getPrefVal(getActivity(), "order_id"));

                                values.put("subject_name", SharedPrefManager.getPrefVal(getActivity(), "selected_subject"));
                                values.put("selected_package", SharedPrefManager.getPrefVal(getActivity(), "selected_package"));

                                values.put("date", CommonUtilities.getDateTime());

                                helper.insertContentVals("my_downloaded_tests", values);

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    // The loader is hidden after either branch; the catch below hides it too when
                    // parsing fails.
                    CommonUtilities.hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed shows the generic error string in place of the
                    // download controls.
                    no_download.setVisibility(View.VISIBLE);
                    no_download.setText(getString(R.string.error_something_went_wrong));
                    CommonUtilities.hideLoading();
                }
                break;

            case GET_PDF_LINK:
                try {
                    // Three outcomes: when checkSuccess2Case holds, the error is shown with the
                    // buy-packs button visible; when checkSuccess holds, the link is stored and
                    // the download controls shown; otherwise the error is shown without the
                    // buy-packs button.
                    if (CommonUtilities.checkSuccess2Case(response)) {
                        // Example: if checkErrorMessage returns an empty string the text reads
                        // "Something went wrong", otherwise it shows that message.
                        no_download.setText(CommonUtilities.checkErrorMessage(response).isEmpty() ?
                                "Something went wrong" : CommonUtilities.checkErrorMessage(response));
                        action_btns.setVisibility(View.GONE);
                        download.setVisibility(View.GONE);
                        no_download.setVisibility(View.VISIBLE);
                        btn_buy_packs.setVisibility(View.VISIBLE);
                        layer1.setVisibility(View.GONE);
                        instruction.setVisibility(View.GONE);
                        dataLoaded = true;
                        CommonUtilities.hideLoading();
                    }else {
                        if (CommonUtilities.checkSuccess(response)) {
                            JSONObject jsonObject = new JSONObject(response);
                            action_btns.setVisibility(View.VISIBLE);
                            // getString throws if test_pdf is missing, which sends control to the
                            // catch block with the controls hidden.
                            que_link = jsonObject.getString("test_pdf");
                            download.setVisibility(View.VISIBLE);
                            instruction.setVisibility(View.VISIBLE);
                            no_download.setVisibility(View.GONE);
                            btn_buy_packs.setVisibility(View.GONE);
                            download.setVisibility(View.VISIBLE);
                            layer1.setVisibility(View.VISIBLE);
                            dataLoaded = true;
                            CommonUtilities.hideLoading();
                        }else {
                            no_download.setText(CommonUtilities.checkErrorMessage(response).isEmpty() ?
                                    "Something went wrong" : CommonUtilities.checkErrorMessage(response));
                            action_btns.setVisibility(View.GONE);
                            download.setVisibility(View.GONE);
                            no_download.setVisibility(View.VISIBLE);
                            btn_buy_packs.setVisibility(View.GONE);
                            layer1.setVisibility(View.GONE);
                            instruction.setVisibility(View.GONE);
                            dataLoaded = true;
                            CommonUtilities.hideLoading();
                        }
                    }

                    download.getVisibility();
                    CommonUtilities.hideLoading();
                } catch (Exception e) {
                    // On a parse failure the raw error message is shown, the buy-packs button is
                    // made visible and dataLoaded is left unchanged.
                    no_download.setText(CommonUtilities.checkErrorMessage(response));
                    action_btns.setVisibility(View.GONE);
                    download.setVisibility(View.GONE);
                    no_download.setVisibility(View.VISIBLE);
                    btn_buy_packs.setVisibility(View.VISIBLE);
                    layer1.setVisibility(View.GONE);
                    instruction.setVisibility(View.GONE);
                    CommonUtilities.hideLoading();
                }
                break;

            // Reply to the request sent from changeEmailDialog; the server message is shown
            // whatever the success value.
            case GET_EMAIL_SEND_FILE:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    CommonUtilities.showDialog(getActivity(), "", jsonObject.getString("message"));
                    int success = jsonObject.getInt("success");
                    CommonUtilities.hideLoading();
                } catch (Exception e) {
                    CommonUtilities.hideLoading();
                }
                break;

            // Reply to the request sent from the confirmation dialog with the stored email; any
            // parse failure only hides the loader.
            case EMAIL_TEST:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    CommonUtilities.showDialog(getActivity(), "", jsonObject.getString("message"));
                    CommonUtilities.hideLoading();
                } catch (Exception e) {
                    CommonUtilities.hideLoading();
                }
                break;

        }
    }

    //Dialog to update email address through pop-up
    public void changeEmailDialog(){
        // Builds the email entry dialog from its own layout; the address typed here is sent with
        // the request rather than saved to preferences.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater1 = LayoutInflater.from(getActivity());
        final View dialogView = inflater1.inflate(R.layout.email_dialog, null);
        final EditText email = (EditText) dialogView.findViewById(R.id.email);
        Button submit = (Button) dialogView.findViewById(R.id.submit);
        Button cancel = (Button) dialogView.findViewById(R.id.cancel);
        final TextView error = (TextView) dialogView.findViewById(R.id.error);
        CustomTextviews close_icon = (CustomTextviews) dialogView.findViewById(R.id.close_icon);

        TextView test_name = (TextView) dialogView.findViewById(R.id.testname);
        test_name.setText("Email");

        TextView text_header = (TextView) dialogView.findViewById(R.id.txt);

        close_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT,Typeface.NORMAL);

        builder.setView(dialogView);
        builder.setCancelable(true);
        alert = builder.create();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alert.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CommonUtilities.hideKeyboard(getActivity());


                // An empty or all-space entry gets the first message; anything else must fully
                // match the email_reg resource pattern, since matches() tests the whole string.
                if (email.getText().toString().trim().length() == 0) {
                    error.setText("Enter an email address");
                    error.setVisibility(View.VISIBLE);


                } else if (email.getText().toString().trim().length() != 0) {
                    Pattern pattern = Pattern.compile(getString(R.string.email_reg));

                    if (!pattern.matcher(email.getText().toString().trim()).matches()) {
                        error.setText("Enter a valid email address");
                        error.setVisibility(View.VISIBLE);

                    } else {
                        try {
                            // Any failure while handling the keyboard is ignored so the request is
                            // still sent.
                            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            CommonUtilities.hideKeyboard(getActivity());
                        } catch (Exception e) {

                        }
                        FormBody.Builder mBuilder = new FormBody.Builder();
                        mBuilder.add("action", "question_pdf");
                        mBuilder.add("user_id", SharedPrefManager.getPrefVal(getActivity(),"k12_linked_id"));
                        mBuilder.add("test_id", test_id + "");
                        mBuilder.add("mail", "ques_pdf");
                        mBuilder.add("email", email.getText().toString().trim());

                        // The trimmed address is kept in updated_email as well as being sent in
                        // the form.
                        updated_email = email.getText().toString().trim();

                        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {

                            service = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_23.php", mBuilder, CommonUtilities.SERVICE_TYPE.GET_EMAIL_SEND_FILE, DownloadFragment.this);
                            CommonUtilities.showLoading(getActivity(), service, "Please wait...", false, false);
                            service.execute();
                            // The dialog is dismissed only once the request has started; offline
                            // it stays open with a toast so the user can retry.
                            alert.dismiss();
                        } else {
                            CommonUtilities.showToast(getActivity(), "Please check your internet connection.");
                        }

                    }
                }



            }
        });

        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtilities.hideKeyboard(getActivity());
                alert.dismiss();
            }
        });

        alert.show();
        // The dismiss listener is added after show, and hides the keyboard on every way the dialog
        // can close, including back or outside touches allowed by setCancelable(true).
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                CommonUtilities.hideKeyboard(getActivity());
            }
        });
    }

    /**
     * true shows the shared loader with no request attached; false hides it.
     */
    public void setProgressBar(boolean flag) {
        if (flag == true) {
            CommonUtilities.showLoading(getContext(), null, "Loading...", false, false);
        } else {
            CommonUtilities.hideLoading();
        }
    }
}
