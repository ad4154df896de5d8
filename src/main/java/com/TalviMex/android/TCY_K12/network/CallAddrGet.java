/*
 * Sends an authenticated GET with fixed platform query parameters on a background thread. It
 * passes the body, or a JSON failure message, to an OnWebServiceResult on the main thread. The
 * shared TCYK12.token is refreshed before the call and replaced by the response's token header
 * after it. onPostExecute then validates that token.
 */
package com.TalviMex.android.TCY_K12.network;

import android.content.Context;
import android.os.AsyncTask;

import com.TalviMex.android.TCY_K12.TCYK12;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CallAddrGet extends AsyncTask<String, Void, String> {
    String url;
    CommonUtilities.SERVICE_TYPE Servicetype;
    OnWebServiceResult resultListener;
    FormBody.Builder formBody;
    String result = "";
    /**
     * Cleared only when the call throws; a non-2xx reply still counts as successful here.
     */
    boolean isSuccessfull = true;
    Context context;

    public CallAddrGet(Context context, String url, FormBody.Builder formBody, CommonUtilities.SERVICE_TYPE Servicetype, OnWebServiceResult resultListener) {

        this.context = context;
        this.formBody = formBody;
        this.url = url;
        this.resultListener = resultListener;
        this.Servicetype = Servicetype;
        isSuccessfull = true;
        // The suffix starts with "&", so the caller's URL must already carry a query string:
        // path?x=1 becomes path?x=1&dev=1&platform=android... The log line below prints the url
        // parameter, so it shows the URL without this suffix.
        this.url = url + "&dev=1&platform=android&app_type=k12&app_flag=13&beta_idd=" + SharedPrefManager.getPrefVal(context, "beta_id");
        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrGet", "Servicetype=" + Servicetype + " url=" + url);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        OkHttpClient client = new OkHttpClient();

        TCYK12.token = CommonUtilities.getToken(context, TCYK12.token);
        Request request = new Request.Builder().url(url).addHeader("token", TCYK12.token).build();

        try {
            Response response = client.newCall(request).execute();
            TCYK12.token = response.header("token");
            // For a non-2xx status the listener gets OkHttp's Response.toString text, naming
            // protocol, code, message and URL, rather than JSON.
            if (!response.isSuccessful())
                result = response.toString();
            else
                result = response.body().string();
        } catch (Exception e) {
            TCYK12.token = "";
            isSuccessfull = false;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr", "result= " + result);

        if (!CommonUtilities.isValidEnc(context, TCYK12.token)) {
            CommonUtilities._Log(CommonUtilities.logs.e, "enc=", "=false");
            result = "{\"success\":0,\"message\":\"Error: Unauthorized access\"}";
        }
        // This check runs after the token check, so the network failure message overrides the
        // unauthorized one; resultListener is called without a null check.
        if (!isSuccessfull)
            result = "{\"success\":0,\"message\":\"Error: Network failure\"}";
        resultListener.getWebResponse(result, Servicetype);

    }
}
