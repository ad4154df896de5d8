/*
 * Downloads one URL into the per-account folder on external storage inside an AsyncTask, behind a
 * spinner that cannot be cancelled, and then opens the saved file with
 * TestHistorySAS.openPdfIntent. execute takes the URL and then the file name. downloadfiles copies
 * the stream into path + name and sets downloaded only if the copy finishes without an exception;
 * onPostExecute checks that flag before opening path + fileName. The static gotoFile shows a
 * Yes/No dialog whose Yes opens the path saved under the "filename" preference, using the context
 * of the latest instance.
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
import java.net.URLConnection;
import java.text.DecimalFormat;

public class DownloadFileService extends AsyncTask<String,Integer,String> {



    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    /**
     * total counts bytes copied; fileLength is the reported Content-Length, or -1 when it is
     * unknown.
     */
    double total, fileLength;
    String size_str, path, ttaken;
    /**
     * Static, so every run overwrites these for all instances.
     */
    public static String url;
    public static String fileName;

    /**
     * Replaced by each constructor; gotoFile relies on it being set.
     */
    static Context mContext;
    ProgressDialog pd;
    /**
     * Stays false after any failure or when storage is not writable, which keeps onPostExecute
     * from opening anything.
     */
    boolean downloaded = false;

    public DownloadFileService(Context context) {
        mContext = context;

        pd = new ProgressDialog(context);

        // Example: package p and linked_id 42 give <external storage>/Android/data/p/files/42/.
        path = ( Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" +
                context.getPackageName()+ "/files/"
                + SharedPrefManager.getPrefVal(context,"linked_id") + "/");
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
    protected String doInBackground(String... f_url) {
        // Index 0 is the URL and index 1 the file name.
        url = f_url[0];
        downloadfiles(f_url);
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        pd.dismiss();


        // Opens the path just built from path + fileName, only when this run's download completed.
        if (downloaded) {
            TestHistorySAS.openPdfIntent(mContext,path+fileName);
        }
    }

    protected void downloadfiles(String[] f_url) {

        InputStream input = null;
        OutputStream output = null;
        try {
            // Returns before any network use unless storage is mounted writable.
            if (!externalStorageCheck()) {
                return;
            }

            URL fileURL = new URL(f_url[0]);
            URLConnection conn = fileURL.openConnection();
            // Applies only to conn, whose Content-Length is read below; the data comes from the
            // separate connection that openStream opens.
            conn.setRequestProperty("Accept-Encoding", "identity");

            fileLength = conn.getContentLength();
            size_str = formatter(fileLength);

            input = new BufferedInputStream(fileURL.openStream());
            fileName = f_url[1];
            // Truncates an existing file with the same name.
            output = new FileOutputStream(path + fileName);

            byte data[] = new byte[4096];
            int count;
            total = 0;
            while ((count = input.read(data)) != -1) {
                total += count;
                // Example: 2048 of 8192 bytes publishes 25.
                publishProgress((int) (total * 100.0 / fileLength));
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            // Reached only after every write and both closes succeed.
            downloaded = true;
        } catch (Exception e) {
            // Failures are only printed; the dialog still closes.
            e.printStackTrace();
        } finally {
            CommonUtilities.closeQuietly(output);
            CommonUtilities.closeQuietly(input);
        }

    }

    /**
     * Uses MB above 1048576 bytes and KB otherwise: 1048576 gives "1024 KB", and 1572864 gives
     * "1.5 MB".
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
     * Builds a Yes/No dialog from alert_dialog with the close icon, title and separator hidden; a
     * constructor must have run so that mContext is set.
     */
    public static void gotoFile() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.alert_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("Success!!!");

        TextView cross = (TextView) view.findViewById(R.id.cross);
        CommonUtilities.setTypeface(mContext, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        cross.setVisibility(View.GONE);

        title.setVisibility(View.GONE);
        View v = view.findViewById(R.id.header_separator);
        v.setVisibility(View.GONE);

        TextView _text = (TextView) view.findViewById(R.id.text);
        _text.setText("Want to view the downloaded file");

        final Button posbtn = (Button) view.findViewById(R.id.positive);
        final Button negbtn = (Button) view.findViewById(R.id.negative);

        posbtn.setText("Yes");
        negbtn.setText("No");
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // Only the two buttons can close it.
        alertDialog.setCancelable(false);

        posbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();

                // Opens the path stored under the "filename" preference, not the path this task
                // wrote.
                TestHistorySAS.openPdfIntent(mContext,
                        SharedPrefManager.getPrefVal(mContext, "filename"));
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
