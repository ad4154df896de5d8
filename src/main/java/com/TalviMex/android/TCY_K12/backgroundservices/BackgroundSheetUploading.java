/*
 * Uploads one answer-sheet image in the background. An intent whose "operation" extra is
 * "upload_single_sheet" carries a serialized UploadSheetBean; uploadSingleSheet fills in a lot id
 * from the local tests_sheet table when needed, then posts the bean's fields and the compressed
 * image as a multipart form to the multiple_images endpoint. The request is enqueued, so
 * onHandleIntent returns before the reply arrives, and the OkHttp callback finishes the work on
 * another thread. That callback swaps the shared TCYK12.token for the response's token header. On
 * a JSON reply with success 1 it stores the returned lot id in preferences and the database and
 * broadcasts the bean to UploadSheetResponseReceiver; a network failure also broadcasts the bean.
 */
package com.TalviMex.android.TCY_K12.backgroundservices;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.TalviMex.android.TCY_K12.TCYK12;
import com.TalviMex.android.TCY_K12.broadcastreceiver.UploadSheetResponseReceiver;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.model.UploadSheetBean;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.CompressImageUtil;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundSheetUploading extends IntentService {

    List<UploadSheetBean> SheetData;
    NotificationManager mNotifyManager;
    NotificationCompat.Builder mBuilder;
    String Title, Message;
    String image_row = "0";
    String lot_id = "0";
    ArrayList<String> pics;
    DBHelper dbHelper= null;
    String originalURL ="";

    public BackgroundSheetUploading() {
        super("BackgroundSheetUploading");

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The helper is kept in a field because the asynchronous callback below still uses it
        // after this method has returned.
        dbHelper = CommonUtilities.getDBObject(getApplicationContext());
        // The endpoint is rebuilt for each intent from the current domain, so a domain change
        // takes effect on the next upload.
        originalURL = CommonUtilities.getDomainOneUrl(this) + "/app/sas_wts_Services/k12_app_services_23.php?action=multiple_images";
        // Only the "upload_single_sheet" operation, compared without case, does anything and other
        // operations are ignored; the intent must carry an "operation" extra because its value is
        // dereferenced directly.
        if (intent.getStringExtra("operation").equalsIgnoreCase("upload_single_sheet")) {
            // The "data" extra must be a serialized UploadSheetBean; when it is missing the intent
            // is dropped without any broadcast.
            UploadSheetBean uploadSheetBean = (UploadSheetBean) intent.getSerializableExtra("data");
            if (uploadSheetBean != null) {
                uploadSingleSheet(uploadSheetBean);
            }
        }
    }

    /**
     * Sends one sheet only when the device reports an internet connection; offline it returns with
     * no request, notification or broadcast, so the sheet keeps whatever upload status it had.
     */
    private void uploadSingleSheet(final UploadSheetBean uploadSheetBean) {

        // This media type labels the photo part; the bytes themselves come from the file the
        // compressor produces below.
        final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/jpg");
        if (NetworkStatus.getInstance(getApplicationContext()).isConnectedToInternet()) {
            // no lot id yet: take the one stored for this user's test, if any
            if ( Integer.parseInt(uploadSheetBean.getPaper_lot_id()) == 0 )
            {
                Cursor cursor;
                String query = "select * from tests_sheet where user_id=? and test_id=?";
                // The user and test ids are passed as bound arguments, so the lookup matches
                // exactly that pair.
                cursor = dbHelper.getRows(query,new String[]{uploadSheetBean.getUser_id(),uploadSheetBean.getTestId()});

                // Only the first matching row is used, and its lot_id column (index 5) is taken as
                // the lot id.
                if ( cursor.moveToFirst() )
                {
                    uploadSheetBean.setPaper_lot_id( cursor.getString(5) );
                }
                // The cursor is closed whether or not a row matched.
                cursor.close();
            }
            // A null lot_id column from the matched row is replaced by "0", so the form field
            // always carries a value.
            if(uploadSheetBean.getPaper_lot_id() == null)
                uploadSheetBean.setPaper_lot_id("0");

                OkHttpClient client = new OkHttpClient();
                CommonUtilities._Log(CommonUtilities.logs.e, "File Size", "greater");
                RequestBody requestBody;
                // Order, product and test fields come straight from the bean. The photo part is
                // named after the sheet number, so sheet "3" is sent as "3.jpg", and its bytes are
                // read from the path compressImage returns for the bean's image path.
                requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("user_id", uploadSheetBean.getUser_id())
                        .addFormDataPart("test_id", uploadSheetBean.getTestId())
                        .addFormDataPart("sheet_no", uploadSheetBean.getSheetNumber())
                        .addFormDataPart("paper_lot_id", uploadSheetBean.getPaper_lot_id())
                        .addFormDataPart("order_id", uploadSheetBean.getOrder_id())
                        .addFormDataPart("product_id", uploadSheetBean.getProduct_id())
                        .addFormDataPart("dev", "1")
                        .addFormDataPart("app_type", "k12")
                        .addFormDataPart("app_flag", "13")
                        .addFormDataPart("platform", "android")
                        .addFormDataPart("beta_idd", SharedPrefManager.getPrefVal(this, "beta_id"))
                        .addFormDataPart("photo", uploadSheetBean.getSheetNumber() + ".jpg",
                                RequestBody.create(MEDIA_TYPE_PNG, new File(new CompressImageUtil().compressImage(uploadSheetBean.getImage_url()))))
                        .build();

                   CommonUtilities._Log(CommonUtilities.logs.e, "userId", uploadSheetBean.getUser_id());
                // The shared token is refreshed before each request and sent in the "token"
                // header; the response callbacks replace or clear this same static value.
                TCYK12.token = CommonUtilities.getToken(getApplicationContext(), TCYK12.token);
                final Request request = new Request.Builder()
                        .url(originalURL)
                        .addHeader("token", TCYK12.token)
                        .post(requestBody)
                        .build();

                Call call = client.newCall(request);
                // The sheet number doubles as the notification id here and in the callbacks, so it
                // must be a numeric string; a sheet number such as "S2" would throw before the
                // request is enqueued.
                startProgress("Sheet" + uploadSheetBean.getSheetNumber(), Integer.parseInt(uploadSheetBean.getSheetNumber()));
                // enqueue runs the request on OkHttp's own threads, and exactly one of the two
                // callbacks below runs for this call.
                call.enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // A network-level failure clears the shared token.
                        TCYK12.token = "";

                        StopNotificationProgress(Integer.parseInt(uploadSheetBean.getSheetNumber()), "Upload failed");
                        // The bean is broadcast unchanged, so a receiver gets its previous upload
                        // status and lot id.
                        sendBroadcastIntent(uploadSheetBean);
                        CommonUtilities._Log(CommonUtilities.logs.e, "Failure", "from failure section");
                        CommonUtilities._Log(CommonUtilities.logs.e, "BackgroundSheet", Log.getStackTraceString(e));
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        String resp="";
                        // The token header is taken even from error responses; if the header is
                        // absent the shared token becomes null.
                        TCYK12.token = response.header("token");
                        // The body can be read only once, so it is kept in resp for both checks
                        // below.
                        resp = response.body().string();
                        // The notification text needs both an HTTP 2xx code and a passing
                        // CommonUtilities.checkSuccess on the body.
                        if (response.isSuccessful() && CommonUtilities.checkSuccess(resp)) {
                            StopNotificationProgress(Integer.parseInt(uploadSheetBean.getSheetNumber()), "Upload complete");
                        } else {
                            StopNotificationProgress(Integer.parseInt(uploadSheetBean.getSheetNumber()), "Upload Failed");
                            CommonUtilities._Log(CommonUtilities.logs.e, "Response", resp);
                        }
                        // The JSON is parsed on any 2xx reply, independently of the checkSuccess
                        // result above.
                        if (response.isSuccessful()) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "after checking status", resp);
                            try {
                                JSONObject receiveData = new JSONObject(resp);

                                // A reply without "success" or "paper_lot_id" throws
                                // JSONException, which is only logged, so nothing is broadcast.
                                if (receiveData.getInt("success") == 1) {

                                    String paper_lot_id = receiveData.getString("paper_lot_id");
                                    // The server's lot id is stored as the int preference
                                    // "tab_lot_id", so it must be numeric; for example "41" is
                                    // stored as 41.
                                    SharedPrefManager.setIntPrefVal(getApplicationContext(), "tab_lot_id", Integer.parseInt(paper_lot_id));
                                    uploadSheetBean.setUpload_status("1");
                                    uploadSheetBean.setPaper_lot_id(paper_lot_id);
                                    // Status "1" and the new lot id are written in two separate
                                    // updates before the database is exported.
                                    dbHelper.updateSheetUploadStatus(uploadSheetBean);
                                    dbHelper.updateSheetUploadLotId(uploadSheetBean);
                                    CommonUtilities.exportDB(getApplicationContext());

                                    CommonUtilities._Log(CommonUtilities.logs.e, "paperlotid", receiveData.getString("paper_lot_id"));
                                    CommonUtilities._Log(CommonUtilities.logs.e, "executed", "executed");
                                    // Only this branch broadcasts after a reply. A success value
                                    // other than 1, a non-2xx code or a JSON error leaves the
                                    // receiver without a broadcast.
                                    sendBroadcastIntent(uploadSheetBean);
                                } else {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "Something is", "wrong");
                                    CommonUtilities.exportDB(getApplicationContext());
                                }

                            } catch (JSONException e) {
                                StringWriter errors = new StringWriter();
                                e.printStackTrace(new PrintWriter(errors));
                                CommonUtilities._Log(CommonUtilities.logs.e, "Error", errors.toString());

                            }

                        } else {
                            CommonUtilities._Log(CommonUtilities.logs.e, "Response else part", resp);
                        }

                    }
                });
                CommonUtilities._Log(CommonUtilities.logs.e, "Sent", "Request");



        }

    }

    public void startProgress(final String Title, final int notification_id) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i <= 100; i = i + 5) {
                }
            }
        }
        ).start();
    }






    /**
     * Sends the bean as the "data" extra on the PROCESS_RESPONSE action with the default category,
     * so any registered receiver matching that action gets it.
     */
    public void sendBroadcastIntent(UploadSheetBean uploadSheetBean) {

        Intent mIntent = new Intent();
        mIntent.setAction(UploadSheetResponseReceiver.PROCESS_RESPONSE);
        mIntent.addCategory(Intent.CATEGORY_DEFAULT);
        mIntent.putExtra("data", uploadSheetBean);
        sendBroadcast(mIntent);

    }


    public void StopNotificationProgress(int notification_id, String title) {
    }


}
