/*
 * Shows one test's result and gets its report files. onCreateView reads the test name, id and
 * question count from shared preferences and hides every result view. getReportsLink posts a
 * "test_score" request, and getWebResponse either shows the server's message or reveals the score,
 * the report and answer-sheet buttons and the certificate button. A report or answer-sheet click
 * opens a cached PDF, or downloads it with DownloadFileFromURL and then opens it. The certificate
 * button fetches an image link, shows the image in a dialog, saves it as a PNG and offers to share
 * it. onResume starts the rating screen when the server sent feedback_id "0" and a report file
 * exists.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.TCY_K12.Customviews.TouchImageView;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.TestHistorySAS;
import com.TalviMex.android.TCY_K12.classes.UserRating;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.DashboardServiceHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.FormBody;

import org.json.JSONObject;

public class ReportsFragment extends Fragment implements OnWebServiceResult, View.OnClickListener {

    TextView no_report;
    ImageView home;
    Button report;
    Button answersheet;
    View v;
    String testname;
    int test_id;
    private ProgressDialog pDialog;
    /**
     * Request id matched by onCreateDialog to build the horizontal download dialog.
     */
    public static final int progress_bar_type = 0;
    LinearLayout report_btn, ans_btn;
    TextView test_name;
    TextView score_txt;
    private Uri bmpUri;
    TextView score_no;
    RelativeLayout top_layer;
    LinearLayout score_layer;
    /**
     * score, check_sheet, report_link and ttaken_id are filled by a successful REPORT_TAB
     * response. path is reassigned by onClick and by the download task's constructor. fileName is
     * set by doInBackground.
     */
    String score, check_sheet, report_link, path, fileName, ttaken_id, certificate_url;
    /**
     * Set by onClick to the PDF expected for the pressed button. onResume checks it, and
     * onPostExecute deletes it after an incomplete download.
     */
    File file;
    int que_count;
    CallAddr service;
    TextView text_header;
    /**
     * Starts as "" rather than null, so the equals check in onResume is safe before any response
     * arrives.
     */
    String feedback_id = "";
    /**
     * Keeps onResume from starting the rating screen a second time for this fragment instance.
     */
    boolean opened;
    ProgressBar progressbar;
    LinearLayout share_certificate;
    Button report_guide_btn;
    String que_link;

    public ReportsFragment() {
        opened = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every result view is hidden here and only shown again by getWebResponse, so a new
        // fragment shows nothing until the REPORT_TAB reply arrives.
        v = inflater.inflate(R.layout.reports_tab, container, false);
        progressbar = (ProgressBar) v.findViewById(R.id.progressbar);
        testname = SharedPrefManager.getPrefVal(getActivity(), "tab_test_name");
        test_id = SharedPrefManager.getIntPrefVal(getActivity(), "tab_test_id");
        que_count = SharedPrefManager.getIntPrefVal(getActivity(), "tab_que_count");
        score_no = (TextView) v.findViewById(R.id.score_no);
        score_no.setGravity(Gravity.CENTER);
        top_layer = (RelativeLayout) v.findViewById(R.id.report_top_layer);
        share_certificate = (LinearLayout) v.findViewById(R.id.share_certificate);
        report_guide_btn = (Button) v.findViewById(R.id.report_guide_btn);
        report_guide_btn.setOnClickListener(this);
        top_layer.setVisibility(View.GONE);
        score_txt = (TextView) v.findViewById(R.id.score_txt);
        no_report = (TextView) v.findViewById(R.id.no_report);
        report = (Button) v.findViewById(R.id.report);
        answersheet = (Button) v.findViewById(R.id.answersheet);
        report.setOnClickListener(this);
        answersheet.setOnClickListener(this);
        report_btn = (LinearLayout) v.findViewById(R.id.report_btn);
        ans_btn = (LinearLayout) v.findViewById(R.id.ans_btn);
        no_report.setVisibility(View.GONE);
        report.setVisibility(View.GONE);
        answersheet.setVisibility(View.GONE);
        report_btn.setVisibility(View.GONE);
        ans_btn.setVisibility(View.GONE);
        score_txt.setVisibility(View.GONE);
        score_no.setVisibility(View.GONE);
        share_certificate.setVisibility(View.GONE);
        share_certificate.setOnClickListener(this);
        CommonUtilities.changeStatusbar(getActivity());
        // Per-user base folder built from "user_id"; onClick rebuilds it because the download task
        // overwrites this field.
        path = CommonUtilities.getPath(getActivity(), SharedPrefManager.getPrefVal(getActivity(), "user_id"), "");
        CommonUtilities.setTypeface(getActivity(), score_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), no_report, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), score_no, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), report, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), answersheet, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // feedback_id is "0" only after a REPORT_TAB reply carried that value. file is non-null
        // only after a report or answer-sheet click, so the rating screen needs both a server flag
        // and a PDF on disk.
        if (feedback_id.equals("0")) {
            if (file != null && file.exists() && !opened) {
                DashboardServiceHandler dashObj = new DashboardServiceHandler();
                dashObj.setTest_name(testname);
                dashObj.setTest_id(test_id + "");
                dashObj.setAction("user_rating");
                dashObj.setTitle("we need your feedback");
                dashObj.setButtonText("feedback");
                Intent in = new Intent(getActivity(), UserRating.class);
                in.putExtra("data", dashObj);
                startActivity(in);
                // Set right after launch, so returning from the rating screen does not open it
                // again.
                opened = true;
            }
        }
    }

    /**
     * Reads the test id again from the given context instead of relying on onCreateView, then
     * sends the linked account id as "user_id" together with the paper lot id. The reply comes
     * back through getWebResponse with REPORT_TAB.
     */
    public void getReportsLink(final Context context) {
        try {

            test_id = SharedPrefManager.getIntPrefVal(context, "tab_test_id");
            Log.e("Test idd", "id = " + test_id);

            FormBody.Builder builder = new FormBody.Builder();
            builder.add("action", "test_score");
            builder.add("user_id", SharedPrefManager.getPrefVal(context, "k12_linked_id"));
            builder.add("test_id", test_id + "");

            int paperLotIDD = SharedPrefManager.getIntPrefVal(context, "tab_lot_id");
            builder.add("paper_lot_id", paperLotIDD + "");

            // When offline, only a toast is shown and no request or loading indicator starts.
            if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                CallAddr addr = new CallAddr(context, CommonUtilities.getDomainOneUrl(context) + "/app/sas_wts_Services/k12_app_services_23.php", builder, CommonUtilities.SERVICE_TYPE.REPORT_TAB, this);
                // The loading indicator is tied to this request; every REPORT_TAB branch in
                // getWebResponse calls hideLoading to close it.
                CommonUtilities.showLoading(context, addr, "Loading...", false, false);
                addr.execute();
            } else {
                CommonUtilities.showToast(context, "Please check your internet connection.");
            }
        } catch (Exception ex) {
            Log.e("exception", "ex = " + ex.toString());
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType) {
        switch (serviceType) {
            case REPORT_TAB:
                try {
                    JSONObject reports = new JSONObject(response);

                    // A success value of 0 means there is no report. The server's "message" is
                    // shown as HTML and every result control stays hidden.
                    int success = reports.getInt("success");
                    if (success == 0) {
                        no_report.setText(Html.fromHtml(reports.getString("message")));
                        no_report.setVisibility(View.VISIBLE);
                        report.setVisibility(View.GONE);
                        answersheet.setVisibility(View.GONE);
                        score_txt.setVisibility(View.GONE);
                        report_btn.setVisibility(View.GONE);
                        ans_btn.setVisibility(View.GONE);
                        score_no.setVisibility(View.GONE);
                        share_certificate.setVisibility(View.GONE);
                        CommonUtilities.hideLoading();
                    } else {
                        share_certificate.setVisibility(View.VISIBLE);
                        score_no.setVisibility(View.VISIBLE);
                        no_report.setVisibility(View.GONE);
                        report.setVisibility(View.VISIBLE);
                        answersheet.setVisibility(View.VISIBLE);
                        score_txt.setVisibility(View.VISIBLE);
                        report_btn.setVisibility(View.VISIBLE);
                        ans_btn.setVisibility(View.VISIBLE);

                        score = reports.getString("total_marks");
                        check_sheet = reports.getString("check_sheet");
                        report_link = reports.getString("pdf_link");
                        // feedback_id is replaced only when the key is present; otherwise it keeps
                        // its earlier value, "" on first use.
                        if (reports.has("feedback_id")) {
                            feedback_id = reports.getString("feedback_id").toString();
                        }
                        score_no.setText(score);

                        ttaken_id = reports.getString("ttaken_id");
                        // The certificate button is visible only when percentage_data is positive.
                        // For example, a value of 0 hides it while the score and report buttons
                        // stay visible.
                        int percent = reports.getInt("percentage_data");
                        if (percent <= 0) share_certificate.setVisibility(View.GONE);
                        CommonUtilities.hideLoading();
                    }
                } catch (Exception ex) {
                    no_report.setText("Something went wrong");
                    no_report.setVisibility(View.VISIBLE);
                    report.setVisibility(View.GONE);
                    answersheet.setVisibility(View.GONE);
                    score_txt.setVisibility(View.GONE);
                    report_btn.setVisibility(View.GONE);
                    ans_btn.setVisibility(View.GONE);
                    score_no.setVisibility(View.GONE);
                    share_certificate.setVisibility(View.GONE);
                    CommonUtilities.hideLoading();
                }
                break;
            case GET_CERTIFICATE_LINK:
                // The link is parsed only when checkSuccess accepts the reply; otherwise a
                // certificate click has no visible effect.
                if (CommonUtilities.checkSuccess(response)) {
                    try {
                        JSONObject jsonData = new JSONObject(response);
                        certificate_url = jsonData.getString("link");
                        // Only spaces are escaped, so "my cert.png" becomes "my%20cert.png" and
                        // parses. Any other illegal character makes the URI constructor throw, and
                        // the catch below just prints it.
                        String encodedurl = certificate_url.replace(" ", "%20");
                        java.net.URI uri = new java.net.URI(encodedurl);
                        CommonUtilities._Log(CommonUtilities.logs.e, "url", certificate_url + "  URI = " + uri);
                        // An empty link opens no dialog.
                        if (!certificate_url.isEmpty()) {
                            showImageWithShare(uri);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    public void setProgressBar(boolean visibility) {

    }

    @Override
    public void onClick(View v) {
        // The parameter v shadows the inflated-layout field of the same name.
        switch (v.getId()) {
            case R.id.report:
                // Recomputed because a previous download task's constructor replaced path with the
                // Reports folder.
                path = CommonUtilities.getPath(getActivity(), SharedPrefManager.getPrefVal(getActivity(), "user_id"), "");
                // For ttaken_id 55 this is
                // <path>/<k12_linked_id>/TestUpload/Reports/Report_55.pdf. An existing file is
                // opened directly with no network call.
                file = new File(path + "/" + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id") + "/TestUpload/Reports/" + "Report_" + ttaken_id + ".pdf");
                if (file.exists()) {
                    String pdf_link = path + "/" + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id") + "/TestUpload/Reports/" + "Report_" + ttaken_id + ".pdf";
                    TestHistorySAS.openPdfIntent(getActivity(), pdf_link);
                } else {
                    // The task receives the remote link and the file name. The constructor creates
                    // its own dialog, and onPostExecute opens the PDF once progress reaches 100.
                    ReportsFragment.this.new DownloadFileFromURL(getActivity()).execute(report_link, "Report_" + ttaken_id + ".pdf");
                }
                break;
            case R.id.answersheet:
                path = CommonUtilities.getPath(getActivity(), SharedPrefManager.getPrefVal(getActivity(), "user_id"), "");
                file = new File(path + "/" + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id") + "/TestUpload/Reports/" + "Answersheet_" + ttaken_id + ".pdf");
                if (file.exists()) {
                    String ans_link = path + "/" + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id") + "/TestUpload/Reports/" + "Answersheet_" + ttaken_id + ".pdf";
                    TestHistorySAS.openPdfIntent(getActivity(), ans_link);
                } else {
                    // Same flow as the report, using the check_sheet link and an "Answersheet_"
                    // prefix.
                    ReportsFragment.this.new DownloadFileFromURL(getActivity()).execute(check_sheet, "Answersheet_" + ttaken_id + ".pdf");
                }
                break;
            // The button is visible only after a successful REPORT_TAB reply, so ttaken_id has
            // been set by then. No loading indicator is shown for this request.
            case R.id.share_certificate:
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("action", "k12_certificate");
                builder.add("ttaken_id", ttaken_id);
                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                    new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_20.php", builder, CommonUtilities.SERVICE_TYPE.GET_CERTIFICATE_LINK, this).execute();
                } else {
                    Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Non-static inner task. Its parameters are [0] the URL to fetch and [1] the file name to save
     * as. It writes the fragment's path, fileName and pDialog fields, so two downloads at once
     * would share them.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        Context mContext;
        ProgressDialog pd;

        public DownloadFileFromURL(Context context) {
            mContext = context;
            pd = new ProgressDialog(context);
            // Replaces the fragment's path with the per-account Reports folder, and passes it to
            // dirChecker before doInBackground writes to path + fileName.
            path = CommonUtilities.getPath(mContext, SharedPrefManager.getPrefVal(mContext, "user_id") + "/" + SharedPrefManager.getPrefVal(mContext, "k12_linked_id") + "/TestUpload/Reports/", "");
            CommonUtilities.dirChecker(path);
            // Horizontal 0–100 dialog. Its final progress value is what onPostExecute uses to
            // decide between opening and deleting.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Downloading file. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                // The first connection is used only to read the content length; url.openStream
                // opens a second connection for the actual bytes.
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // Returns -1 when the server sends no length, which skips the per-chunk progress
                // below.
                int lenghtOfFile = connection.getContentLength();
                input = new BufferedInputStream(url.openStream());
                fileName = f_url[1];
                output = new FileOutputStream(path + fileName);
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // total is a long, so total * 100 cannot overflow int range first. For
                    // example, 512000 of 1024000 bytes publishes "50".
                    if (lenghtOfFile > 0) {
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    }
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // With an unknown length, progress jumps straight to 100 at the end, so
                // onPostExecute still treats the download as complete.
                if (lenghtOfFile <= 0) {
                    publishProgress("100");
                }
            } catch (Exception e) {
            } finally {
                // Covers the exception path, where the explicit closes above were skipped.
                CommonUtilities.closeQuietly(output);
                CommonUtilities.closeQuietly(input);
            }
            // Always null; onPostExecute decides by the dialog's progress, not this result.
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            // Progress arrives as text from publishProgress and is parsed back to an int for the
            // dialog.
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String message) {
            pDialog.dismiss();
            // Any value short of exactly 100 counts as failed and deletes the file that onClick
            // pointed at.
            if (pDialog.getProgress() != 100) {
                file.delete();
            } else {
                // Uses the outer `path` that this task's constructor replaced, with the name
                // stored in doInBackground. The task's own context still opens it once the
                // fragment has been left.
                String pdfLink = path + fileName;
                TestHistorySAS.openPdfIntent(mContext, pdfLink);
            }
        }
    }

    /**
     * Builds the same download dialog as the task's constructor for progress_bar_type and returns
     * null for any other id.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type:
                pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage("Downloading file. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    /**
     * The dialog is shown first with its spinner while Glide loads the image. When the image is
     * ready, it is converted to a bitmap, saved, stored in bmpUri and displayed, and the spinner
     * is hidden. Until then bmpUri holds null or an earlier saved image, and a null makes Share do
     * nothing.
     */
    private void showImageWithShare(final URI uri) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onShareItem();
            }
        }).setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_show_share_image, null);
        dialog.setView(dialogLayout);
        // Requested before show, since window features have to be set before the dialog's content
        // is installed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final ProgressBar progressbar = (ProgressBar) dialogLayout.findViewById(R.id.progressbar);
        dialog.getWindow().setBackgroundDrawable(null);
        final TouchImageView touch_image_view = (TouchImageView) dialogLayout.findViewById(R.id.touch_image_view);
        dialog.show();
        // The URI is turned back into a string because Glide is loaded by string here; the
        // callback runs on the main thread, so the views can be touched directly.
        Glide.with(getContext()).load(uri.toString()).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                final Bitmap yourBitmap = drawableToBitmap(resource);
                bmpUri = SaveBitmap(yourBitmap);
                touch_image_view.setImageBitmap(yourBitmap);
                progressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shares the saved PNG through shareExludingApp, passing this app's own package name, with a
     * promotional text that ends in the "share_link" preference value.
     */
    public void onShareItem() {
        if (bmpUri != null) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Event", "onShareItemCalled");
            CommonUtilities.shareExludingApp(getActivity(), getActivity().getPackageName(), bmpUri, "Hi, Checkout this unique TCY-K12 App for CBSE IX-XII. Click here: " + SharedPrefManager.getPrefVal(getActivity(), "share_link"));
        }
    }

    /**
     * A BitmapDrawable hands back its own bitmap without drawing; any other drawable is rendered
     * onto a new bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Drawables without an intrinsic size, such as a plain color, report -1. Width and height
        // are clamped to 1, giving a 1x1 bitmap instead of a createBitmap failure.
        int width = drawable.getIntrinsicWidth();
        width = width > 0 ? width : 1;
        int height = drawable.getIntrinsicHeight();
        height = height > 0 ? height : 1;

        // Create an empty bitmap (on ARGB_8888) you want to draw on. This is where the drawable
        // will be drawn.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Create a canvas to use the Bitmap as if it was a drawing target.
        Canvas canvas = new Canvas(bitmap);

        // Set the correct bounds to this drawable.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

        // Finally, draw the drawable on its Bitmap using the Canvas.
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Writes the bitmap as a PNG in the public Downloads folder, named with the current
     * millisecond time so each save is a new file. It returns a file Uri, or null if writing
     * fails. The local bmpUri shadows the field; the caller assigns the result.
     */
    public Uri SaveBitmap(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            // Creates the Downloads folder if it is missing, so the FileOutputStream can open.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 90 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }
}
