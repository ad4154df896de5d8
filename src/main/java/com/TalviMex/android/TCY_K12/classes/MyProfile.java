/*
 * Shows and edits the user's profile. Name, email, phone, class and picture are read from
 * SharedPrefManager in onCreate, checked by submitData and posted as a form by Edit_Profile
 * through CallAddr. They are written back to preferences only when getWebResponse receives a
 * nonzero success. Changing the picture takes several trips through onActivityResult: a camera
 * capture or gallery pick is rotated by its EXIF orientation, compressed with CompressImage and
 * opened in a square Crop screen, and the crop result is sent by uploadImage through Upload_image.
 * mCurrentPhotoPath carries the camera file from the capture request to its result, while class_id
 * and stream_id carry the spinner choice from onItemSelected to the form and to preferences.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.Customviews.RoundedImageView;
import com.TalviMex.android.TCY_K12.R;
import com.soundcloud.android.crop.Crop;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.network.Upload_image;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.CompressImage;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * The activity is its own listener for clicks on the picture rows and submit button, for the class
 * spinner, and for the CallAddr reply started by Edit_Profile, so all of these callbacks read and
 * write the same instance fields.
 */
public class MyProfile extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener,OnWebServiceResult {

    Toolbar toolbar;
    private RoundedImageView profile_pic;
    private CustomTextviews change_pic_icon,remove_pic_icon;
    private LinearLayout change_pic_lay,remove_pic_lay,class_lay;

    private EditText name_edit,email_edit,phone_edit;

    private Button submit_btn;
    /**
     * Kept as a string because it is sent as a form field; getWebResponse parses it back with
     * Integer.valueOf before saving it under k12_std, so it must hold a decimal number.
     */
    private String class_id;
    String stream_id;
    /**
     * Read once from preferences in onCreate. A value of 0 shows the class row, which in turn
     * makes email optional in submitData; the value is also sent unchanged with the profile form.
     */
    private int user_type;
    private Spinner class_spinner;
    /**
     * Spinner labels in display order. Indexes 0 to 2 map to class_id 5 to 7, and indexes 3 to 6
     * map to class_id 1 to 4, as encoded in onItemSelected and reversed in onCreate.
     */
    String[] classes= {"VI","VII","VIII","IX","X","XI","XII"};


    //// upload image variable
    private Bitmap myBitmap;
    private String selectedImagePath;
    public ProgressBar upload_progress;
    /**
     * Absolute path of the file handed to the camera app. It is set just before the capture intent
     * starts and read again under TAKE_PICTURE in onActivityResult; being static, it is shared by
     * every instance of this activity rather than tied to one.
     */
    static String mCurrentPhotoPath;
    private final static String COMPRESSED_IMAGE_DIRECTORY_NAME = "Compressed Images";
    /**
     * Request codes matched in onActivityResult; the crop screen's result is handled there under
     * its own code as well.
     */
    private final static int SELECT_PICTURE = 1;
    /**
     * Rotation used when the decoded photo is copied, both in the TAKE_PICTURE branch and in
     * getImageFromGallery; it is created once in onCreate.
     */
    private Matrix matrix;
    private final static int TAKE_PICTURE = 2;
    private int rotate = 0;
    TextView class_text;

    /**
     * Only the toolbar's up arrow is handled, acting like the back key; any other item falls
     * through to the superclass, whose answer is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean menuState = false;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                menuState = true;
                break;
            default:
        }
        return menuState || super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        CommonUtilities.getClassName(MyProfile.this);
        CommonUtilities.changeStatusbar(MyProfile.this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("My Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        class_text = findViewById(R.id.class_text);
        upload_progress = findViewById(R.id.upload_progress);
        matrix= new Matrix();

        // k12_std and stream_id are stored as ints and turned into strings here, matching how
        // onItemSelected sets them and Edit_Profile sends them.
        user_type=SharedPrefManager.getIntPrefVal(MyProfile.this,"user_type");
        class_id=SharedPrefManager.getIntPrefVal(MyProfile.this,"k12_std")+"";
        stream_id=SharedPrefManager.getIntPrefVal(MyProfile.this,"stream_id")+"";
        profile_pic = findViewById(R.id.profile_pic);
        change_pic_icon = findViewById(R.id.change_pic_icon);
        remove_pic_icon = findViewById(R.id.remove_pic_icon);
        change_pic_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        remove_pic_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        change_pic_lay = findViewById(R.id.change_pic_lay);
        remove_pic_lay = findViewById(R.id.remove_pic_lay);
        class_lay=findViewById(R.id.class_lay);
        change_pic_lay.setOnClickListener(this);
        remove_pic_lay.setOnClickListener(this);

        name_edit = findViewById(R.id.name_edit);
        email_edit = findViewById(R.id.email_edit);
        phone_edit = findViewById(R.id.phone_edit);

        submit_btn = findViewById(R.id.submit_btn);

        submit_btn.setOnClickListener(this);
        // Each field is filled only when its preference exists, so a missing value leaves the
        // field as the layout defines it.
        if (SharedPrefManager.getPrefVal(MyProfile.this, "common_name") != null) {
            name_edit.setText(SharedPrefManager.getPrefVal(MyProfile.this, "common_name"));

        }
        if (SharedPrefManager.getPrefVal(MyProfile.this, "email") != null) {
            email_edit.setText(SharedPrefManager.getPrefVal(MyProfile.this, "email"));

        }
        if (SharedPrefManager.getPrefVal(MyProfile.this, "img") != null) {
            refreshImage(SharedPrefManager.getPrefVal(MyProfile.this, "img"));

        }
        if (SharedPrefManager.getPrefVal(MyProfile.this, "common_phone") != null) {
            phone_edit.setText(SharedPrefManager.getPrefVal(MyProfile.this, "common_phone"));

        }
        try {
            class_spinner = findViewById(R.id.class_spinner);
            class_spinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, classes));
            class_spinner.setOnItemSelectedListener(this);
            // Maps the stored class id to a spinner index, the reverse of onItemSelected. Ids 1 to
            // 4 land on IX to XII, so id 2 gives 2 - 1 + 3 = 4, which is X. Ids 5 to 7 land on VI
            // to VIII, and an id above 7 leaves the spinner on its first item.
            int class_id_int = Integer.parseInt(class_id);
            if(class_id_int<=4){
                int ans=Integer.parseInt(class_id)-1+3;
                class_spinner.setSelection(ans);
            }else if(class_id_int<=7){
                if(class_id_int==5)class_spinner.setSelection(0);
                if(class_id_int==6)class_spinner.setSelection(1);
                if(class_id_int==7)class_spinner.setSelection(2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The class row is shown only for user type 0; hiding it also makes isShown false, which
        // submitData uses to decide whether email is required.
        if(user_type==0) {
            class_lay.setVisibility(View.VISIBLE);
        }else {
            class_lay.setVisibility(View.GONE);

        }

        if (!SharedPrefManager.getPrefVal(MyProfile.this, "img").equals("")) {
            refreshImage(SharedPrefManager.getPrefVal(MyProfile.this, "img"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_pic_lay:

                // Checked before the option dialog opens; without a connection an error dialog is
                // shown and nothing else happens.
                if (NetworkStatus.getInstance(MyProfile.this).isConnectedToInternet()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(MyProfile.this);

                    View alertView = LayoutInflater.from(MyProfile.this).inflate(R.layout.change_profile, null);
                    CustomTextviews cross = alertView.findViewById(R.id.cross);
                    CustomTextviews camera_icon,upload_icon;
                    TextView take_image_text,upload_image_text;
                    camera_icon=alertView.findViewById(R.id.camera_icon);
                    upload_icon=alertView.findViewById(R.id.upload_icon);
                    take_image_text=alertView.findViewById(R.id.take_image_text);
                    upload_image_text=alertView.findViewById(R.id.upload_image_text);
                    TextView title=alertView.findViewById(R.id.title);
                    title.setText(getString(R.string.select_option));
                    camera_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
                    upload_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
                    take_image_text.setText(getString(R.string.take_image));
                    cross.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
                    take_image_text.setText(getString(R.string.take_image));

                    builder.setView(alertView);
                    final AlertDialog dialog = builder.create();
                    // The camera icon and the caption below it run the same steps. The capture
                    // intent starts only if some app can handle it and createImageFile succeeds;
                    // an IOException leaves photoFile null, and the tap then does nothing more.
                    camera_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent picture = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            if (picture.resolveActivity(MyProfile.this.getPackageManager()) != null) {
                                File photoFile = null;
                                try {
                                    photoFile = createImageFile();
                                } catch (IOException ex) {
                                }
                                // Continue only if the File was successfully created
                                if (photoFile != null) {
                                    // onActivityResult finds the photo through this stored path
                                    // rather than through the result intent, so it must be set
                                    // before the camera app is launched.
                                    mCurrentPhotoPath = photoFile.getAbsolutePath();
                                    picture.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(photoFile));
                                    startActivityForResult(picture, TAKE_PICTURE);
                                }
                            }
                        }
                    });
                    take_image_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent picture = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            if (picture.resolveActivity(MyProfile.this.getPackageManager()) != null) {
                                File photoFile = null;
                                try {
                                    photoFile = createImageFile();
                                } catch (IOException ex) {
                                }
                                // Continue only if the File was successfully created
                                if (photoFile != null) {
                                    mCurrentPhotoPath = photoFile.getAbsolutePath();
                                    picture.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(photoFile));
                                    startActivityForResult(picture, TAKE_PICTURE);
                                }
                            }
                        }
                    });
                    // Gallery pick, shared with the caption handler below; the chosen image's Uri
                    // comes back under SELECT_PICTURE.
                    upload_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            photoPickerIntent.setType("image/*");
                            startActivityForResult(photoPickerIntent, SELECT_PICTURE);
                        }
                    });
                    upload_image_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            photoPickerIntent.setType("image/*");
                            startActivityForResult(photoPickerIntent, SELECT_PICTURE);
                        }
                    });
                    cross.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                } else {
                    CommonUtilities.showDialog(MyProfile.this, "Connectivity Error", getString(R.string.error_no_network));

                }

                break;
            case R.id.remove_pic_lay:
                if (NetworkStatus.getInstance(MyProfile.this).isConnectedToInternet()) {

                    String img="";
                    // Removing the picture reuses the upload task with an empty image path where
                    // uploadImage passes the cropped file's path. The user id from preferences
                    // identifies the account, and unlike uploadImage no loading indicator is
                    // shown.
                    Upload_image k12_upload_images = new Upload_image(MyProfile.this, img, SharedPrefManager.getPrefVal(MyProfile.this, "user_id"));
                    k12_upload_images.execute();


                } else {
                    CommonUtilities.showDialog(MyProfile.this, "Connectivity Error", getString(R.string.error_no_network));

                }

                break;
            case R.id.submit_btn:
                submitData();
                break;

        }
    }

    /**
     * Runs the checks in order and stops at the first failure, which focuses that field and sets
     * its error. Only when every check passes is Edit_Profile called. Email is required only while
     * the class row is hidden, and any non-empty email must pass CommonUtilities.isEmailValid.
     */
    private void submitData() {
        if (name_edit.getText().toString().trim().equalsIgnoreCase("")) {
            name_edit.requestFocus();
            name_edit.setError("Enter your name");
        }
        else if (email_edit.getText().toString().trim().equalsIgnoreCase("")&&!class_lay.isShown()) {
            email_edit.requestFocus();
            email_edit.setError("Enter email address");
        }
        else if (phone_edit.getText().toString().trim().equalsIgnoreCase("")) {
            phone_edit.requestFocus();
            phone_edit.setError("Enter your phone");
        }
        else if (name_edit.getText().toString().trim().equalsIgnoreCase("") && email_edit.getText().toString().equalsIgnoreCase("")&&
                phone_edit.getText().toString().equalsIgnoreCase("")) {
            name_edit.requestFocus();
            name_edit.setError("Enter your name");
        }
        else if (!email_edit.getText().toString().trim().equalsIgnoreCase("") && !CommonUtilities.isEmailValid(email_edit.getText().toString().trim())){
            email_edit.requestFocus();
            email_edit.setError("Enter valid email address");
        }
        else if (phone_edit.getText().toString().trim().trim().length() < 10) {
            phone_edit.requestFocus();
            phone_edit.setError("Enter valid mobile number");
        } else if (phone_edit.getText().toString().trim().length() > 10) {
            phone_edit.requestFocus();
            phone_edit.setError("Enter valid mobile number");
        }  else {
            Edit_Profile();
        }
    }

    CallAddr service;

    /**
     * Sends every profile field as a form post, including class_id and stream_id as last set by
     * onCreate or onItemSelected. The reply arrives in getWebResponse tagged EDIT_PROFILE. The
     * request is built before the connection check but runs only when connected; otherwise a toast
     * is shown and no loading indicator appears.
     */
    public void Edit_Profile() {
        FormBody.Builder formBuilder = new FormBody.Builder();

        formBuilder.add("action", "edit_profile");
        formBuilder.add("user_id", SharedPrefManager.getPrefVal(MyProfile.this, "user_id"));
        formBuilder.add("name", name_edit.getText().toString().trim());
        formBuilder.add("email", email_edit.getText().toString().trim());
        formBuilder.add("phone", phone_edit.getText().toString().trim());
        formBuilder.add("class_id", class_id);
        formBuilder.add("stream_id", stream_id);
        formBuilder.add("user_type", user_type+"");


        // The endpoint is the domain from CommonUtilities plus a fixed service path, and the last
        // argument registers this activity to receive the reply.
        service = new CallAddr(MyProfile.this,
                CommonUtilities.getDomainOneUrl(MyProfile.this) + "/app/sas_wts_Services/k12_app_services_20.php",
                formBuilder, CommonUtilities.SERVICE_TYPE.EDIT_PROFILE, MyProfile.this);

        if (NetworkStatus.getInstance(MyProfile.this).isConnectedToInternet()) {
            // The loading indicator is given the service object, and getWebResponse hides it as
            // its first step when the reply arrives.
            CommonUtilities.showLoading(MyProfile.this, service, "Changes taking place...", false, false);
            service.execute();

        } else {
            CommonUtilities.showToast(MyProfile.this, getString(R.string.error_no_network));

        }

    }

    /**
     * Turns the spinner index into the class id the server uses; for example, index 4 (X) gives
     * class_id "2", and every branch resets stream_id to "0". The values are only held here: they
     * are sent on the next Edit_Profile and reach preferences only after a successful reply.
     */
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        switch (i) {
            case 0:
                class_id="5";
                stream_id="0";
                break;
            case 1:
                class_id="6";
                stream_id="0";
                break;
            case 2:
                class_id="7";
                stream_id="0";
                break;
            case 3:
                class_id="1";
                stream_id="0";
                break;
            case 4:
                class_id="2";
                stream_id="0";
                break;
            case 5:
                class_id="3";
                stream_id="0";
                break;
            case 6:
                class_id="4";
                stream_id="0";
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
    private int getClassSelection(String std,String stream){
        int ans=0;
        if(std.equalsIgnoreCase("1")&&stream.equalsIgnoreCase("0"))ans=0;
        else if(std.equalsIgnoreCase("2")&&stream.equalsIgnoreCase("0"))ans=1;
        else if(std.equalsIgnoreCase("3")&&stream.equalsIgnoreCase("1"))ans=2;
        else if(std.equalsIgnoreCase("3")&&stream.equalsIgnoreCase("2"))ans=3;
        else if(std.equalsIgnoreCase("4")&&stream.equalsIgnoreCase("1"))ans=4;
        else if(std.equalsIgnoreCase("4")&&stream.equalsIgnoreCase("2"))ans=5;
        return ans;
    }

    /**
     * Hides the loading indicator for any service type, then handles only EDIT_PROFILE. A nonzero
     * success saves the edited text and class to preferences and then shows the server's message
     * in a dialog. A zero success shows the message without saving. Unparsable JSON, a missing key
     * or a non-numeric class_id all end in the catch, which shows a toast.
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType) {
        CommonUtilities.hideLoading();


        switch (serviceType) {
            case EDIT_PROFILE:

                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("success") != 0) {
                        SharedPrefManager.setPrefVal(MyProfile.this, "common_name", name_edit.getText().toString());
                        SharedPrefManager.setPrefVal(MyProfile.this, "email", email_edit.getText().toString());
                        SharedPrefManager.setPrefVal(MyProfile.this, "common_phone", phone_edit.getText().toString());
                        // The saved class values are what onCreate reads the next time it
                        // positions the spinner.
                        SharedPrefManager.setIntPrefVal(MyProfile.this, "k12_std", Integer.valueOf(class_id));
                        SharedPrefManager.setIntPrefVal(MyProfile.this, "stream_id", Integer.valueOf(stream_id));
                        AlertDialog.Builder builder = new AlertDialog.Builder(MyProfile.this);

                        View alertView = LayoutInflater.from(MyProfile.this).inflate(R.layout.alert_dialog, null);

                        TextView title = alertView.findViewById(R.id.title);
                        View header_separator = alertView.findViewById(R.id.header_separator);
                        TextView cross = alertView.findViewById(R.id.cross);
                        TextView text = alertView.findViewById(R.id.text);
                        Button positive = alertView.findViewById(R.id.positive);
                        Button negative = alertView.findViewById(R.id.negative);

                        CommonUtilities.setTypeface(MyProfile.this, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);

                        // Only the positive button stays visible; the title, separator and cross
                        // are also hidden below, so the dialog shows just the server's message.
                        negative.setVisibility(View.GONE);

                        title.setText(String.format("Profile changed"));

                        text.setText(json.getString("message"));
                        title.setVisibility(View.GONE);
                        header_separator.setVisibility(View.GONE);
                        cross.setVisibility(View.GONE);

                        // Because the dialog is not cancelable, it ends only through the positive
                        // button, which also closes this screen.
                        builder.setCancelable(false);

                        builder.setView(alertView);
                        final android.app.AlertDialog dialog = builder.create();

                        positive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                MyProfile.this.finish();
                            }
                        });

                        cross.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                                MyProfile.this.finish();

                            }
                        });

                        dialog.show();

                    } else {
                        CommonUtilities.showDialog(MyProfile.this, "", json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtilities.showToast(MyProfile.this, "Something went wrong. Try later.");
                }

                break;
        }
    }

    /**
     * Ignores any result that is not OK, such as a cancelled camera, picker or crop. The capture
     * and gallery branches each prepare a compressed copy and start the square crop, and the crop
     * branch then uploads the result, so one picture change passes through this method twice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 6709: // result of the crop screen
                    try {
                        // Crop.getOutput gives the Uri the crop wrote to, which is the compressed
                        // file that the other branches pass as both source and destination.
                        CommonUtilities._Log(CommonUtilities.logs.e, "handleCrop ", " Crop.getOutput(result) " + Crop.getOutput(data).getPath());
                        uploadImage(Crop.getOutput(data).getPath());

                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
                        CommonUtilities.showToast(MyProfile.this, "Something went wrong. Try later.");
                    }

                    break;
                case TAKE_PICTURE:
                    try {

                        // Broadcasts the new photo file to the media scanner so that it is added
                        // to the device's media store.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File f = new File(mCurrentPhotoPath);
                        Uri contentUri = Uri.fromFile(f);
                        mediaScanIntent.setData(contentUri);
                        MyProfile.this.sendBroadcast(mediaScanIntent);
                        /////////////////START THE IMAGE COMPRESSING AND ROTATING
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        // RGB_565 stores two bytes per pixel instead of four, which halves the
                        // memory used by the decoded photo.
                        bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                        Bitmap mBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
                        try {
                            // Reads the EXIF orientation tag, defaulting to normal when it is
                            // absent; only the 90, 180 and 270 cases change rotate.
                            ExifInterface exif = new ExifInterface(contentUri.getPath());
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                            switch (orientation) {
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    rotate = 90; //setting the rotating degree.
                                    break;

                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    rotate = 180;
                                    break;

                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    rotate = 270;
                                    break;

                            }
                            matrix.postRotate(rotate);
                            // Builds the rotated copy from the decoded bitmap, using the outWidth
                            // and outHeight that decoding recorded in bmOptions.
                            myBitmap = Bitmap.createBitmap(mBitmap, 0, 0, bmOptions.outWidth, bmOptions.outHeight, matrix, true); ///Here Taking myBitmap value

                            /////////START RESIZING IMAGE TO SD CARD FROM BITMAP
                            selectedImagePath = CompressImage.compressImage(mCurrentPhotoPath);
                            Uri destination = Uri.fromFile(new File(selectedImagePath));
                            // The compressed path is both the crop's input and its output, so the
                            // crop replaces that file in place.
                            Crop.of(destination, destination).asSquare().start(this);

                        } catch (IOException e) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
                        CommonUtilities.showToast(MyProfile.this, "Something went wrong. Try later.");
                    }
                    break;
                case SELECT_PICTURE:
                    try {
                        Uri selectedImageUri = data.getData();
                        String gViewSelectedImagePath = null;
                        if (data.getData().toString().startsWith("file:///")) {
                            gViewSelectedImagePath = data.getData().toString().replace("file:///", "");
                            getImageFromGallery(gViewSelectedImagePath);
                        }
                        else {
                            Uri uri = data.getData();
                            String catchImage_path = null;
                            if (data.getData().toString().startsWith("content://com.google.android.apps.photos.content")) {
                                try {
                                    InputStream inputStream = getContentResolver().openInputStream(Uri.parse(uri.toString()));
                                    Bitmap thumbnail = BitmapFactory.decodeStream(inputStream);
                                    inputStream.close();
                                    // storeImage returns null when its folder cannot be created;
                                    // getAbsolutePath then throws, and the outer catch shows the
                                    // toast.
                                    catchImage_path = storeImage(thumbnail).getAbsolutePath();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                catchImage_path = getPath(uri, SELECT_PICTURE);
                            }
                            if (catchImage_path == null) {
                                CommonUtilities.showToast(MyProfile.this, "Unsupported file");
                            } else {
                                gViewSelectedImagePath = catchImage_path;
                                getImageFromGallery(gViewSelectedImagePath);
                            }
                        }
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
                        CommonUtilities.showToast(MyProfile.this, "Something went wrong. Try later.");
                    }
                    break;
            }
        }
    }

    /**
     * Uploads the cropped file for the user id stored in preferences. Unlike Edit_Profile, the
     * loading indicator here is given no service object.
     */
    private void uploadImage(final String path) {

        if (NetworkStatus.getInstance(MyProfile.this).isConnectedToInternet()) {
            Upload_image k12_upload_images = new Upload_image(MyProfile.this, path, SharedPrefManager.getPrefVal(MyProfile.this, "user_id"));
            CommonUtilities.showLoading(MyProfile.this, null, "Loading", false, false);

            k12_upload_images.execute();

        } else {
            CommonUtilities.showToast(MyProfile.this, getString(R.string.error_no_network));
        }


    }

    /**
     * Applies the same rotate, compress and square-crop steps as the TAKE_PICTURE branch, but to a
     * path chosen from the gallery. A file that cannot be decoded makes createBitmap throw, and
     * that failure ends in the toast below.
     */
    private void getImageFromGallery(String gViewSelectedImagePath) {
        try {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap mBitmap = BitmapFactory.decodeFile(gViewSelectedImagePath, bmOptions);

            ExifInterface exif = new ExifInterface(gViewSelectedImagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90; //setting the rotating degree.
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }

            matrix.postRotate(rotate);
            myBitmap = Bitmap.createBitmap(mBitmap, 0, 0, bmOptions.outWidth, bmOptions.outHeight, matrix, true); ///Here Taking myBitmap value
            selectedImagePath = CompressImage.compressImage(gViewSelectedImagePath);
            Uri destination = Uri.fromFile(new File(selectedImagePath));
            Crop.of(destination, destination).asSquare().start(this);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities.showToast(MyProfile.this, "Exception Unsupported file");
        }
    }

    /**
     * Writes the bitmap as PNG to the file from getOutputMediaFile and returns that file, or null
     * when no file could be made. An IOException while writing is swallowed, so the returned file
     * may be empty or partly written.
     */
    private File storeImage(Bitmap image) {
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (IOException e) {
        }
        return pictureFile;
    }

    /**
     * Create a File for saving an image
     */
    private File getOutputMediaFile() {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/tcyk12");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        String mImageName = "MI_" + timeStamp + ".jpg";
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
        return mediaFile;
    }

    /**
     * Looks up the path stored in the media store's DATA column for this Uri, reading only the
     * first row. A null column value is returned as null, which the caller reports as an
     * unsupported file.
     */
    public String getPath(Uri uri, int CODE) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "sheet_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // File.createTempFile inserts a unique number between the prefix and the suffix, so each
        // capture gets its own file in the public Pictures directory; the file is created empty
        // for the camera app to fill.
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        return image;
    }

    /**
     * Posts its work to the UI thread, so it can be called from any thread. An empty URL shows the
     * placeholder image. Otherwise Glide loads the URL with both disk and memory caching turned
     * off, so each call fetches the image again, and it falls back to the placeholder on error.
     */
    public void refreshImage(final String fileurl) {
        try {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    if (fileurl.equalsIgnoreCase(""))
                        profile_pic.setImageResource(R.drawable.upload_your_pic);
                    else Glide.with(MyProfile.this).load(fileurl).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                            .error(R.drawable.upload_your_pic)
                            .into(profile_pic);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
