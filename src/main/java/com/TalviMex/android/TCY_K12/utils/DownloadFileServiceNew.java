/*
 * Downloads one URL into the per-account folder on external storage inside an AsyncTask, showing a
 * horizontal dialog with a percentage and "x of y" sizes. downloadfiles records the target path in
 * both startedFileName and the static currentFileName, copies the stream, and sets
 * downloadFinished if no exception occurs. onPostExecute notifies the DownloadComplete listener
 * and opens the file only when that flag is set and the byte count matches Content-Length (or the
 * length was unknown); otherwise it deletes the partial file. The static gotoFile reopens
 * currentFileName as a PDF with the context of the latest instance.
 */
package com.TalviMex.android.TCY_K12.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.TalviMex.android.TCY_K12.classes.StudyMaterial;
import com.TalviMex.android.TCY_K12.classes.TestHistorySAS;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class DownloadFileServiceNew extends AsyncTask<String,Integer,String> {

    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    double total, fileLength;
    String size_str, path, ttaken;
    public static String url;
    public static String fileName;

    /**
     * Static: the path of the last download any instance started, set before the copy begins.
     */
    static String currentFileName = "";



    /**
     * Optional; it is told only of a completed download, with true.
     */
    DownloadComplete downloadComplete;
    boolean downloadFinished;
    /**
     * Per-instance target path; null until the output file is opened, so a failure before that
     * point deletes nothing.
     */
    String startedFileName;

    static Context mContext;
    ProgressDialog pd;

    public  interface DownloadComplete{
        void changeIcon(boolean isDownload);
    }

    public DownloadFileServiceNew(Context context) {
        mContext = context;

        pd = new ProgressDialog(context);

        path = ( Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" +
                context.getPackageName()+ "/files/"
                + SharedPrefManager.getPrefVal(context,"linked_id") + "/");
        CommonUtilities.dirChecker(path);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The published values are percentages, so the max is 100.
        pd.setMax(100);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("Downloading....");
        pd.show();
    }

    @Override
    protected String doInBackground(String... f_url) {
        url = f_url[0];
        downloadfiles(f_url);
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        pd.dismiss();
        // Completion is judged by reaching the end of the stream with all expected bytes received.
        if (downloadFinished && (fileLength < 0 || total == fileLength)){
            if (downloadComplete!=null){
                downloadComplete.changeIcon(true);
            }
            // Opens the static path, which is this task's file unless another instance started a
            // download since.
            StudyMaterial.openFile(mContext,currentFileName);
        } else {
            // Incomplete download: remove the partial file
            try {
                // Any exception during the delete is ignored.
                File file = startedFileName == null ? null : new File(startedFileName);
                if (file != null && file.exists()) {
                    file.delete();
                }
            }catch (Exception e){}
        }



    }

    protected void downloadfiles(String[] f_url) {

        InputStream input = null;
        OutputStream output = null;
        try {
            if (!externalStorageCheck()) {
                return;
            }

            URL fileURL = new URL(f_url[0]);
            URLConnection conn = fileURL.openConnection();

            fileLength = conn.getContentLength();
            size_str = formatter(fileLength);

            input = new BufferedInputStream(fileURL.openStream());
            fileName = f_url[1];
            output = new FileOutputStream(path + fileName);
            // Recorded right after the output file is opened, so a failure during the copy can
            // still find and delete the file.
            startedFileName = path + fileName;
            currentFileName = path + fileName;

            byte data[] = new byte[4096];
            int count;
            total = 0;
            while ((count = input.read(data)) != -1) {
                total += count;
                // Example: 1048576 of 4194304 bytes publishes 25.
                publishProgress((int) (total * 100.0 / fileLength));
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            // Set only after all writes and closes succeed; onPostExecute still compares total
            // with fileLength.
            downloadFinished = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtilities.closeQuietly(output);
            CommonUtilities.closeQuietly(input);
        }

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        pd.setProgress(progress[0]);
        // Example: total 1572864 with size_str "3 MB" shows "Downloading...\n1.5 MB of 3 MB".
        String _str = formatter(total);
        pd.setMessage("Downloading..."+"\n" + _str + " of " + size_str);
    }

    /**
     * Uses MB above 1048576 bytes and KB otherwise, with up to two decimals: 3145728 gives "3 MB".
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
     * Only MEDIA_MOUNTED returns true; a read-only mount or any other state stops the download
     * before it starts.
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

    public static void gotoFile() {
        CommonUtilities._Log(CommonUtilities.logs.e,"Current Name of file",currentFileName);
        // Uses whatever path the most recent download set, even if that download failed.
        TestHistorySAS.openPdfIntent(mContext,currentFileName);
    }

    /**
     * Set this before the task finishes, since onPostExecute reads it only once.
     */
    public void setDownloadComplete(DownloadComplete downloadComplete) {
        this.downloadComplete = downloadComplete;
    }
}
