package com.TalviMex.android.TCY_K12.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.TalviMex.android.TCY_K12.TCYK12;
import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.classes.MyProfile;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.Constants;
import com.TalviMex.android.TCY_K12.utils.CustomRequestBody;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Uploads a student's profile picture, or removes it when the path is empty, as a multipart POST
 * to domain two + Constants.UPLOAD_IMAGE_URL (action=browse_image).
 * Fields: user_id, beta_id, dev, app_type, app_flag, platform, version, and the picture as the
 * file part "photo" (absent when removing).
 * The answer is read for: success (1 when done), message (shown), user_img (the new picture's
 * address, "" once removed), which is stored as the "img" pref and shown on the screen that
 * started the upload (MyProfile or the drawer of B2CHomepage).
 * On MyProfile, its upload_progress bar shows while the picture is sent. The loading dialog a
 * caller opened is hidden when the answer arrives.
 */
public class Upload_image extends AsyncTask<String, Integer, String> implements CustomRequestBody.ProgressListener {
    Context context;
    String imagePath;
    String userId;

    public Upload_image(Context context, String imagePath, String userId) {
        this.context = context;
        this.imagePath = imagePath == null ? "" : imagePath;
        this.userId = userId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (context instanceof MyProfile && !imagePath.isEmpty()) {
            ((MyProfile) context).upload_progress.setProgress(0);
            ((MyProfile) context).upload_progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("user_id", userId)
                .addFormDataPart("beta_id", SharedPrefManager.getPrefVal(context, "beta_id"))
                .addFormDataPart("dev", "1")
                .addFormDataPart("app_type", Constants.APP_TYPE)
                .addFormDataPart("app_flag", Constants.APP_FLAG)
                .addFormDataPart("platform", Constants.PLATFORM)
                .addFormDataPart("version", "" + CommonUtilities.getAppVersion(context));
        if (!imagePath.isEmpty()) {
            File file = new File(imagePath);
            body.addFormDataPart("photo", file.getName(), new CustomRequestBody(file, "image/jpg", this));
        }
        String url = CommonUtilities.getDomainTwoUrl(context) + Constants.UPLOAD_IMAGE_URL;
        CommonUtilities._Log(CommonUtilities.logs.e, "Upload_image", "url=" + url + " path=" + imagePath);
        TCYK12.token = CommonUtilities.getToken(context, TCYK12.token);
        Request request = new Request.Builder().url(url).addHeader("token", TCYK12.token).post(body.build()).build();
        try {
            Response response = new OkHttpClient().newCall(request).execute();
            TCYK12.token = response.header("token");
            return response.body().string();
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Upload_image", Log.getStackTraceString(e));
            TCYK12.token = "";
            return "";
        }
    }

    @Override
    public void transferred(int num) {
        publishProgress(num);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (context instanceof MyProfile)
            ((MyProfile) context).upload_progress.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        CommonUtilities.hideLoading();
        if (context instanceof MyProfile)
            ((MyProfile) context).upload_progress.setVisibility(View.GONE);
        CommonUtilities._Log(CommonUtilities.logs.e, "Upload_image", "result=" + result);
        if (result == null || result.isEmpty()) {
            CommonUtilities.showToast(context, Constants.SOMETHING_WRONG);
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            if (object.getInt("success") == 1) {
                String img = object.getString("user_img");
                SharedPrefManager.setPrefVal(context, "img", img);
                if (context instanceof MyProfile)
                    ((MyProfile) context).refreshImage(img);
                else if (context instanceof B2CHomepage)
                    ((B2CHomepage) context).refreshImage(img);
            }
            CommonUtilities.showToast(context, CommonUtilities.checkErrorMessage(result));
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Upload_image", Log.getStackTraceString(e));
            CommonUtilities.showToast(context, Constants.SOMETHING_WRONG);
        }
    }
}
