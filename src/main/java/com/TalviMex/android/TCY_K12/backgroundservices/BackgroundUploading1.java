/*
 * Uploads the current user's tests that are not yet flagged as uploaded, one POST per test, and
 * marks each test the server accepts. onHandleIntent selects the pending test ids from test_info,
 * builds each test's JSON through CommonUtilities and posts it with the shared TCYK12.token as a
 * header. It then stores the token the server sends back. publishResults reads the reply's success
 * field and only on 1 sets DTflag to 'Y' and broadcasts TEST_UPLOADED, so any other outcome leaves
 * the test pending for the next run.
 */
package com.TalviMex.android.TCY_K12.backgroundservices;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;

import com.TalviMex.android.TCY_K12.TCYK12;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.Constants;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.net.URLEncoder;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * As an IntentService, onHandleIntent runs on a worker thread and handles queued intents one at a
 * time.
 */
public class BackgroundUploading1 extends IntentService {
    DBHelper dbhelper;
    /**
     * These fields are overwritten for each test in the loop, so they only hold the values of the
     * test being sent.
     */
    String testId,json="",lang_id,ttaken,language,result,xml;

    /**
     * The system creates the service through this public no-argument constructor; the worker
     * thread is named "Uploading Test".
     */
    public BackgroundUploading1() {
        super("Uploading Test");
    }

    public BackgroundUploading1(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            dbhelper = CommonUtilities.getDBObject(this);
            String beta_id=SharedPrefManager.getPrefVal(getApplicationContext(),"beta_id");
            // Upload every test of the current user that has not been marked as uploaded yet
            if(dbhelper.getFullCount("test_info", "DTflag not like 'Y' AND user_id like '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'")>0) {
                String[] allTestId = dbhelper.getValues(false, "test_info", "test_id", "DTflag not like 'Y' AND user_id like '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'", "id");
                // A failed request for one test does not stop the loop, because the inner catch
                // reports an empty result and the loop moves on to the next id.
                for(int i=0;i<allTestId.length;i++){
                    testId = allTestId[i];
                    ttaken=dbhelper.getValue("test_info","ttakenId","test_id like '"+testId+"' AND user_id = '"+ SharedPrefManager.getPrefVal(getApplicationContext(), "user_id")+"'");
                    language=dbhelper.getValue("test_info","language","test_id like '"+testId+"' AND user_id = '"+ SharedPrefManager.getPrefVal(getApplicationContext(), "user_id")+"'");

                    json = CommonUtilities.genUploadDataJson(getApplicationContext(),testId,0,"",ttaken);
                    OkHttpClient client=new OkHttpClient();
                    String process_gen=CommonUtilities.getExamPrepBaseUrl(this)+"SubmitTestJson";
                    FormBody body = null;

                    FormBody.Builder builder=new FormBody.Builder();
                    builder.add("uid",beta_id);
                    // Any language other than "hindi", in any letter case, is sent as 1. A null
                    // language throws here, and the outer catch then ends the whole run.
                    if (language.equalsIgnoreCase("hindi")) {
                        lang_id = "2";
                    } else {
                        lang_id = "1";
                    }
                    builder.add("lang_id",lang_id);
                    builder.add("ttakenid",ttaken);
                    builder.add("json",URLEncoder.encode(json, "utf-8"));
                    builder.add("platform", "android");
                    builder.add("version",""+CommonUtilities.getAppVersion(getApplicationContext()));
                    builder.add("app",Constants.AppName);
                    builder.add("dev","1");
                    builder.add("app_type", "k12");
                    builder.add("app_flag","13");
                    builder.add("platform", "android");
                    builder.add("beta_idd", SharedPrefManager.getPrefVal(this, "beta_id"));

                    body=builder.build();

                    CommonUtilities._Log(CommonUtilities.logs.e,"JSON Encoded"," "+URLEncoder.encode(json,"utf-8"));
                    CommonUtilities._Log(CommonUtilities.logs.e,"process_gen","process_gen_url "+process_gen+" uid= "+beta_id+" ttakenid= "+ttaken+" JSON= "+json);

                    // The token is refreshed before every request, so each test carries whatever
                    // token the previous reply left.
                    TCYK12.token= CommonUtilities.getToken(this,TCYK12.token);

                    Request request = new Request.Builder()
                            .url(process_gen)
                            .addHeader("token",TCYK12.token)
                            .post(body)
                            .build();

                    try {
                        Response response = client.newCall(request).execute();
                        // The shared token is replaced by the reply's header. OkHttp returns null
                        // when that header is absent.
                        TCYK12.token=response.header("token");
                        String responseBody = response.body().string();
                        CommonUtilities._Log(CommonUtilities.logs.e,"BackgroundUploading","response= "+responseBody);
                        if (!response.isSuccessful()){
                            result=response.toString();
                            if (!result.equals("") && !result.equals("null")) {
                            }
                        }
                        // The body is kept even for a non-2xx reply, so acceptance is decided only
                        // by its JSON success field and not by the HTTP status.
                        result = responseBody;
                    } catch (Exception e) {
                        // An empty result makes the JSONObject parse fail in publishResults, so
                        // the test keeps its pending flag.
                        result = "";
                        TCYK12.token="";
                        e.printStackTrace();
                        CommonUtilities._Log(CommonUtilities.logs.e,"Exception at BackgroundUploading"," "+e.toString());
                    }
                    publishResults(result,testId);
                }
            }
        }catch (Exception e){
            // Reaching this catch ends the run for every remaining test and clears the shared
            // token.
            TCYK12.token="";
            e.printStackTrace();
        }
    }

    private void publishResults(String result,String testId) {
        CommonUtilities._Log(CommonUtilities.logs.e,"result","result= "+result+" testid= "+testId);
        // Nothing is marked while the database is closed, so the test stays pending.
        if (dbhelper!=null && dbhelper.dbOpenCheck()) {
            int success = 0;
            try {
                JSONObject jsonObject = new JSONObject(result);
                // For example, {"success":1} flags the test, while {"success":0} or a reply
                // without the key flags nothing.
                success = jsonObject.getInt("success");
                if (success == 1) {
                    ContentValues cv = new ContentValues();
                    cv.put("DTflag", "Y");
                    // Flagging test_info removes the test from the pending query in
                    // onHandleIntent. test_details is flagged as well for the same test_id.
                    dbhelper.updateDTFlag("test_info", cv, "test_id = '" + testId + "'", null);
                    dbhelper.updateDTFlag("test_details", cv, "test_id = '" + testId + "'", null);
                    Intent intent = new Intent();
                    intent.setAction("TEST_UPLOADED");
                    sendBroadcast(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
