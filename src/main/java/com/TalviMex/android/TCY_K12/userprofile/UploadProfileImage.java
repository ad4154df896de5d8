/*
 * Uploads an image as the user's profile photo. The constructor prepares a non-cancelable progress
 * dialog and an OkHttp client, and takes the upload name from the last path segment.
 * startUploading compresses the image and sends it in a multipart POST to photo_change_request,
 * together with beta_id and fixed form fields. It does this only when a connection exists. The
 * callbacks dismiss the dialog and show messages on MyProfileTutor.parent; after success they cast
 * the context to MyProfileTutor and reload the profile, so the context passed in must be that
 * activity.
 */
package com.TalviMex.android.TCY_K12.userprofile;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.CompressImageUtil;
import com.TalviMex.android.TCY_K12.utils.CustomRequestBody;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadProfileImage implements CustomRequestBody.ProgressListener {
    String betaId;
    protected String response;
    /**
     * Wraps the compressed file and reports write progress to transferred on this object.
     */
    private CustomRequestBody customrequestBody;
    RequestBody requestBody;
    private String fileName;
    protected ProgressDialog dialog = null;
    private String token = "";
    private String token2 = "";
    String uploadFileName;

    Scanner s;
    protected Context mContext;

    private OkHttpClient client;

    public UploadProfileImage(Context mContext, String uploadFileName, String betaId) {
        dialog = new ProgressDialog(mContext);
        this.mContext = mContext;
        dialog.setCancelable(false);
        this.uploadFileName = uploadFileName;
        this.betaId = betaId;
        dialog.setMessage("Uploading image");
        client = new OkHttpClient();
        // fileName is the last "/" segment, for example "/sdcard/DCIM/pic.png" gives "pic.png". An
        // empty path leaves fileName null.
        if (!this.uploadFileName.equalsIgnoreCase("")) {
            String x[] = this.uploadFileName.split("/");
            fileName = x[x.length - 1];
        }
    }

    public void startUploading() {
        try {
            CommonUtilities._Log(CommonUtilities.logs.e, "upload image", "=" + betaId+" src="+uploadFileName+" name="+fileName);
            // The compressed copy is what gets uploaded, not the file at uploadFileName.
            String compressedImage = CompressImageUtil.getInstance().compressImage(uploadFileName);


            File file = new File(compressedImage);
            customrequestBody = new CustomRequestBody(file, "image/jpg", this);
            // Every field except beta_id and the photo is a fixed value. The photo part is named
            // fileName plus ".jpg", so "pic.png" is sent as "pic.png.jpg".
            requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("action", "multiple_images")
                    .addFormDataPart("beta_id", betaId)
                    .addFormDataPart("type", "3")
                    .addFormDataPart("version", "" + CommonUtilities.getAppVersion(mContext))
                    .addFormDataPart("platform", "android")
                    .addFormDataPart("app_type", "k12")
                    .addFormDataPart("app_flag", "13")
                    .addFormDataPart("photo", fileName + ".jpg", customrequestBody)
                    .build();

            Request request = new Request.Builder().url(CommonUtilities.getDomainTwoUrl(mContext) + "/app/common_services/module_student_records.php/photo_change_request").post(requestBody).build();
            // The request is built before this check. When offline nothing is sent and no dialog
            // or message appears.
            if (NetworkStatus.getInstance(mContext).isConnectedToInternet()) {
                {
                    dialog.show();

                }
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Any transport failure gives the same generic snackbar, with no retry.
                        dialog.dismiss();
                        CommonUtilities.showSnack(MyProfileTutor.parent, "An error occurred! Please try again.");
                        CommonUtilities._Log(CommonUtilities.logs.e, "Failure", "Image Upload Failed");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dialog.dismiss();
                        // The body can be read only once, so it is kept in responseData for the
                        // checks below.
                        String responseData = response.body().string();
                        CommonUtilities._Log(CommonUtilities.logs.e, "Response", responseData);
                        // An empty body is treated as a failed upload.
                        if (responseData.isEmpty())
                        {
                            CommonUtilities.showSnack(MyProfileTutor.parent, "An error occurred! Please try again.");
                        }
                        else
                        {
                            try {
                                JSONObject jsonObject=new JSONObject(responseData);
                                String msg=jsonObject.getString("message");

                                // getString returns the value as a string, so both "success":1 and
                                // "success":"1" count as success.
                                if (jsonObject.getString("success").equalsIgnoreCase("1"))
                                {
                                    // The server's message is shown, then executeQuery("1") on the
                                    // hosting MyProfileTutor reloads the profile.
                                    CommonUtilities.showSnack(MyProfileTutor.parent, msg);
                                    CommonUtilities._Log(CommonUtilities.logs.e, "Response", "success");
                                    ((MyProfileTutor)mContext).executeQuery("1");
                                }

                                else
                                {
                                    // On a refused upload only the server's message is shown, and
                                    // the profile is not reloaded.
                                    CommonUtilities.showSnack(MyProfileTutor.parent, msg);
                                    CommonUtilities._Log(CommonUtilities.logs.e, "Response", "Failure");
                                }
                            }catch (Exception e)
                            {
                                // A reply without "message" or "success" ends here with a generic
                                // error message, and the dialog is already dismissed.
                                e.printStackTrace();
                                CommonUtilities.showSnack(MyProfileTutor.parent, "An error occurred! Please try again.");
                            }
                        }
                    }
                });
            }
        }catch (Exception e)
        {
            // Catches failures before the request is queued, such as compression, file or
            // form-building errors. It logs the stack trace and shows a toast, with no dialog left
            // open because dialog.show has not run yet.
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
            Toast.makeText(mContext, "Error Occured please close this app and open the screen again.", Toast.LENGTH_SHORT).show();

        }

    }
    public interface GetRefresh
    {
        void getRefresh(int refresh);
    }

    /**
     * Progress reports are accepted but ignored, so the dialog shows only its fixed "Uploading
     * image" text.
     */
    @Override
    public void transferred(int num) {

    }
}
