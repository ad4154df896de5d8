/*
 * Robolectric tests of the profile-photo flow, end to end for a signed-in student. The photo
 * dialog is opened from the drawer's pencil or from My Profile, and the test itself answers the
 * camera or pick intent that the app starts. Media and Documents answer the app's content queries
 * for a picked picture: Media with a file path, Documents with only a display name. photo writes a
 * 640x480 JPEG, cropSquare drives the crop activity and hands its result back to the screen, and
 * uploadedSquare checks the kept link against the server's record and the served image's size.
 * AppFlow.server() runs before every test, and user 1001's image is cleared after each one.
 */
package com.TalviMex.android.TCY_K12.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.ImageView;

import com.TalviMex.android.TCY_K12.AppFlow;
import com.TalviMex.android.TCY_K12.AppTestRunner;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.classes.MyProfile;
import com.TalviMex.android.TCY_K12.classes.Settings;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import stubserver.StubServer;

/** Job 8: the student's profile photo from the camera or the gallery, cropped square and uploaded. */
@RunWith(AppTestRunner.class)
public class ProfilePhotoJobTest {
    @Before
    public void server() {
        AppFlow.server();
    }

    @After
    public void noPhoto() {
        // Blanks the server's image property for user 1001 after every test, so the next test does
        // not start with a photo already on record.
        StubServer.data().user("1001").addProperty("image", "");
    }

    /** The device's media store as the gallery answers: picture ids to their files (_data). */
    public static class Media extends ContentProvider {
        /**
         * Set by the gallery test before the provider is created, and read on every query, so it
         * must be set before the app queries this provider.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query with one row holding only the _data column, whatever uri,
            // projection or selection is asked, so any picture id resolves to Media.picture's
            // absolute path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Nothing can be written through this provider: insert stores nothing and returns null,
         * and delete and update report zero rows changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A picker's documents, as cloud and download pickers answer: a name, no file path (_data). */
    public static class Documents extends Media {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row has only a DISPLAY_NAME column and no _data column, which is the case the
            // drawer test expects the app to refuse with a toast.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"beach.jpg"});
            return cursor;
        }
    }

    /** A 640x480 JPEG photo, as a camera writes it. */
    private static void photo(File file) throws IOException {
        // The shorter side, 480, sets the crop size asserted in uploadedSquare: 480 * 4 / 5 = 384.
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The crop screen the app opens from screen: the user waits for the photo, taps Done, and the result goes back. */
    private static void cropSquare(Activity screen) {
        CropImageActivity crop = AppFlow.follow(screen, CropImageActivity.class);
        // Done is tapped only after the latest dialog, which is shown while the photo loads, has
        // closed.
        AppFlow.waitUntil("the photo in the crop screen", () -> !ShadowDialog.getLatestDialog().isShowing());
        crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        // Waiting for finishing ensures the crop activity has already set its result code and
        // result intent before they are read.
        AppFlow.waitUntil("the crop", crop::isFinishing);
        // Robolectric does not route results between activities, so the crop's launch intent,
        // result code and data are passed to the screen's onActivityResult here.
        shadowOf(screen).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** Waits for the upload, checks the stand-in keeps the new link and serves the square crop of the photo. */
    private static void uploadedSquare(Activity screen) throws IOException {
        // A non-empty "img" preference is the sign that the app finished the upload and stored the
        // returned link.
        AppFlow.waitUntil("the upload", () -> !SharedPrefManager.getPrefVal(screen, "img").isEmpty());
        String link = SharedPrefManager.getPrefVal(screen, "img");
        // The link the app kept must equal the image value the server recorded for user 1001.
        assertEquals(StubServer.data().user("1001").get("image").getAsString(), link);
        Bitmap uploaded;
        try (InputStream in = new URL(link).openStream()) {
            uploaded = BitmapFactory.decodeStream(in);
        }
        // The crop screen's square starts at four fifths of the photo's shorter side.
        assertEquals(384, uploaded.getWidth());
        // Both sides at 384 make the image square: 4/5 of the 640x480 photo's 480 side.
        assertEquals(384, uploaded.getHeight());
    }

    @Test
    public void aPhotoFromTheCameraIsCroppedSquareUploadedAndShownInTheDrawer() throws IOException {
        B2CHomepage home = AppFlow.startAs("student1", "pass1001", B2CHomepage.class);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers a capture activity for ACTION_IMAGE_CAPTURE, so the app finds a handler and
        // starts the capture intent for a result.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Makes sure the public Pictures directory exists before the app prepares the capture.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();

        // The drawer's header with the photo is hidden by the app; its pencil still answers a tap.
        home.findViewById(R.id.navigation_drawer).findViewById(R.id.pencil_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_icon).performClick();
        Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Plays the camera: writes the JPEG at the EXTRA_OUTPUT path. The result intent at the
        // next line is empty, so this file is the only way the photo reaches the app.
        photo(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, new Intent());
        cropSquare(home);

        uploadedSquare(home);
        ImageView drawerPhoto = home.findViewById(R.id.profile_pic);
        // The drawer's ImageView gets a drawable only after the upload, so the test polls for it.
        AppFlow.waitUntil("the drawer's photo", () -> drawerPhoto.getDrawable() != null);
    }

    @Test
    public void aDrawerPictureWithoutAFilePathIsRefusedWithAMessage() {
        B2CHomepage home = AppFlow.startAs("student1", "pass1001", B2CHomepage.class);
        // Registers Documents under its own authority, which is the authority of the uri handed
        // back as the pick result below.
        Robolectric.buildContentProvider(Documents.class).create("com.example.documents");

        home.findViewById(R.id.navigation_drawer).findViewById(R.id.pencil_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_icon).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.documents/document/7")));

        // The picture has no file path, so the flow must stop here with this toast and no crop
        // screen.
        assertEquals("Unable to load the selected image.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureFromTheGalleryIsCroppedSquareAndUploadedFromMyProfile() throws IOException {
        B2CHomepage home = AppFlow.startAs("student1", "pass1001", B2CHomepage.class);
        Media.picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "beach.jpg");
        Media.picture.getParentFile().mkdirs();
        photo(Media.picture);
        // Registered under MediaStore.AUTHORITY, so queries on EXTERNAL_CONTENT_URI reach Media
        // and return the beach.jpg path.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);

        // The route to the photo dialog is drawer settings, then Settings' profile row, then
        // MyProfile's change-picture layout.
        home.findViewById(R.id.navigation_drawer).findViewById(R.id.settings).performClick();
        Settings settings = AppFlow.follow(home, Settings.class);
        settings.findViewById(R.id.profile).performClick();
        MyProfile profile = AppFlow.follow(settings, MyProfile.class);
        profile.findViewById(R.id.change_pic_lay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_icon).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7)));
        cropSquare(profile);

        uploadedSquare(profile);
    }
}
