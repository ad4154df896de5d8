/*
 * Posts a form to a URL behind a loading indicator and hands the reply to an OnWebServiceResult.
 * onPreExecute shows the indicator through CommonUtilities. doInBackground adds device fields and
 * the shared TCYK12.token header, then stores the response token. onPostExecute hides the given
 * ProgressDialog, checks the token and calls the listener. Because result has no initial value, a
 * failed request delivers null unless the token check substitutes its JSON message.
 */
package com.TalviMex.android.TCY_K12.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.TalviMex.android.TCY_K12.TCYK12;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class CallAddrwithDialog extends AsyncTask<String, Void, String> {
    /**
     * Left null until a response arrives; a failed call returns it unchanged.
     */
    String result;
    String message;
    ProgressDialog dialog;
    boolean cancelable;
    boolean touchCancel;
    String TAG = "CallAddr";

    public CallAddrwithDialog(Context mContext, String uriAddr, FormBody.Builder postParameters, CommonUtilities.SERVICE_TYPE type, OnWebServiceResult webResult, final ProgressDialog dialog, String message, boolean cancelable, boolean touchCancel) {
        this.mType = type;
        this.uriAddr = uriAddr;
        this.mContext = mContext;
        this.webResult = webResult;
        this.postParameters = postParameters;
        this.dialog = dialog;
        this.service = service;
        this.message = message;
        this.cancelable = cancelable;
        this.touchCancel = touchCancel;

    }

    Context mContext;
    CommonUtilities.SERVICE_TYPE mType;
    String uriAddr;
    OnWebServiceResult webResult;
    FormBody.Builder postParameters;
    CallAddrwithDialog service;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();


        // Runs on the main thread before doInBackground, so the indicator is shown before the
        // request starts.
        CommonUtilities.showLoadingfromAsync(mContext, this, message, this.cancelable, this.touchCancel);
    }

    @Override
    protected String doInBackground(String... strings) {
        try {

            OkHttpClient client = new OkHttpClient();
            // Appends to the caller's builder; unlike CallAddr, no account, user or beta fields
            // are added.
            postParameters.add("dev", "1");
            postParameters.add("version", "" + CommonUtilities.getAppVersion(mContext));
            postParameters.add("device_id", CommonUtilities.deviceID(mContext));
            postParameters.add("platform", "android");
            postParameters.add("app_flag", "13");
            TCYK12.token = CommonUtilities.getToken(mContext, TCYK12.token);
            FormBody body = postParameters.build();
            Request request = new Request.Builder().url(uriAddr).addHeader("token", TCYK12.token).post(body).build();
            CommonUtilities._Log(CommonUtilities.logs.e, "body", "" + bodyToString(request));
         try {
                Response response = client.newCall(request).execute();


                   // A response without a token header leaves the shared token null.
                   TCYK12.token = response.header("token");

                    // A non-2xx status yields OkHttp's Response.toString text instead of the body.
                    if (!response.isSuccessful())
                        result = response.toString();
                    else
                        result = response.body().string();

            } catch (Exception e) {
                // Clears the shared token, while result keeps its earlier value, which is null on
                // a first failure.
                TCYK12.token = "";
                e.printStackTrace();
            }
        return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Hides the dialog passed to the constructor before any result handling, including after a
        // failure.
        CommonUtilities.hideLoadingfromAsync(dialog);

        if (!CommonUtilities.isValidEnc(mContext, TCYK12.token)) {
            CommonUtilities._Log(CommonUtilities.logs.e, "enc=", "=false");
            result = "{\"success\":0,\"message\":\"Error: Unauthorized access\"}";
        }
        // webResult is called without a null check and may receive null.
        webResult.getWebResponse(result, mType);

    }

    /**
     * Copies the request, writes its body into a Buffer and reads it as UTF-8, returning "did not
     * work" on any exception.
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
