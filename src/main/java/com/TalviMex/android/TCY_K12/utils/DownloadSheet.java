/*
 * Downloads one file from a URL on a background thread into a folder under the app's external
 * files directory, named by the "linked_id" preference, then opens the PDF named by the
 * "answer_sheet" preference. The caller first constructs an instance, which fixes the target
 * folder and records the context, and then calls execute with the URL and the file name.
 * onPreExecute shows a progress dialog that cannot be dismissed, doInBackground copies the stream,
 * and onPostExecute closes the dialog. The context, URL and file name are kept in static fields,
 * so gotoFile works with whatever the most recently constructed instance stored.
 */
package com.TalviMex.android.TCY_K12.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.TestHistorySAS;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DecimalFormat;

public class DownloadSheet extends AsyncTask<String, Integer, String> {
    /**
     * Static so that gotoFile can reach it. Each new instance overwrites it, so gotoFile needs an
     * instance to have been constructed first.
     */
    static Context mContext;
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    double total, fileLength;
    String size_str;
    String ttaken;
    ProgressDialog pd;
    String path;
    /**
     * Set only by the catch in downloadfiles, and read by onPostExecute after the background work
     * ends.
     */
    boolean failed;
    public static String url;
    public static String fileName;

    public DownloadSheet(Context context) {
        mContext = context;
        pd = new ProgressDialog(mContext);
        // The trailing slash matters because downloadfiles appends the file name directly. With
        // linked_id 42 the file lands in .../Android/data/<package>/files/42/<fileName>.
        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + mContext.getPackageName() + "/files/" + SharedPrefManager.getPrefVal(mContext,
                "linked_id")+"/";
        CommonUtilities.dirChecker(path);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd.setCancelable(false);
        pd.setMessage("Downloading....");
        pd.show();
    }

    @Override
    protected String doInBackground(String... downLoadPath) {

        // The first argument is the source URL and the second is the local file name. Both are
        // required, and the task always returns null.
        url = downLoadPath[0];
        downloadfiles(downLoadPath);


        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        pd.dismiss();
        // Unless the download threw an error, opens the file named by the
        // "answer_sheet" preference.
        if (!failed)
            TestHistorySAS.openPdfIntent(mContext,SharedPrefManager.getPrefVal(mContext,"answer_sheet"));


    }

    protected void downloadfiles(String[] fileurl) {
        InputStream input = null;
        OutputStream output = null;
        try {
            // Without writable mounted storage the method returns before any network access and
            // without setting failed.
            if (!externalStorageCheck()) return;
            URL urlConnect = new URL(fileurl[0]);
            // A separate connection is opened just to read the Content-Length header, which
            // becomes the denominator for the percentage and the size text.
            fileLength = urlConnect.openConnection().getContentLength();
            size_str = formatter(fileLength);
            input = new BufferedInputStream(urlConnect.openStream());
            fileName = fileurl[1];
            output = new FileOutputStream(path + fileName);
            byte data[] = new byte[4096];
            int count;
            total = 0;

            while ((count = input.read(data)) != -1) {
                total += count;
                // This is the percentage of bytes received so far: 2048 of 4096 bytes gives
                // (2048*100)/4096 = 50.
                publishProgress((int) ((total * 100) / fileLength));
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

        } catch (Exception e) {
            // Any network or storage failure is logged, and the answer sheet is not opened.
            failed = true;
            e.printStackTrace();
        } finally {
            // Closing again here covers the exception path, where the explicit closes above were
            // skipped.
            CommonUtilities.closeQuietly(output);
            CommonUtilities.closeQuietly(input);
        }
    }

    /**
     * Sizes above 1 MiB are shown in MB and others in KB, with up to two decimals and no trailing
     * zeros. For example, 3,145,728 bytes gives "3 MB", 1536 gives "1.5 KB", and exactly 1,048,576
     * gives "1024 KB".
     */
    protected String formatter(double val) {
        DecimalFormat formatter = new DecimalFormat("###.##");

        return val > 1024 * 1024 ? formatter.format(val / (1024 * 1024))+" MB" : formatter.format(val / 1024)+" KB";
    }

    /**
     * Only MEDIA_MOUNTED counts as usable. A read-only mount still returns false but leaves
     * mExternalStorageAvailable true.
     */
    protected boolean externalStorageCheck() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;

            return true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;

        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write

            mExternalStorageWriteable = mExternalStorageAvailable = false;

        }
        return false;
    }

    /**
     * Asks whether to open the answer sheet. "Yes" cancels the dialog and opens the PDF named by
     * the "answer_sheet" preference, and "No" just dismisses it.
     */
    public static void gotoFile() {


        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        final View view = LayoutInflater.from(mContext).inflate(R.layout.alert_dialog, null);
        final TextView txt_title = (TextView) view.findViewById(R.id.title);

        txt_title.setText("Success!!!");

        final TextView txt_cross = (TextView) view.findViewById(R.id.cross);
        CommonUtilities.setTypeface(mContext, txt_cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);

        View separator = view.findViewById(R.id.header_separator);
        // Title, close icon and separator are hidden, so only the question and the two buttons
        // show.
        txt_title.setVisibility(View.GONE);
        txt_cross.setVisibility(View.GONE);
        separator.setVisibility(View.GONE);

        TextView txt_alert = (TextView) view.findViewById(R.id.text);
        txt_alert.setText("Want to view the Answerbook");

        // The layout's positive view is labelled "Yes" and held in the variable negative, and the
        // layout's negative view is labelled "No" and held in positive.
        final Button negative = (Button) view.findViewById(R.id.positive);
        Button positive = (Button) view.findViewById(R.id.negative);

        negative.setText("Yes");
        positive.setText("No");
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        // Neither outside taps nor the back key close the dialog, so the user must choose a
        // button.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                TestHistorySAS.openPdfIntent(mContext,SharedPrefManager.getPrefVal(mContext,"answer_sheet"));

            }
        });

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        txt_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                
            }
        });
        alertDialog.show();
    }


}
