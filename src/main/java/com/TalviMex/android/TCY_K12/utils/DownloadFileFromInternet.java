/*
 * Each download call runs on a new background thread and streams the body through Okio into
 * destFile. When the server answers 206 to a resumed range request, the data is appended to the
 * file. The resume point and the If-Range validator are kept in this instance (downloaded,
 * strLastModified), so only a later download or retryDownload on the same object can resume. Set
 * the listeners before calling download, since the thread reads them as it runs; they are called
 * on that thread, not on the UI thread. context must be an Activity, because the low-space path
 * casts it to post a dialog.
 */
package com.TalviMex.android.TCY_K12.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;

import com.TalviMex.android.TCY_K12.network.NetworkStatus;

import java.io.File;
import java.io.InterruptedIOException;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Downloads a URL to a file on its own thread with OkHttp. It resumes with a Range request once a
 * partial file and a saved Last-Modified exist, and reports progress and errors through the
 * listeners. A failure while the network is down restarts it once the connection is back.
 */
public class DownloadFileFromInternet {

    Context context;
    /**
     * The full size from Content-Length of a fresh (non-resumed) response; it is kept across
     * resumes so that progress is measured against the whole file.
     */
    long fileLength;
    String url;
    ErrorOccurredListener errorOccurredListener;
    ProgressListener pubListener;
    private Call call;
    File destFile;
    private Request.Builder builder;
    private BufferedSink sink;
    private Buffer sinkBuffer;
    BufferedSource source;
    Object tag;
    /**
     * The Last-Modified value of the last fresh response; a resume is tried only when it is
     * non-null and non-empty, so a server that omits the header never gets a Range request.
     */
    private String strLastModified = "";
    /**
     * The number of bytes already on disk when the request is built; 0 means the whole file is
     * requested.
     */
    long downloaded = 0L;
    /**
     * Volatile because stopDownload sets it on the caller's thread while the download thread reads
     * it.
     */
    private volatile boolean stop = false;
    /**
     * Marks the low-space path so the catch block neither reports code 0 nor retries; nothing here
     * clears it.
     */
    private boolean memoryExcep = false;


    public DownloadFileFromInternet(Context cont) {
        context = cont;
        CommonUtilities._Log(CommonUtilities.logs.e, "Const", "Yo This one");
    }

    /**
     * Returns at once after starting a new thread. url, destFile, call and the stream fields are
     * instance state the thread overwrites, so one object serves one download at a time.
     */
    public void download(final String url, final File destFile) {


        CommonUtilities._Log(CommonUtilities.logs.e, "Const", "Starting of download function");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Busy-wait until a connection is available
                    while (true) {
                        if (NetworkStatus.getInstance(context).isConnectedToInternet())
                            break;
                    }

                    // Stored so retryDownload can restart with the same arguments.
                    DownloadFileFromInternet.this.url = url;


                    DownloadFileFromInternet.this.destFile = destFile;

                    builder = new Request.Builder();
                    builder.url(url);
                    // Example: 3145728 bytes on disk and a saved Last-Modified set downloaded to
                    // 3145728, which gives the header "Range: bytes=3145728-".
                    if (destFile.exists() && strLastModified != null && !strLastModified.isEmpty())
                        downloaded = destFile.length();
                    if (downloaded > 0) {
                        builder.addHeader("Range", "bytes=" + downloaded + "-");
                        // Under standard HTTP semantics, If-Range makes the server send 206 only
                        // if the file is unchanged, and a full 200 otherwise.
                        builder.addHeader("If-Range", strLastModified);
                    }
                    Request request = builder.build();
                    // A new client is built for each attempt; call is kept so the copy loop can
                    // cancel it.
                    call = new OkHttpClient().newCall(request);

                    // Blocks this thread; an IOException goes to the catch block.
                    Response response = call.execute();
                    // An error page is not the file: it is reported as code 0, not saved and not
                    // retried.
                    if (!response.isSuccessful()) {
                        response.close();
                        if (errorOccurredListener != null)
                            errorOccurredListener.downloadStopped(0);
                        return;
                    }
                    // A 200 reply to the Range request carries the whole file, so it starts over.
                    if (response.code() != 206)
                        downloaded = 0;
                    ResponseBody responseBody = response.body();

                    CommonUtilities._Log(CommonUtilities.logs.e, "spaces", "avail= " + getSpace() + " file size= " + responseBody.contentLength());
                    // Require twice the file size (in MB) to be free
                    if (getSpace() <= (responseBody.contentLength() * 2) / (1024 * 1024)) {
                        memoryExcep = true;
                        CommonUtilities._Log(CommonUtilities.logs.e, "i am ", "here ditto");
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtilities.showDialog(context, "", "Not enough memory to store files.", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CommonUtilities.dialog.dismiss();
                                        ((Activity) context).finish();
                                    }
                                }, 1, 0);
                            }
                        });

                        if (errorOccurredListener != null)
                            errorOccurredListener.downloadStopped(1);
                        response.close();
                        // Thrown only to reach the catch block, which closes the streams and,
                        // because memoryExcep is set, neither reports nor retries.
                        throw new InterruptedIOException();
                    }
                    Headers headers = response.headers();
                    // The headers are only printed to stdout.
                    for (int i = 0, count = headers.size(); i < count; i++) {
                        System.out.println(headers.name(i) + ": " + headers.value(i));
                    }
                    // Only a fresh response resets the validator and the total length. A 206 keeps
                    // the values from the first response, so the percentage covers the whole file.
                    if (downloaded <= 0) {
                        strLastModified = response.headers().get("Last-Modified");
                        fileLength = responseBody.contentLength();
                    }
                    source = responseBody.source();
                    // Appends only when resuming with a 206; otherwise Okio.sink truncates the
                    // file and writes from the start.
                    sink = Okio.buffer((downloaded > 0 && response.code() == 206)
                            ? Okio.appendingSink(DownloadFileFromInternet.this.destFile)
                            : Okio.sink(DownloadFileFromInternet.this.destFile));
                    sinkBuffer = sink.buffer();
                    // Example: 3145728 bytes on disk of 10485760, after one 8192-byte chunk, give
                    // (3153920*100)/10485760 = 30.
                    long totalBytesRead = (downloaded > 0 ? downloaded : 0);
                    long bytesRead;
                    // read moves up to 8192 bytes into the sink's buffer, and emit then writes
                    // them to the file.
                    while (((bytesRead = source.read(sinkBuffer, 8192)) != -1)) {
                        // On stop, the bytes already in the buffer are still written by the flush
                        // below, so the partial file stays on disk; no listener is told.
                        if (stop) {
                            call.cancel();
                            break;
                        }
                        sink.emit();
                        totalBytesRead += bytesRead;
                        // Reports 0 when the length is unknown or zero, which avoids a division by
                        // zero.
                        int progress = fileLength > 0 ? (int) ((totalBytesRead * 100) / fileLength) : 0;
                        if (pubListener != null)
                            pubListener.publishProgress(progress);
                    }
                    // Reached on both a normal end and a stop. There is no completion callback, so
                    // a caller sees the end only as progress 100, and only when the length is
                    // known.
                    sink.flush();
                    sink.close();
                    source.close();


                } catch (Exception e) {
                    // Code 0 means any failure except the low-space path. A failure while the
                    // network is down is retried: a new thread for the same url and file waits for
                    // the connection and resumes. Any other failure is only reported.
                    CommonUtilities.closeQuietly(source);
                    CommonUtilities.closeQuietly(sink);
                    if (!memoryExcep && errorOccurredListener != null)
                        errorOccurredListener.downloadStopped(0);
                    if (!memoryExcep && !NetworkStatus.getInstance(context).isConnectedToInternet())
                        retryDownload();
                }
            }
        });
        thread.start();
    }

    /**
     * Free space on external storage in whole MB, rounded down. On API 18 and later the long
     * getters are used; on older levels the int results are widened before multiplying so the
     * product does not overflow. Example: 4096-byte blocks × 262144 free give 1024.
     */
    private long getSpace() {
        long availableSpace;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableSpace = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } else
            availableSpace = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();

        availableSpace = availableSpace / (1024 * 1024);
        System.out.println("Megs :" + availableSpace);
        return availableSpace;

    }

    public void setErrorListener(ErrorOccurredListener listener) {
        this.errorOccurredListener = listener;
    }

    public void setPubListener(ProgressListener pubListener) {
        this.pubListener = pubListener;
    }

    /**
     * Starts a new thread for the last url and file; it resumes if the partial file and a saved
     * Last-Modified are both present.
     */
    public void retryDownload() {
        download(url, destFile);
    }

    /**
     * Takes effect at the next chunk. download does not clear the flag, so any later download on
     * this object also ends after its first chunk.
     */
    public void stopDownload() {
        stop = true;
    }

    public interface ProgressListener {
        void publishProgress(int progress);
    }

    /**
     * Code 0 means a non-success reply or any failure; code 1 means low space.
     */
    public interface ErrorOccurredListener {
        void downloadStopped(int errorCode);

    }
}
