package com.TalviMex.android.TCY_K12.backgroundservices;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;

import com.TalviMex.android.TCY_K12.TCYK12;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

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
 * Downloads a URL into a file on a new background thread for each call. Progress goes out as a
 * percentage and failures as codes through the listeners. A failure while the network is down
 * restarts the download once the connection is back.
 */
public class DownloadFileFromInternet {

    private Request.Builder builder;
    private String strLastModified="";
    private volatile boolean stop=false;
    private boolean memoryExcep=false;

    private Call call;
    private BufferedSink sink;
    private Buffer sinkBuffer;
    BufferedSource source;
    String url;
    File destFile;
    Context context;
    Object tag;
    long downloaded=0;

    long fileLength;
    ErrorOccurredListener errorOccurredListener;
    ProgressListener pubListener;

    public DownloadFileFromInternet(Context context) {
        this.context=context;

    }

    public void download(final String url, final File destFile){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Wait until a network connection is available
                    while(!NetworkStatus.getInstance(context).isConnectedToInternet()){
                    }
                    DownloadFileFromInternet.this.url=url;
                    DownloadFileFromInternet.this.destFile=destFile;
                    builder=new Request.Builder();
                    builder.url(url);

                    Log.e("url",url);
                    // A resume offset is taken only when the file exists and this instance kept a
                    // Last-Modified value from an earlier response. On the first call
                    // strLastModified is "", so the download starts from 0.
                    if(destFile.exists() && strLastModified!=null && !strLastModified.isEmpty()){
                        downloaded=destFile.length();
                    }
                    TCYK12.token= CommonUtilities.getToken(context,TCYK12.token);
                    // Resume a partial download from the bytes already on disk
                    if(downloaded>0){
                        builder.addHeader("Range", "bytes=" + downloaded + "-");
                        builder.addHeader("If-Range", strLastModified);
                        builder.addHeader("token",TCYK12.token);
                    }
                    Request request=builder.build();


                    OkHttpClient client=new OkHttpClient();

                    call = client.newCall(request);
                    Response response=call.execute();
                    TCYK12.token=response.header("token");
                    // An error page is not the file: it is reported as code 0, not saved and not
                    // retried.
                    if(!response.isSuccessful()){
                        response.close();
                        if(errorOccurredListener!=null)
                            errorOccurredListener.downloadStopped(0);
                        return;
                    }
                    // A 200 reply to the Range request carries the whole file, so it starts over.
                    if(response.code()!=206)
                        downloaded=0;
                    ResponseBody body = response.body();
                    CommonUtilities._Log(CommonUtilities.logs.e,"spaces","avail= " + getSpace()+" file size= "+body.contentLength());
                    // Require twice the file size (in MB) of storage
                    if(!(getSpace() > body.contentLength() * 2 / (1024 * 1024))){
                        memoryExcep=true;
                        CommonUtilities._Log(CommonUtilities.logs.e,"i am ","here ditto");
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtilities.showDialog(context, "", "Not enough memory to store files.", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CommonUtilities.dialog.dismiss();
                                        ((Activity)context).finish();
                                    }
                                }, 1, 0);
                            }
                        });

                        if(errorOccurredListener!=null) {
                            TCYK12.token="";
                            errorOccurredListener.downloadStopped(1);
                        }
                        // Thrown only to reach the catch. There memoryExcep skips the code-0
                        // report and stops the retry.
                        response.close();
                        throw new InterruptedIOException();
                    }

                    Headers responseHeaders = response.headers();
                    for (int i = 0; i < responseHeaders.size(); i++) {
                        System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                    }

                    // Last-Modified and the total length are recorded only on a fresh fetch. A
                    // resumed fetch keeps the earlier full length, so percentages stay relative to
                    // the whole file.
                    if(downloaded<=0){
                        strLastModified=response.headers().get("Last-Modified");
                        fileLength=body.contentLength();
                    }
                    source = body.source();

                    sink = Okio.buffer((downloaded>0 && response.code()==206)
                            ? Okio.appendingSink(DownloadFileFromInternet.this.destFile)
                            : Okio.sink(DownloadFileFromInternet.this.destFile));
                    sinkBuffer=DownloadFileFromInternet.this.sink.buffer();


                    // Bytes already on disk count toward progress.
                    long total = (downloaded > 0)?downloaded:0,count;
                    int progress;
                    while((count=source.read(sinkBuffer, 8192)) != -1) {
                        // A stop request takes effect only after the current read of up to 8192
                        // bytes returns.
                        if(stop) {
                            call.cancel();
                            break;
                        }
                        else{
                            sink.emit();
                            total += count;
                            // For example, 500000 of 2000000 bytes gives 25.
                            progress = fileLength>0 ? (int)( (total * 100) / fileLength) : 0;
                            if(pubListener!=null){
                                pubListener.publishProgress(progress);
                            }
                        }
                    }

                    source.close();

                    sink.flush();
                    sink.close();
                }catch (Exception e) {
                    // Every failure clears the shared token. Every failure except the storage
                    // check reports code 0. A failure while the network is down also starts a new
                    // download thread, which waits for the connection and resumes.
                    TCYK12.token="";
                    CommonUtilities.closeQuietly(source);
                    CommonUtilities.closeQuietly(sink);
                    if(!memoryExcep){
                        if(errorOccurredListener!=null)
                            errorOccurredListener.downloadStopped(0);
                    }
                    if(!memoryExcep && !NetworkStatus.getInstance(context).isConnectedToInternet()){
                        retryDownload();
                    }

                }
            }
        }).start();
    }

    /**
     * Returns free space of external storage (block size times available block count) in whole
     * megabytes. Before API 18 the int getters are cast to long before multiplying so the product
     * cannot overflow int.
     */
    private long getSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        }
        else {
            bytesAvailable = (long) stat.getBlockSize() *(long)stat.getAvailableBlocks();
        }
        long megAvailable = bytesAvailable / (1024*1024);
        System.out.println("Megs :" + megAvailable);
        return megAvailable;
    }


    public void setErrorListener(ErrorOccurredListener errorOccurredListener){
        this.errorOccurredListener=errorOccurredListener;
    }

    public void setPubListener(ProgressListener pubListener){
        this.pubListener=pubListener;
    }

    public void retryDownload(){
        download(url,destFile);
    }
    /**
     * Only sets a flag, which the read loop checks once per chunk.
     */
    public void stopDownload(){
        stop=true;
    }


    /**
     * Codes passed: 1 means the storage check failed, 0 means any other failure.
     */
    public interface ErrorOccurredListener{
        public void downloadStopped(int exceptionCode);
    }

    public interface ProgressListener{
        public void publishProgress(int progress);
    }

}
