/*
 * Builds the app's side navigation drawer: it inflates one layout, fills each menu row's icon,
 * label and arrow, and sends every tap through a single onClick switch that closes the host drawer
 * and opens the matching screen or web link. A profile-picture flow lets the user pick from the
 * gallery or take a photo, compresses the file, reads its EXIF orientation and opens a square crop
 * screen; onActivityResult then uploads the cropped file and starts Upload_image_service. Several
 * fields carry state between calls: mCurrentPhotoPath is set before the camera opens and read when
 * its result arrives, alongside selectedImagePath, rotate and matrix. onCreateView must run before
 * refreshImage or any result handling, because v, profile_pic and matrix are created there.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.Customviews.RoundedImageView;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.classes.BuyPacksNew;
import com.TalviMex.android.TCY_K12.classes.ContactUsNew;
import com.TalviMex.android.TCY_K12.classes.MyDownloadedTests;
import com.TalviMex.android.TCY_K12.classes.NotificationsActivity;
import com.TalviMex.android.TCY_K12.classes.Settings;
import com.TalviMex.android.TCY_K12.classes.SubjectiveTestDirectUploadStartScreen;
import com.TalviMex.android.TCY_K12.classes.TourGuide;
import com.TalviMex.android.TCY_K12.classes.WebLink;
import com.soundcloud.android.crop.Crop;
import com.TalviMex.android.TCY_K12.loadImages.Loader;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.network.Upload_image;
import com.TalviMex.android.TCY_K12.network.Upload_image_service;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.CompressImage;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The fragment is the click listener for every row, so each row's view id picks a branch in
 * onClick.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener{

    /**
     * Both fields are set by setUp and used only behind isDrawerOpen(), which returns false.
     */
    private View mFragmentContainerView;
    private DrawerLayout drawer;
    /**
     * Holds the Intent for Upload_image_service built in onActivityResult; as a static field it is
     * shared by every instance of this fragment.
     */
    public static Intent intent;
    RoundedImageView profile_pic;
    CustomTextviews pencil_icon;
    View v;
    RelativeLayout profile_pic_edit_icon, pic_header;
    /**
     * The two request codes tell the gallery result apart from the camera result in
     * onActivityResult. They must differ from each other and from the crop result code handled
     * there.
     */
    private static final int SELECT_PICTURE = 1;
    private static final int TAKE_PICTURE = 2;
    /**
     * Rotation for the gallery bitmap. It is created in onCreateView, so onActivityResult depends
     * on the view having been created first.
     */
    Matrix matrix;
    /**
     * Degrees read from EXIF (90, 180 or 270). It is a field, so an orientation that matches no
     * case keeps whatever value an earlier result left.
     */
    int rotate = 0;
    /**
     * Static, so the camera file path set before launching the capture is still available when the
     * result returns, even if this fragment instance is recreated in the same process.
     */
    static String mCurrentPhotoPath;
    /**
     * Label sent with the buy-pack screen; it is set only for k12_std values 1 to 4.
     */
    String class_name;

    CallAddr upload_image;
    private String selectedImagePath;
    Loader loader;

    View share,rate,feedbk,about,help,buy,notifications,tutor,setting,upload_direct,tour_guide;
    CustomTextviews user_name,student_code;

    CustomTextviews tour_guide_icon,tour_guide_nav;
    TextView notification_txt;
    CustomTextviews notification_navy;
    CustomTextviews notification_icon;
    CustomTextviews feedbk_icon;
    CustomTextviews feedbk_navy;
    TextView feedbk_txt,tour_gide_txt;
    CustomTextviews buy_icon,buy_navy;
    TextView buy_txt;
    CustomTextviews share_icon,rate_icon,help_icon,tutor_icon,share_navy,rate_navy,help_navy,tutor_navy;
    TextView share_txt,rate_txt,about_txt,help_txt,tutor_txt;
    CustomTextviews about_icon,about_navy,settings_icon,settings_navy;
    TextView settings_txt;
    CustomTextviews upload_direct_icon,upload_direct_navy;
    TextView upload_direct_text;
    String market,except_market;
    public NavigationDrawerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.navigation_drawer, container, false);
        CommonUtilities.getClassNameFragment(this);
        // init looks up every view through v, so it must run after the inflate above.
        init();
        // Created after init; init only loads a remote image and never touches the matrix.
        matrix = new Matrix();
        return v;
    }



    /**
     * Each menu row is an included layout with the same child ids (item_icon, navigation,
     * item_name). Looking them up inside the row view, rather than on v, finds that row's own
     * children. Every row then gets a label, an icon glyph from a string resource, icon and arrow
     * fonts, a tint and the Calibri label face.
     */
    private void  init(){
        pic_header = v.findViewById(R.id.pic_header);
        profile_pic_edit_icon = v.findViewById(R.id.profile_pic_edit_icon);
        // Hidden, but a listener is still registered below, so it only reacts if something makes
        // it visible.
        profile_pic_edit_icon.setVisibility(View.GONE);
        user_name = (CustomTextviews)v.findViewById(R.id.student_name);
        user_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, 0);
        student_code = (CustomTextviews)v.findViewById(R.id.student_code);

        user_name.setText(SharedPrefManager.getPrefVal(getActivity(), "common_name"));
        // An empty stored code hides the line instead of showing a bare prefix. For example, a
        // stored "AB12" shows "Student Code AB12".
        if(!SharedPrefManager.getPrefVal(getActivity(), "student_code").equalsIgnoreCase("")) {
            student_code.setText("Student Code " + SharedPrefManager.getPrefVal(getActivity(), "student_code"));
        }
        else
        {
            student_code.setVisibility(View.GONE);
        }
        profile_pic = v.findViewById(R.id.profile_pic);
        pencil_icon = v.findViewById(R.id.pencil_icon);
        share = v.findViewById(R.id.share);
        tutor = v.findViewById(R.id.refer_tutor);
        setting =  v.findViewById(R.id.settings);

        rate =  v.findViewById(R.id.rate_us);
        feedbk =  v.findViewById(R.id.contact);
        about =  v.findViewById(R.id.about_us);
        help =  v.findViewById(R.id.help);
        buy  = v.findViewById(R.id.buy_pack);
        notifications =  v.findViewById(R.id.notifications);
        upload_direct = v.findViewById(R.id.upload_direct);
        tour_guide = v.findViewById(R.id.tour_guide);


        // About is set visible here but hidden again further down, so it ends up hidden;
        // upload_direct and tutor stay hidden.
        upload_direct.setVisibility(View.GONE);
        about.setVisibility(View.VISIBLE);
        tutor.setVisibility(View.GONE);
        pencil_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);

        // The buy row follows the same pattern as every row below: glyph text in the icon font,
        // the same font for the navigation arrow, and a hex tint parsed by Color.parseColor.
        buy_icon = buy.findViewById(R.id.item_icon);
        buy_navy = buy.findViewById(R.id.navigation);
        buy_txt = buy.findViewById(R.id.item_name);
        buy_txt.setText("Buy Credits");
        buy_icon.setText(getActivity().getString(R.string.buy_icon));
        buy_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        buy_navy.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        buy_icon.setTextColor(Color.parseColor("#497C53"));
        CommonUtilities.setTypeface(getActivity(), buy_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);


        notification_icon = notifications.findViewById(R.id.item_icon);
        notification_navy = notifications.findViewById(R.id.navigation);
        notification_txt = notifications.findViewById(R.id.item_name);
        notification_txt.setText("Notifications");
        notification_icon.setText(getString(R.string.icon_bell));
        notification_icon.setTextColor(Color.parseColor("#FBC02D"));
        notification_navy.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        // This icon uses the AWESOME face while its arrow uses ICON_FONT. The glyph in
        // R.string.icon_bell must exist in the AWESOME font, or it renders as a missing character.
        notification_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.AWESOME, 0);
        CommonUtilities.setTypeface(getActivity(), notification_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);

        // refer a tutor
        tutor_icon = tutor.findViewById(R.id.item_icon);
        tutor_navy = tutor.findViewById(R.id.navigation);
        tutor_txt = tutor.findViewById(R.id.item_name);
        tutor_txt.setText("Refer Tutor");
        tutor_icon.setText(getActivity().getString(R.string.tutor_icon));
        tutor_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        tutor_navy.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        tutor_icon.setTextColor(Color.parseColor("#45bc9c"));
        CommonUtilities.setTypeface(getActivity(), tutor_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);




        rate_icon = rate.findViewById(R.id.item_icon);
        rate_navy = rate.findViewById(R.id.navigation);
        rate_txt = rate.findViewById(R.id.item_name);
        rate_txt.setText("Rate Us");
        rate_icon.setText(getActivity().getString(R.string.rate_icon));
        rate_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        rate_navy.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        rate_icon.setTextColor(Color.parseColor("#eba51d"));
        CommonUtilities.setTypeface(getActivity(), rate_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);


        // This row is labelled "My Downloaded Tests" and its click opens MyDownloadedTests, even
        // though its id and fields are named about.
        about.setVisibility(View.GONE);
        about_icon = about.findViewById(R.id.item_icon);
        about_navy = about.findViewById(R.id.navigation);
        about_txt = about.findViewById(R.id.item_name);
        about_txt.setText("My Downloaded Tests");
        about_icon.setText(getActivity().getString(R.string.about_us_icon));
        about_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        about_navy.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        about_icon.setTextColor(Color.parseColor("#55acee"));
        CommonUtilities.setTypeface(getActivity(), about_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);


        share_icon = share.findViewById(R.id.item_icon);
        share_navy = share.findViewById(R.id.navigation);
        share_txt = share.findViewById(R.id.item_name);
        share_txt.setText("Share");
        share_icon.setText(getActivity().getString(R.string.share_app_icon));
        share_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        share_navy.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        share_icon.setTextColor(Color.parseColor("#de6839"));
        CommonUtilities.setTypeface(getActivity(), share_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);


        settings_icon = setting.findViewById(R.id.item_icon);
        settings_navy = setting.findViewById(R.id.navigation);
        settings_txt = setting.findViewById(R.id.item_name);
        settings_txt.setText("Settings");
        settings_icon.setText(getActivity().getString(R.string.settings_icon));
        settings_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        settings_navy.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        settings_icon.setTextColor(Color.parseColor("#8566e8"));
        CommonUtilities.setTypeface(getActivity(), settings_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);


        feedbk_icon = feedbk.findViewById(R.id.item_icon);
        feedbk_navy = feedbk.findViewById(R.id.navigation);
        feedbk_txt = feedbk.findViewById(R.id.item_name);
        feedbk_txt.setText("Contact Us");
        feedbk_icon.setText( getActivity().getString(R.string.contact_us_icon));
        feedbk_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        feedbk_navy.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        feedbk_icon.setTextColor(Color.parseColor("#aab254"));
        CommonUtilities.setTypeface(getActivity(), feedbk_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);


        help_icon = help.findViewById(R.id.item_icon);
        help_navy = help.findViewById(R.id.navigation);
        help_txt = help.findViewById(R.id.item_name);
        help_txt.setText("FAQs");
        // The help icon's font and tint are applied later, after the upload and tour rows are set
        // up.
        help_icon.setText(getActivity().getString(R.string.why_k12_icon));
        CommonUtilities.setTypeface(getActivity(), help_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);


        upload_direct_icon = upload_direct.findViewById(R.id.item_icon);
        upload_direct_text = upload_direct.findViewById(R.id.item_name);
        upload_direct_navy = upload_direct.findViewById(R.id.navigation);
        upload_direct_text.setText("Upload Direct");
        upload_direct_icon.setText(getActivity().getString(R.string.icon_upload));
        upload_direct_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.AWESOME,0);
        upload_direct_navy.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT,0);
        // Registered although the row was hidden above; a hidden view gets no taps, so this branch
        // only runs if the row is shown.
        upload_direct.setOnClickListener(this);

        tour_guide_icon = tour_guide.findViewById(R.id.item_icon);
        tour_gide_txt = tour_guide.findViewById(R.id.item_name);
        tour_guide_nav = tour_guide.findViewById(R.id.navigation);
        // Like the notification icon, this glyph is drawn with the AWESOME face, so the string
        // resource must match that font.
        tour_guide_icon.setText(getString(R.string.icon_child));
        tour_guide_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.AWESOME,0);
        tour_guide_nav.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT,0);
        tour_gide_txt.setText("Virtual Tour");
        CommonUtilities.setTypeface(getActivity(), tour_gide_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        tour_guide.setOnClickListener(this);

        help_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        help_navy.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        help_icon.setTextColor(Color.parseColor("#2b5eb3"));
        CommonUtilities.setTypeface(getActivity(), help_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);




        // The whole picture header is hidden, so the profile picture and its edit controls are not
        // shown in this layout state.
        pic_header.setVisibility(View.GONE);

        profile_pic_edit_icon.setOnClickListener(this);


        pencil_icon.setOnClickListener(this);


        share.setOnClickListener(this);
        rate.setOnClickListener(this);
        feedbk.setOnClickListener(this);
        help.setOnClickListener(this);
        tutor.setOnClickListener(this);
        about.setOnClickListener(this);
        setting.setOnClickListener(this);
        buy.setOnClickListener(this);
        notifications.setOnClickListener(this);

        // An empty stored image URL skips loading, so profile_pic keeps whatever image the layout
        // defines.
        if (!SharedPrefManager.getPrefVal(getActivity(), "img").equals("")) {
            refreshImage(SharedPrefManager.getPrefVal(getActivity(), "img"));
        }
    }


    public void setSelected(int i){

    }


    /**
     * Keeps the host's container view and drawer. getActivity() must be non-null, so call this
     * only after the fragment is attached.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        drawer = drawerLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets this fragment take part in the host's options menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only RESULT_OK is handled; a cancelled pick, capture or crop does nothing. The flow is a
     * chain: a gallery or camera result opens the crop screen, and the crop result uploads the
     * file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_PICTURE:
                    // getPath returns null when the media store has no DATA column or no row for
                    // the Uri. The early return skips the crop and the service start below.
                    String pickedPath = getPath(data.getData(), SELECT_PICTURE);
                    if (pickedPath == null) {
                        CommonUtilities.showToast(getActivity(), "Unable to load the selected image.");
                        return;
                    }
                    selectedImagePath = pickedPath;
                    // From here on, selectedImagePath points to the compressed file that
                    // compressImage returns, not to the original.
                    selectedImagePath =  CompressImage.compressImage(selectedImagePath);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves
                    // the memory for the decoded bitmap.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;

                    Bitmap bm = BitmapFactory.decodeFile(selectedImagePath, options);
                    try {
                        ExifInterface exif = new ExifInterface(selectedImagePath);
                        // A missing orientation tag defaults to ORIENTATION_NORMAL, which matches
                        // no case and leaves rotate unchanged.
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                        }
                        matrix.postRotate(rotate);
                        if (bm != null)
                            bm = Bitmap.createBitmap(bm, 0, 0, options.outWidth, options.outHeight, matrix, true);
                        File file = new File(selectedImagePath);
                        Uri outputFileUri = Uri.fromFile(file);
                        // The same Uri is passed as input and output, so the crop writes over the
                        // compressed file. asSquare() fixes a 1:1 aspect ratio.
                        startActivityForResult(Crop.of(outputFileUri, outputFileUri).asSquare().getIntent(getActivity()), Crop.REQUEST_CROP);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case TAKE_PICTURE:
                    // Asks the media scanner to index the new photo so it shows up in gallery
                    // apps.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // mCurrentPhotoPath was set just before the camera was launched. The camera
                    // writes to that file because of EXTRA_OUTPUT, so the result Intent is not
                    // used here.
                    File f = new File(mCurrentPhotoPath);
                    Uri contentUri = Uri.fromFile(f);
                    mediaScanIntent.setData(contentUri);
                    getActivity().sendBroadcast(mediaScanIntent);
                    selectedImagePath = mCurrentPhotoPath;
                    selectedImagePath = CompressImage.compressImage(selectedImagePath);
                    BitmapFactory.Options options1 = new BitmapFactory.Options();
                    options1.inPreferredConfig = Bitmap.Config.RGB_565;
                    BitmapFactory.decodeFile(selectedImagePath, options1);
                    try {

                        // Same orientation mapping as the gallery branch, kept in the shared
                        // rotate field and matrix.
                        ExifInterface exif1 = new ExifInterface(selectedImagePath);
                        int orientation = exif1.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                        }
                        matrix.postRotate(rotate);
                        File file = new File(selectedImagePath);
                        Uri outputFileUri = Uri.fromFile(file);
                        // As in the gallery branch, the compressed file is cropped square in
                        // place.
                        startActivityForResult(Crop.of(outputFileUri, outputFileUri).asSquare().getIntent(getActivity()), Crop.REQUEST_CROP);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                // result of the crop screen
                case 6709:
                    CommonUtilities._Log(CommonUtilities.logs.e, "handleCrop ", " Crop.getOutput(result) " + Crop.getOutput(data).getPath());
                    // Crop.getOutput reads the cropped file's Uri from the result Intent; its path
                    // goes to uploadImage, which only uploads when online.
                    uploadImage(Crop.getOutput(data).getPath());
                    break;
            }

            // Saves the working path under "selected_path" before the service below is started.
            if (!selectedImagePath.equalsIgnoreCase(""))
                SharedPrefManager.setPrefVal(getActivity(), "selected_path", selectedImagePath);

            // This runs on every successful result: after a pick or capture, which only open the
            // crop screen, and again after the crop.
            intent = new Intent(getActivity(), Upload_image_service.class);
            getActivity().startService(intent);

        }


    }



    //Uploading images to server
    private void uploadImage(String imagePath) {

        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            new Upload_image(getActivity(), imagePath, SharedPrefManager.getPrefVal(getActivity(), "user_id")).execute();
        } else {

            CommonUtilities.showToast(getActivity(), getString(R.string.error_no_network));

        }
    }


    //Get path for gallery photo
    public String getPath(Uri uri, int request) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
        if (cursor == null) return null;
        try {
            int column_index = cursor.getColumnIndex(proj[0]);
            if (column_index < 0 || !cursor.moveToFirst()) return null;
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }


    /**
     * Builds a unique JPEG in the public Pictures directory. createTempFile inserts random digits
     * between prefix and suffix, giving names like author_<yyyyMMdd_HHmmss>_<digits>.jpg.
     * Locale.ENGLISH keeps the timestamp digits ASCII whatever the device locale. It throws
     * IOException when the directory cannot be written.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "author_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );
        return image;
    }


    /**
     * Loads the profile image on the UI thread. The current time in milliseconds is appended as a
     * query string, so the URL differs on each call, for example fileurl?<millis>. Any exception,
     * such as a null activity after detach, is caught and printed.
     */
    public void refreshImage(final String fileurl) {

        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Loader(getActivity()).DisplayImage(v.getContext(), fileurl + "?" + new Date().getTime(), profile_pic);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Always returns false, so every drawer.closeDrawer call behind it is skipped and closing
     * relies on B2CHomepage.drawer.closeDrawers().
     */
    public boolean isDrawerOpen(){
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch(id){
            case R.id.contact:
                if(isDrawerOpen()){
                    drawer.closeDrawer(mFragmentContainerView);
                }
                // Closes the drawer through the static field on B2CHomepage, so this needs that
                // activity to have set its drawer.
                B2CHomepage.drawer.closeDrawers();
                getActivity().startActivity(new Intent(getActivity(), ContactUsNew.class));

                break;

            case R.id.rate_us:
                if(isDrawerOpen()){
                    drawer.closeDrawer(mFragmentContainerView);
                }
                B2CHomepage.drawer.closeDrawers();

                launchMarket();
                break;


            case R.id.settings:
                if(isDrawerOpen()){
                    drawer.closeDrawer(mFragmentContainerView);
                }
                B2CHomepage.drawer.closeDrawers();
                getActivity().startActivity(new Intent(getActivity(), Settings.class));

                break;

            case R.id.about_us:
                if(isDrawerOpen()){
                    drawer.closeDrawer(mFragmentContainerView);
                }
                B2CHomepage.drawer.closeDrawers();
                startActivity(new Intent(getActivity(), MyDownloadedTests.class));
                break;

            case R.id.share:
                if(isDrawerOpen()){
                    drawer.closeDrawer(mFragmentContainerView);
                }
                B2CHomepage.drawer.closeDrawers();
                CommonUtilities.shareApp(getActivity());
                break;

            // This branch and the tour guide branch open their screens without closing the drawer.
            case R.id.upload_direct:
                startActivity(new Intent(getActivity(), SubjectiveTestDirectUploadStartScreen.class));
                break;
            case R.id.tour_guide:
                startActivity(new Intent(getActivity(), TourGuide.class));
                break;

            case R.id.refer_tutor:
                if(isDrawerOpen()){
                    drawer.closeDrawer(mFragmentContainerView);

                }
                B2CHomepage.drawer.closeDrawers();
                getActivity().getPackageName();
             // Both URLs are read fresh from preferences each time. Their values are stored
             // elsewhere.
             market = SharedPrefManager.getPrefVal(getActivity(),"market_store");
                except_market= SharedPrefManager.getPrefVal(getActivity(),"exceptional_market_store");
                try {
                    if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        if (!market.startsWith("https://") && !market.startsWith("http://")) {
                            market = "http://" + market;
                        }
                        intent.setData(Uri.parse(market));
                        startActivity(intent);
                    }else {
                        CommonUtilities.showToast(getActivity(),"Please check your internet connection.");
                    }
                }catch (ActivityNotFoundException e){
                    if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        if (!except_market.startsWith("https://") && !except_market.startsWith("http://")) {
                            except_market = "http://" + except_market;
                        }
                        intent1.setData(Uri.parse(except_market));
                        startActivity(intent1);
                    }else {
                        CommonUtilities.showToast(getActivity(),"Please check your internet connection.");
                    }
                }

                break;
            // Both the pencil and the edit icon open the same choose-source dialog.
            case R.id.pencil_icon:
            case R.id.profile_pic_edit_icon:
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialogView = inflater.inflate(R.layout.change_profile, null);
                CustomTextviews cross = dialogView.findViewById(R.id.cross);
                CustomTextviews camera_icon = dialogView.findViewById(R.id.camera_icon);
                CustomTextviews upload_icon = dialogView.findViewById(R.id.upload_icon);
                TextView take_image_textview = dialogView.findViewById(R.id.take_image_text);
                TextView upload_image_textview = dialogView.findViewById(R.id.upload_image_text);

                camera_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT,0);
                upload_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT,0);
                take_image_textview.setText(getActivity().getString(R.string.take_image));

                cross.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT,0);
                take_image_textview.setText(getActivity().getString(R.string.take_image));
                builder.setView(dialogView);
                // dialog is final so the three listeners below can dismiss it.
                final AlertDialog dialog = builder.create();



                View.OnClickListener takeImageClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        // resolveActivity returns null when no camera app can handle the capture
                        // Intent; the tap then only closes the dialog.
                        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                            // Create the File where the photo should go
                            File photoFile = null;
                            try {
                                photoFile = createImageFile();
                            } catch (IOException ex) {
                                // Error occurred while creating the File
                                CommonUtilities.showToast(getActivity(), "Unable to create the image file.");
                            }
                            // Continue only if the File was successfully created
                            if (photoFile != null) {

                                // The path is stored before launch because onActivityResult reads
                                // it from this static field, not from the result Intent.
                                mCurrentPhotoPath = photoFile.getAbsolutePath();

                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(photoFile));
                                startActivityForResult(takePictureIntent, TAKE_PICTURE);
                            }
                        }
                    }
                };

                View.OnClickListener uploadImageClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_PICK on the external images collection returns a content Uri,
                        // which getPath turns into a file path.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        dialog.dismiss();
                        startActivityForResult(intent, SELECT_PICTURE);
                    }
                };

                View.OnClickListener cancelDialog = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                };

                camera_icon.setOnClickListener(takeImageClick);
                take_image_textview.setOnClickListener(takeImageClick);
                upload_icon.setOnClickListener(uploadImageClick);
                upload_image_textview.setOnClickListener(uploadImageClick);
                cross.setOnClickListener(cancelDialog);
                dialog.show();
                break;
            case R.id.help:
                if(isDrawerOpen()){
                    drawer.closeDrawer(mFragmentContainerView);
                }
                B2CHomepage.drawer.closeDrawers();
                Intent intent = new Intent(getActivity(),WebLink.class);
                // Sets can_go_back to false before WebLink opens.
                SharedPrefManager.setBooleanPrefVal(getActivity(),"can_go_back",false);
                // The FAQ URL joins the second domain with the stored user_id, the int user_type
                // and platform=android as query parameters.
                intent.putExtra("link",CommonUtilities.getDomainTwoUrl(getActivity())+"/app/sas_wts_Services/faq.php?user_id="+SharedPrefManager.getPrefVal(getActivity(),"user_id")+"&user_type="+SharedPrefManager.getIntPrefVal(getActivity(),"user_type")+"&platform=android");
                intent.putExtra("header_txt","Help");
                startActivity(intent);
                break;
            case R.id.buy_pack:
                if(isDrawerOpen()){
                    drawer.closeDrawer(mFragmentContainerView);
                }
                B2CHomepage.drawer.closeDrawers();
                Intent intent1 = new Intent(getActivity(), BuyPacksNew.class);
                // Class_Id is sent as the text of the int preference; for example k12_std 2 gives
                // "2" and the name "Class X". Any other value leaves class_name as an earlier tap
                // set it, or null if none did.
                intent1.putExtra("Class_Id",""+SharedPrefManager.getIntPrefVal(getActivity(),"k12_std"));
                int std = SharedPrefManager.getIntPrefVal(getActivity(),"k12_std");
                if(std == 1) {
                    class_name = "Class IX";
                }
                else  if(std == 2) {
                    class_name = "Class X";
                }
                else  if(std == 3) {
                    class_name = "Class XI";
                }
                else  if(std == 4) {
                    class_name = "Class XII";
                }
                intent1.putExtra("Class_name",class_name);
                startActivity(intent1);

                break;
            case R.id.notifications:
                if(isDrawerOpen()){
                    drawer.closeDrawer(mFragmentContainerView);
                }
                B2CHomepage.drawer.closeDrawers();
                startActivity(new Intent(getActivity(),NotificationsActivity.class));

                break;
        }

    }

    private void launchMarket() {
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Lets the host close the drawer; like the click branches, only the B2CHomepage.drawer call
     * takes effect.
     */
    public void CloseDrawer(){
        if(isDrawerOpen()){
            drawer.closeDrawer(mFragmentContainerView);
        }
        B2CHomepage.drawer.closeDrawers();

    }

}
