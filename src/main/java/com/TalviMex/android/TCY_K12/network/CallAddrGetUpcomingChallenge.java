/*
 * Posts a form carrying the stored user id on a background thread and delivers the raw reply to an
 * OnWebServiceResult on the main thread. It sends the shared TCYK12.token header the way CallAddr
 * does, but adds only the user_idd field. On success it leaves that token unchanged, and when
 * reporting it skips the token check and the error listener. A request that throws clears the
 * shared token and passes "" to the listener.
 */
package com.TalviMex.android.TCY_K12.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.TalviMex.android.TCY_K12.TCYK12;
import com.TalviMex.android.TCY_K12.listeners.NetworkErrorListener;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class CallAddrGetUpcomingChallenge extends AsyncTask<String, Void, String> {
    String url;
    CommonUtilities.SERVICE_TYPE Servicetype;
    OnWebServiceResult resultListener;
    FormBody.Builder formBody;
    /**
     * Assigned in doInBackground, so getRequest returns null until the task runs.
     */
    Request request;
    NetworkErrorListener networkErrorListener;

    public Context getContext() {
        return context;
    }

    Context context;
    String result = "";
    boolean isError = false;
    View view;

    public CallAddrGetUpcomingChallenge(Context context, String url, FormBody.Builder formBody, CommonUtilities.SERVICE_TYPE Servicetype, OnWebServiceResult resultListener) {

        this.context = context;
        this.formBody = formBody;
        this.url = url;
        this.resultListener = resultListener;
        this.Servicetype = Servicetype;
    }

    public Request getRequest() {
        return request;
    }

    public void setNetworkErrorListener(NetworkErrorListener networkErrorListener, View view) {
        this.networkErrorListener = networkErrorListener;
        this.view = view;
    }

    public String getUrl() {
        return url;
    }

    public CommonUtilities.SERVICE_TYPE getServicetype() {
        return Servicetype;
    }

    public FormBody.Builder getFormBody() {
        return formBody;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        OkHttpClient client = new OkHttpClient();

        // Appends to the caller's builder, so a builder reused for another task carries user_idd
        // twice.
        formBody.add("user_idd", SharedPrefManager.getPrefVal(context, "user_id"));
        TCYK12.token = CommonUtilities.getToken(context, TCYK12.token);

        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr", "Requested Token present=" + (TCYK12.token != null && !TCYK12.token.isEmpty()));
        FormBody body = formBody.build();
        // The token header uses the value just refreshed by getToken; max-stale only adds a
        // Cache-Control header to the request.
        request = new Request.Builder().url(url).cacheControl(new CacheControl.Builder().maxStale(2, TimeUnit.DAYS).build()).addHeader("token", TCYK12.token).post(body).build();
        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr", "classname=" + context.getClass().getSimpleName());
        // Logs each form field as key:value on its own line, using the same encoding trick as
        // CallAddr.
        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr", "" + Servicetype + " \nurl = " + url + " \nParam\n" + bodyToString(request).replace("=", ":").replace("&", "\n"));

        try {
            Response response = client.newCall(request).execute();

            // No response header is read here, so a successful call keeps the token that was sent
            // with the request.
            result = response.body().string();
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrError", Log.getStackTraceString(e));
            // On failure the shared token is cleared and result stays "", which onPostExecute
            // still delivers.
            TCYK12.token = "";
            isError = true;
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr", "service_type= " + Servicetype + " result= " + result);
        // A non-null result is delivered unchanged when a listener is set, including the empty
        // string left by a failed call.
        if (result != null) {
            if (resultListener != null) {
                resultListener.getWebResponse(result, Servicetype);
            }
        }


    }

    /**
     * A copy of the request is written into a Buffer and read as UTF-8, with "did not work"
     * returned on any exception.
     */
    private static String bodyToString(final Request request) {
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final Exception e) {
            return "did not work";
        }
    }
}
