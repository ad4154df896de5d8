/*
 * Uploads locally stored test attempts whose test_info DTflag is not 'Y', first for the user in
 * the "k12_linked_id" preference and then for the "sas_linked_id" user. Work arrives through
 * enqueueWork, and onHandleWork runs on the job's worker thread, where every request is executed
 * synchronously, one attempt after another. K12 attempts are sent as generated XML to
 * k12_app_services_20.php; the other user's attempts are sent as URL-encoded JSON with category
 * and language ids to SubmitTestJsonK12. For each 2xx reply the raw body is broadcast through
 * sendBroadcastIntent and then passed to saveResults, which marks or deletes the local rows and
 * sends a TEST_UPLOADED, TEST_ALREADY_UPLOADED or TEST_UPLOAD_ERROR broadcast. The shared
 * TCYK12.token is refreshed before each request and replaced from each response.
 */
package com.TalviMex.android.TCY_K12.backgroundservices;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.TalviMex.android.TCY_K12.TCYK12;
import com.TalviMex.android.TCY_K12.broadcastreceiver.BackgroundUploadingReceiver;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.net.URLEncoder;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundUploading extends JobIntentService {
    /**
     * testId, ttakenId and result are overwritten on every loop pass, so after a run they hold the
     * last attempt processed.
     */
    String userId, testId, ttakenId, xml, result, prefId, username,comment,rating,category_id;
    private String json;
    String[] sectionId, questionId, timePerQuestion, selectedOption, questionType,correctAns,resultant;
    String testname;
    String stampTime;
    int totalQuestions;
    private String language;
    private String lang_id;

    DBHelper dbhelper;

    /**
     * All work for this service is enqueued under this one job id.
     */
    final static int JOB_ID = 7000;
    /**
     * Entry point for callers. The intent is only a trigger, since onHandleWork reads everything
     * it sends from preferences and the database.
     */
    public static void enqueueWork(Context context, Intent work) {

        CommonUtilities._Log(CommonUtilities.logs.e,"enqueueWork", "inside");
        enqueueWork(context, BackgroundUploading.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {


        // Any exception outside the per-request try blocks, such as a failed count parse or a
        // query error, ends the whole run after logging, so the remaining attempts wait for the
        // next enqueue.
        try {
            dbhelper = CommonUtilities.getDBObject(this);
            String countAttemptedTests = "";
            String sasCountAttempted ="";

            String BGServiceUserIdK12 = SharedPrefManager.getPrefVal(getApplicationContext(), "k12_linked_id");   //Shared preference value of k12 linked user

            String BGServiceUserIdSas = SharedPrefManager.getPrefVal(getApplicationContext(), "sas_linked_id");//Shared preference value of sas linked user

            countAttemptedTests = String.valueOf(dbhelper.getFullCount("test_info", "DTflag not like 'Y' AND user_id like '" + SharedPrefManager.getPrefVal(getApplicationContext(),"k12_linked_id") + "'"));//Attempts in test_info not yet uploaded (DTflag not Y) for the k12 linked user

            sasCountAttempted = String.valueOf(dbhelper.getFullCount("test_info", "DTflag not like 'Y' AND user_id like '" + SharedPrefManager.getPrefVal(getApplicationContext(),"sas_linked_id") + "'"));//Attempts in test_info not yet uploaded (DTflag not Y) for the sas linked user

            CommonUtilities._Log(CommonUtilities.logs.e,"Background", "CountAttempted "+countAttemptedTests+" s");
            CommonUtilities._Log(CommonUtilities.logs.e,"Background", "sasCountAttempted "+sasCountAttempted+" s");

            // The counts only gate each section; the loops are driven by the arrays fetched below.
            int countNotSent = Integer.parseInt(countAttemptedTests);
            int countNotSentSas = Integer.parseInt(sasCountAttempted);
            if (countNotSent > 0) {                         //Checking for attempted tests not yet uploaded
                CommonUtilities._Log(CommonUtilities.logs.e,"Background", "countAttemptedTests if"+countAttemptedTests+" s");
                // Both arrays come from the same where clause and the same final argument, and
                // index i of each is treated as the same attempt. For example, rows (test 10,
                // ttaken 55) and (test 12, ttaken 60) give testIDArr {10, 12} and ttakenIdArr {55,
                // 60}.
                String[] testIDArr = dbhelper.getValues(false, "test_info", "test_id","DTflag not like 'Y' AND user_id like '" + SharedPrefManager.getPrefVal(getApplicationContext(),"k12_linked_id") + "'", "id");   //Getting test id of attempted tests from database
                final String[] ttakenIdArr = dbhelper.getValues(false, "test_info", "ttakenId", "DTflag not like 'Y' AND user_id like '" + SharedPrefManager.getPrefVal(getApplicationContext(),"k12_linked_id") + "'", "id");
                for (int i = 0; i < testIDArr.length; i++) {            //Testidarr contain all attempted tests
                    CommonUtilities._Log(CommonUtilities.logs.e,"Back ttaken=", "id=" + ttakenIdArr[i]);
                    testId=testIDArr[i];
                    ttakenId=ttakenIdArr[i];
                    // The upload payload for one test is generated as XML for the k12 linked user.
                    xml = CommonUtilities.genUploadData(getApplicationContext(),SharedPrefManager.getPrefVal(getApplicationContext(),"k12_linked_id"),testIDArr[i],0,"");
                    FormBody body = new FormBody.Builder()
                            .add("action", "submit_test_data")
                            .add("uid", BGServiceUserIdK12)
                            .add("testid", testIDArr[i])
                            .add("XML",xml)
                            .add("dev","1")
                            .add("app_type", "k12")
                            .add("app_flag", "13")
                            .add("platform", "android")
                            .add("beta_idd", SharedPrefManager.getPrefVal(this, "beta_id"))
                            .build();

                    // A fresh client is built for each attempt.
                    OkHttpClient client = new OkHttpClient();

                    // The shared token is refreshed before every request and sent as the "token"
                    // header.
                    TCYK12.token = CommonUtilities.getToken(getApplicationContext(),TCYK12.token);
                     Request request = new Request.Builder()
                            .url(CommonUtilities.getDomainOneUrl(this)+"/app/sas_wts_Services/k12_app_services_20.php")
                            .addHeader("token", TCYK12.token)
                            .post(body)
                            .build();
                    try {
                        // execute blocks this worker thread until a reply or an IOException
                        // arrives, which keeps the uploads strictly sequential.
                        Response response = client.newCall(request).execute();

                        // The token header is taken from every reply, successful or not, and
                        // becomes null when the header is absent.
                        TCYK12.token = response.header("token");
                        if (response.isSuccessful()){

                            // The raw body is broadcast before saveResults updates the database,
                            // so a receiver of PROCESS_RESPONSE may run before DTflag is set.
                            result = response.body().string();
                            sendBroadcastIntent(result);
                            saveResults(result,testIDArr[i], ttakenIdArr[i], BGServiceUserIdK12);
                            CommonUtilities._Log(CommonUtilities.logs.e,"Fired", "from service");
                        }
                        else{
                            // A non-2xx reply leaves the attempt's DTflag unchanged, so it is
                            // picked up again on the next run, and the loop moves on to the next
                            // test.
                            CommonUtilities._Log(CommonUtilities.logs.e,"Error",""+response.isSuccessful()+" ..  "+ response.body().toString());
                            response.close();
                            sendBroadcastIntent("");
                            customBroadcast("TEST_UPLOAD_ERROR","");
                        }
                    } catch (Exception e) {
                        // A request failure clears the shared token and reports an error, then the
                        // loop continues with the next attempt.
                        TCYK12.token = "";
                        e.printStackTrace();
                        sendBroadcastIntent("");
                        customBroadcast("TEST_UPLOAD_ERROR","Something went wrong.");
                    }
                }
            }

            // The sas section runs only after the k12 loop has finished, and only when that user
            // has pending attempts.
            if (countNotSentSas <= 0) return;

            CommonUtilities._Log(CommonUtilities.logs.e,"Background", "Sas counter");
            String[] sasTestIdArr = dbhelper.getValues(false, "test_info", "test_id", "DTflag not like 'Y' AND user_id like '" + SharedPrefManager.getPrefVal(getApplicationContext(),"sas_linked_id") + "'", "id");

            // uid is read per row and sent both as the form's uid and to saveResults, so database
            // updates target that row's own user_id.
            String[] uid = dbhelper.getValues(false, "test_info", "user_id","DTflag not like 'Y' AND user_id like '" + SharedPrefManager.getPrefVal(getApplicationContext(),"sas_linked_id") + "'", "id");
            final String[] ttakenId_0 = dbhelper.getValues(false, "test_info", "ttakenId", "DTflag not like 'Y' AND user_id like '" + SharedPrefManager.getPrefVal(getApplicationContext(),"sas_linked_id") + "'", "id");
            for(int i = 0 ; i<sasTestIdArr.length; i++) {

                Log.e("uid", "uid= "+uid[i]);
                CommonUtilities._Log(CommonUtilities.logs.e, "Back ttaken=", "id=" + ttakenId_0[i]);
                testId = sasTestIdArr[i];
                ttakenId = ttakenId_0[i];

                // The test's main category id is sent as WhichCategory.
                prefId = dbhelper.getValue("test_json", "main_cat_id","test_id= '" + testId +"' AND user_id = '"+ BGServiceUserIdSas + "'");
                language = dbhelper.getValue("test_info","language","test_id like '" + testId + "' AND user_id = '"+ BGServiceUserIdSas + "'");
                CommonUtilities._Log(CommonUtilities.logs.e,"sasBackground", "prefId= "+prefId+" language="+language);
                // Language is compared without case: "Hindi" gives lang_id "2", and any other
                // value, such as "english", gives "1".
                if(language.equalsIgnoreCase("hindi")){
                    lang_id = "2";
                }else{
                    lang_id = "1";
                }

                json=CommonUtilities.genUploadSasDataJSON(getApplicationContext(),SharedPrefManager.getPrefVal(getApplicationContext(),"sas_linked_id"),sasTestIdArr[i],0,"");

                // The JSON is URL-encoded here with UTF-8, and FormBody encodes field values again
                // when the body is written, so the server receives the URL-encoded text as the
                // json field.
                FormBody body = new FormBody.Builder()
                        .add("uid", uid[i])
                        .add("testid", sasTestIdArr[i])
                        .add("sas_beta_id", SharedPrefManager.getPrefVal(getApplicationContext(),"sas_linked_id"))
                        .add("json", URLEncoder.encode(json, "utf-8"))
                        .add("ttakenid", ttakenId)
                        .add("app", "k12")
                        .add("lang_id", lang_id)
                        .add("version", SharedPrefManager.getPrefVal(this, "version"))
                        .add("device_id", CommonUtilities.deviceID(this))
                        .add("WhichCategory", prefId)
                        .add("dev","1")
                        .add("app_type", "k12")
                        .add("app_flag", "13")
                        .add("platform", "android")
                        .add("beta_idd", SharedPrefManager.getPrefVal(this, "beta_id"))
                        .build();

                OkHttpClient client = new OkHttpClient();

                TCYK12.token = CommonUtilities.getToken(getApplicationContext(),TCYK12.token);
                final Request request = new Request.Builder()
                        .url(CommonUtilities.getExamPrepBaseUrl(this)+"SubmitTestJsonK12")
                        .addHeader("token", TCYK12.token)
                        .post(body)
                        .build();
                // bodyToString renders the form fields for this log line.
                CommonUtilities._Log(CommonUtilities.logs.e, "BackgroundUploading", "url= " + CommonUtilities.getExamPrepBaseUrl(this) + "SubmitTestJsonK12" + " params= " + bodyToString(request));
                try {
                    Response response = client.newCall(request).execute();
                    TCYK12.token = response.header("token");
                CommonUtilities._Log(CommonUtilities.logs.e, "response from bg uploading", response.toString() + " ");

                    if (response.isSuccessful()){
                        result = response.body().string();
                        sendBroadcastIntent(result);
                        // saveResults receives the row's own uid rather than the preference value.
                        saveResults(result, testId, ttakenId_0[i], uid[i]);
                        CommonUtilities._Log(CommonUtilities.logs.e, "Fired", "from service");
                    }
                    else{
                        CommonUtilities._Log(CommonUtilities.logs.e, "Error",""+response.isSuccessful()+" ..  "+ response.body().toString());
                        response.close();
                        sendBroadcastIntent("");
                        customBroadcast("TEST_UPLOAD_ERROR","");
                    }
                } catch (Exception e) {
                    TCYK12.token = "";
                    CommonUtilities._Log(CommonUtilities.logs.e,"Error", Log.getStackTraceString(e)+e);
                    sendBroadcastIntent("");
                    customBroadcast("TEST_UPLOAD_ERROR","Something went wrong.");
                }
            }
        }catch (Exception ex){
            // The outer catch only logs; no broadcast tells receivers that the run stopped.
            CommonUtilities._Log(CommonUtilities.logs.e,"Error", Log.getStackTraceString(ex));
            ex.printStackTrace();
        }

    }
    /**
     * Writes a rebuilt copy of the request's body into an okio Buffer and reads it back as UTF-8;
     * any exception, including one from a request without a body, yields "did not work".
     */
    private static String bodyToString(final Request request){

        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final Exception e) {
            return "did not work";
        }
    }
    /**
     * On a reply with success 1, sets DTflag and test_attempted to "Y" for every row of the test
     * in test_info and test_details, without filtering by user; any other reply changes nothing.
     */
    private void publishResults(String result,String testId){

        // Returns quietly when the helper is absent or the database is not open.
        if (dbhelper == null)
            return;
        if (dbhelper.dbOpenCheck()){
            try {
                JSONObject receiveData = new JSONObject(result);
                if (receiveData.getInt("success") == 1)
                {
                    ContentValues cv = new ContentValues();
                    cv.put("DTflag","Y");
                    cv.put("test_attempted","Y");
                    dbhelper.updateDTFlag("test_info", cv, "test_id = '" + testId + "'", null);
                    dbhelper.updateDTFlag("test_details", cv, "test_id = '" + testId + "'", null);
                    CommonUtilities._Log(CommonUtilities.logs.e,"publishResults", "publishResults");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Applies one upload reply to the local tables. success 1 with update_entry 1 marks the user's
     * rows uploaded and sends TEST_UPLOADED. success 0 with update_entry 1 marks the rows, deletes
     * them and sends TEST_ALREADY_UPLOADED with the server's message. Any other pair, such as
     * success 1 with update_entry 0, sends TEST_UPLOAD_ERROR with that message. A reply that is
     * not JSON or lacks a key it needs sends TEST_UPLOAD_ERROR with a fixed text.
     */
    private void saveResults(String result,String testId, String ttakenId, String userId){
        CommonUtilities._Log(CommonUtilities.logs.e,"resp", "resp= "+result);
        // A null helper or a closed database skips both the update and every broadcast.
        if (dbhelper == null)
            return ;
        if (dbhelper.dbOpenCheck()){
            try {
                JSONObject receiveData = new JSONObject(result);
                CommonUtilities._Log(CommonUtilities.logs.e,"resultJORDAN","result= "+result+" testid= "+testId);
                if ((receiveData.getInt("success") == 1 &&receiveData.getInt("update_entry") == 1))
                {
                    ContentValues cv = new ContentValues();
                    cv.put("DTflag","Y");
                    // Only the uploading user's rows for that test are updated.
                    dbhelper.updateDTFlag("test_info", cv, "test_id = '" + testId + "' AND user_id = ?", new String[]{userId});
                    dbhelper.updateDTFlag("test_details", cv, "test_id = '" + testId + "' AND user_id = ?", new String[]{userId});
                    customBroadcast("TEST_UPLOADED","");
                    return;
                }
                else if((receiveData.getInt("success") == 0 &&receiveData.getInt("update_entry") == 1)){
                    ContentValues cv = new ContentValues();
                    cv.put("DTflag","Y");
                    dbhelper.updateDTFlag("test_info", cv, "test_id = '" + testId + "' AND user_id = ?", new String[]{userId});
                    dbhelper.updateDTFlag("test_details", cv, "test_id = '" + testId + "' AND user_id = ?", new String[]{userId});
                    // Details rows are deleted before their test_info row, right after both were
                    // flagged.
                    dbhelper.deleteRecords("test_details", "test_id = '" + testId + "' AND user_id = ?", new String[]{userId});
                    dbhelper.deleteRecords("test_info", "test_id = '" + testId + "' AND user_id = ?", new String[]{userId});
                    customBroadcast("TEST_ALREADY_UPLOADED",receiveData.getString("message"));
                    return;
                }
                // Reached for any success and update_entry pair not handled above.
                CommonUtilities._Log(CommonUtilities.logs.e,"saveResults", "Error");
                customBroadcast("TEST_UPLOAD_ERROR",receiveData.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
                customBroadcast("TEST_UPLOAD_ERROR","Something went wrong.");
            }
        }
    }

    @Override
    public void onDestroy() {

		super.onDestroy();
    }

    /**
     * The response body, or "" after a failed request, travels as the "data" extra on
     * BackgroundUploadingReceiver.PROCESS_RESPONSE with the default category.
     */
    public void sendBroadcastIntent(String response) {

        Intent mIntent = new Intent();
        mIntent.setAction(BackgroundUploadingReceiver.PROCESS_RESPONSE);
        mIntent.addCategory(Intent.CATEGORY_DEFAULT);
        mIntent.putExtra("data", response);
        sendBroadcast(mIntent);

    }

    /**
     * message1 is used as the broadcast action itself and message2 as the "message" extra; unlike
     * sendBroadcastIntent, no category is added.
     */
    public void customBroadcast(String message1, String message2) {

        CommonUtilities._Log(CommonUtilities.logs.e,"customBroadcast", "action="+message1);
        Intent mIntent = new Intent();
        mIntent.setAction(message1);
        mIntent.putExtra("message", message2);
        sendBroadcast(mIntent);

    }
}
