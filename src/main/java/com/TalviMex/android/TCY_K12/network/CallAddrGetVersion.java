/*
 * Fetches the app's Play Store details page on a background thread and extracts the published
 * version string from its HTML. On any mismatch or error it falls back to the installed version
 * name. No onPostExecute is defined, so callers read the value through the AsyncTask result, for
 * example with get() or their own override.
 */
package com.TalviMex.android.TCY_K12.network;

import android.content.Context;
import android.os.AsyncTask;

import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CallAddrGetVersion extends AsyncTask<String, Void, String> {
    String url;
    /**
     * Never assigned, so the constructor logs it as 0.
     */
    int Servicetype;
    String result = "";
    Context context;

    public CallAddrGetVersion(Context context) {
        this.context = context;
        url = "https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=en";
        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrGet", "Servicetype=" + Servicetype + " url=" + url);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(url).build();

        try {
            Response response = client.newCall(request).execute();

            result = response.body().string();
            String startString = "softwareVersion";
            // Take the text between the first '>' and the first '<' after the marker; otherwise fall back to the installed version
            if (result != null && result.contains(startString)) {
                String[] t = result.split(startString);
                // With t[1] = "\">A.B</div>", '>' is at index 1 and '<' at index 5, giving
                // substring(2, 5) = "A.B". If '<' is missing or comes before '>', substring throws
                // and the catch below returns the installed version.
                result = t[1].substring(t[1].indexOf('>') + 1, t[1].indexOf('<')).trim();
                CommonUtilities._Log(CommonUtilities.logs.e, startString, "if result=" + result);
            } else
                result = CommonUtilities.getAppVersionName(context);
            CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrGet", "Version result v=" + result);

        } catch (Exception e) {
            // Network errors and parse failures both end here.
            result = CommonUtilities.getAppVersionName(context);
            e.printStackTrace();

        }
        return result;
    }
}
