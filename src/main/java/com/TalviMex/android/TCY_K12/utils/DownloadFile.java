/*
 * Downloads one URL into a per-account folder on external storage inside an AsyncTask, with a
 * spinner dialog the user cannot dismiss. The constructor builds the folder path from the package
 * name and the "linked_id" preference. execute takes the URL and then the file name. downloadfiles
 * copies the stream into path + name and sets mDownloaded only if the copy finishes without an
 * exception. onPostExecute then closes the dialog and, on success, opens the file. The static
 * gotoFile offers the same open step behind a Yes/No dialog, using the context of the most
 * recently constructed instance.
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
import com.TalviMex.android.TCY_K12.classes.StudyMaterial;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class DownloadFile extends AsyncTask<String,Integer,String> {

    /**
     * Hold the state found by the last externalStorageCheck; the download itself depends only on
     * that method's return value.
     */
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    boolean mDownloaded = false;
    /**
     * total counts bytes copied so far; fileLength is the Content-Length the connection reported,
     * which URLConnection gives as -1 when it is unknown.
     */
    double total, fileLength;
    String size_str, path, ttaken;
    /**
     * Static, so each run overwrites these for every instance and the most recent run's values
     * win.
     */
    public static String url;
    public static String fileName;

    /**
     * Static and replaced by each constructor, so gotoFile always uses the context of the latest
     * instance.
     */
    static Context mContext;
    ProgressDialog pd;

    public DownloadFile(Context context) {
        mContext = context;

        pd = new ProgressDialog(context);

        // Example: package p and linked_id 42 give <external storage>/Android/data/p/files/42/,
        // with a trailing slash so the file name can be appended directly.
        path = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" +
                context.getPackageName() + "/files/"
                + SharedPrefManager.getPrefVal(context, "linked_id") + "/");
        CommonUtilities.dirChecker(path);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Not cancellable, so the dialog stays up until onPostExecute dismisses it.
        pd.setCancelable(false);
        pd.setMessage("Downloading....");
        pd.show();
    }

    @Override
    protected String doInBackground(String... f_url) {
        // Expects the URL at index 0 and the file name at index 1; the name is read inside
        // downloadfiles, where a failure is caught.
        url = f_url[0];
        downloadfiles(f_url);
        // The result is always null; onPostExecute decides success from mDownloaded instead.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        pd.dismiss();

        // Opens the path saved under "file", not path + fileName, and only after downloadfiles
        // completed the copy.
        if (mDownloaded) {
            StudyMaterial.openFile(mContext,SharedPrefManager.getPrefVal(mContext, "file"));
        }

    }

    protected void downloadfiles(String[] f_url) {

        InputStream input = null;
        OutputStream output = null;
        try {
            // Returns before any network use when storage is not mounted writable, which leaves
            // mDownloaded false, so nothing is opened.
            if (!externalStorageCheck()) {
                return;
            }

            URL fileURL = new URL(f_url[0]);
            // This connection is used only to read the length; openStream below opens a separate
            // connection for the data.
            URLConnection conn = fileURL.openConnection();

            fileLength = conn.getContentLength();
            // Example: 1572864 bytes gives "1.5 MB".
            size_str = formatter(fileLength);

            input = new BufferedInputStream(fileURL.openStream());
            fileName = f_url[1];
            // Truncates any existing file with the same name.
            output = new FileOutputStream(path + fileName);

            byte data[] = new byte[4096];
            int count;
            total = 0;
            while ((count = input.read(data)) != -1) {
                total += count;
                // Example: 1024 of 4096 bytes publishes 25.
                publishProgress((int) (total * 100.0 / fileLength));
                output.write(data, 0, count);
            }
            output.flush();
            // The finally block closes both streams again, which also covers the failure path.
            output.close();
            input.close();
            mDownloaded = true;
        } catch (Exception e) {
            // Any failure (bad URL, network or file error) is only printed; the dialog still
            // closes and no file is opened.
            e.printStackTrace();
        } finally {
            CommonUtilities.closeQuietly(output);
            CommonUtilities.closeQuietly(input);
        }

    }

    /**
     * Uses MB above 1048576 bytes and KB otherwise, with up to two decimals: 1048576 gives "1024
     * KB", and 1572864 gives "1.5 MB".
     */
    protected String formatter(double size){
        DecimalFormat myformatter = new DecimalFormat("###.##");
        String file_size;
        if (size > 1048576) {
            Double temp = size / 1048576;
            file_size = myformatter.format(temp) + " MB";
        }
        else{
            Double temp = size / 1024;
            file_size = myformatter.format(temp) + " KB";
        }
        return file_size;
    }

    /**
     * Returns true only for MEDIA_MOUNTED; a read-only mount or any other state returns false.
     */
    protected boolean externalStorageCheck() {
        boolean returnValue = true;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
            returnValue = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * Builds a Yes/No dialog from the alert_dialog layout with the title, close icon and separator
     * hidden; a constructor must run first so that mContext is set.
     */
    public static void gotoFile() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.alert_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("Success!!!");

        TextView cross = (TextView) view.findViewById(R.id.cross);
        CommonUtilities.setTypeface(mContext, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.ICON_FONT, 0);


        title.setVisibility(View.GONE);
        cross.setVisibility(View.GONE);
        View v = view.findViewById(R.id.header_separator);
        v.setVisibility(View.GONE);


        TextView _text = (TextView) view.findViewById(R.id.text);
        _text.setText("Want to view the file");

        final Button posbtn = (Button) view.findViewById(R.id.positive);
        final Button negbtn = (Button) view.findViewById(R.id.negative);

        posbtn.setText("Yes");
        negbtn.setText("No");
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // Neither an outside touch nor the back key closes it, so only the two buttons do.
        alertDialog.setCancelable(false);

        posbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();

                // Opens the path stored under the "file" preference, not the one this class wrote.
                StudyMaterial.openFile(mContext,SharedPrefManager.getPrefVal(mContext, "file"));

            }
        });

        negbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }
}
