/*
 * Lets the user pick a certificate image from the gallery, preview it and send a compressed copy
 * as a multipart form. onActivityResult resolves the chosen Uri to imagePath and enables the
 * upload button. upload() compresses that path, builds the request and posts it asynchronously
 * with OkHttp. showResult reports the outcome on the UI thread. After a successful upload the
 * button stays disabled until a new image is picked.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.TCYK12;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.CompressImageUtil;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The tutor's (TPI) certificate upload: a photo of the certificate is picked from the gallery,
 * previewed, compressed and sent.
 * Server: multipart POST D2 /app/common_services/module_student_records.php/upload_certificate
 * with beta_id, user_id, platform, app_type, app_flag and the image as "photo". Reads success and
 * message.
 */
public class UploadCertificate extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that ties the gallery chooser to its result in onActivityResult.
     */
    private static final int SELECT_PICTURE = 1;
    ImageView certificate_image;
    TextView status_text;
    Button btn_upload;
    /**
     * File-system path of the picked image, set from the resolved Uri; upload() compresses from
     * it.
     */
    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_certificate);
        // getSupportActionBar() is non-null below only because this toolbar is installed as the
        // action bar first; its up arrow is handled in onOptionsItemSelected.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("TPI Certificate");

        certificate_image = (ImageView) findViewById(R.id.certificate_image);
        status_text = (TextView) findViewById(R.id.status_text);
        btn_upload = (Button) findViewById(R.id.btn_upload);
        // Both buttons share this activity as their listener; onClick tells them apart by view id.
        btn_upload.setOnClickListener(this);
        findViewById(R.id.btn_choose).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_choose) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select certificate"), SELECT_PICTURE);
        } else if (v.getId() == R.id.btn_upload) {
            upload();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed pick for this request that carries a Uri is handled; a cancelled
        // chooser or an empty result leaves the preview and button as they were.
        if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // The Uri is turned into a path because Glide's File load here and the compressor in
            // upload() both work on files; when no path results, the pick is rejected with a
            // toast.
            imagePath = CommonUtilities.getPath(this, uri);
            if (imagePath == null) {
                CommonUtilities.showToast(this, "Unsupported file");
                return;
            }
            Glide.with(this).load(new File(imagePath)).into(certificate_image);
            status_text.setText("Tap Upload to send this certificate");
            // The upload button is enabled only once a previewable path exists.
            btn_upload.setEnabled(true);
        }
    }

    private void upload() {
        // Connectivity is checked before any compression or request building, so an offline tap
        // changes neither the button nor the loader.
        if (!NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CommonUtilities.showSnack(findViewById(R.id.parent), "Please check your internet connection.");
            return;
        }
        try {
            // compressImage returns the path of the compressed file, and that file is what gets
            // uploaded; a failure here or while building the request lands in the outer catch,
            // which logs it and shows a toast.
            File file = new File(CompressImageUtil.getInstance().compressImage(imagePath));
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("beta_id", SharedPrefManager.getPrefVal(this, "beta_id"))
                    .addFormDataPart("user_id", SharedPrefManager.getPrefVal(this, "user_id"))
                    .addFormDataPart("platform", "android")
                    .addFormDataPart("app_type", "k12")
                    .addFormDataPart("app_flag", "13")
                    .addFormDataPart("photo", file.getName(), RequestBody.create(MediaType.parse("image/jpg"), file))
                    .build();
            // getToken receives the current shared value; its result is stored back into
            // TCYK12.token and then sent in the token header.
            TCYK12.token = CommonUtilities.getToken(getApplicationContext(), TCYK12.token);
            Request request = new Request.Builder()
                    .url(CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/module_student_records.php/upload_certificate")
                    .addHeader("token", TCYK12.token)
                    .post(body).build();
            // The button is disabled and the loader shown only after the request is fully built,
            // so an exception above never leaves the screen in the uploading state.
            btn_upload.setEnabled(false);
            CommonUtilities.showLoading(this, null, "Uploading...", false, false);
            // enqueue runs the call off the main thread; both callbacks report through showResult,
            // which moves the UI work back to the main thread.
            new OkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    showResult("An error occurred! Please try again.", false);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A body that is not JSON, or that lacks message or success, falls into the
                    // generic error. Only success == 1 counts as uploaded:
                    // {"success":0,"message":"Invalid"} shows "Invalid" and re-enables the button.
                    String result = response.body().string();
                    try {
                        JSONObject object = new JSONObject(result);
                        showResult(object.getString("message"), object.getInt("success") == 1);
                    } catch (Exception e) {
                        showResult("An error occurred! Please try again.", false);
                    }
                }
            });
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "UploadCertificate", Log.getStackTraceString(e));
            CommonUtilities.showToast(this, "Could not read the image");
        }
    }

    private void showResult(final String message, final boolean uploaded) {
        // The callbacks arrive on OkHttp's thread, so the loader, label and button are changed
        // inside runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtilities.hideLoading();
                status_text.setText(message);
                // A failed upload can be sent again; a sent one needs a new image first.
                btn_upload.setEnabled(!uploaded);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is handled like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
