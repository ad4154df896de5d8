package com.TalviMex.android.TCY_K12.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.CallAddrGet;
import com.TalviMex.android.TCY_K12.network.CallAddrwithDialog;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

/**
 * Static helpers shared by the whole app: logging, server addresses and replies, the request
 * token, the local database, files, dates, fonts, dialogs and messages.
 */
public class CommonUtilities {

    /**
     * Says which request a reply belongs to. Every request hands one to CallAddr and gets it back
     * in OnWebServiceResult.getWebResponse.
     */
    public enum SERVICE_TYPE {
        ADD_ACCOUNT, ASSIGNED_PPT, BARCODE_BOOK, BRIEF_ANALYSIS, CHANGE_PASSWORD, CHECK_UPLOAD_PERMISSION,
        COMMON_URL, CONTACT_US, DASHBOARD_RATING, DELETE_LINKED_ACCOUNT, DOWNLOAD_REPORT, DOWNLOAD_TAB,
        EDIT_PROFILE, EMAIL_REPORT, EMAIL_TEST, FACEBOOK_LOGIN, FACULTY_LIST, FORGOT_PASSWORD,
        FRIENDS_COMPARISON, GENERATE_NEW_TTAKEN, GET_ACTIONS, GET_ASSIGNED, GET_ATTEMPTED_FRIENDS,
        GET_CERTIFICATE_LINK, GET_CHAT, GET_COURSE_ATTENDANCE, GET_DASHBOARD_SERVICE, GET_EMAIL_SEND_FILE,
        GET_FEE_DETAILS, GET_FILE_DOWNLOADLINK, GET_LINKED_ACCOUNTS, GET_MISSED_PPT, GET_ORDER_ID,
        GET_PDF_LINK, GET_SECTIONAL_ANALYSIS, GET_SOLUTION, GET_SUBJECTS, GET_TIME_ANALYSIS, GET_UPCOMINGS,
        GMAIL_LOGIN, LOAD_CREDITS, LOAD_SUBJECTS, LOAD_TEST, LOAD_TEST_JSON, LOGOUT, MAIN_CAT_LIST, MATERIAL,
        MESSAGES, MISSED, MONTHLY_REPORT, MYPACKS, MY_UPLOADS_NEW, MY_WALLET_NEW, PACKAGE, PACK_TEST_LIST,
        PAPER_PROCEEDED, PHOTO_CHANGE, POST_DISCUSSION, POST_FEEDBACK, PROFILE_ATTENDANCE_DETAILS,
        QUESTION_DETAIL, REMEDIAL_GENERATE, REMEDIAL_OVERALL, REMEDIAL_TAB_LIST, REMEDIAL_TESTWISE,
        REPORT_LIST, REPORT_TAB, RESULT_STATUS, SCHEDULE_FEEDBACK, SCORE_CARD_GMAT, SELECTPACKAGE,
        SEND_MESSAGE_CONTACT, SEND_REG_ID, SERVICE_APPLY_LEAVE, SERVICE_FEED_BACK_BATCH, SERVICE_LEAVE_RECORDS,
        SIGN_UP, STUDENT_PROFILE, STUDENT_SCHEDULE_TOPICS, TARGET_AREA2, TEST_ATTEMTED, TEST_HISTORY, TEST_LIST,
        TEST_ORDER, TEST_TAKENID, TEST_TYPE, TRACK_DOWNLOADS, TRAINER_SUGGESTIONS, TRIAL_PRODUCT,
        TUTOR_FEEDBACK, TUTOR_MISSED_TESTS, TUTOR_REMEDIAL_TESTS, TUTOR_SCHEDULE, TUTOR_UPCOMING_TESTS,
        UPCOMING_CHALLENGS, UPDATE_CLASS, UPDATE_TASK, UPLOAD_STATUS, USER_AUTH, USER_LOGIN_LINK,
        USER_REQUEST_PPT, USER_REQUEST_TEST,
        // The request of userprofile.ChangeUsernameView.
        USERNAME_CHANGE_REQUEST
    }

    /**
     * The fonts views ask for. Only two font files ship in assets (fonts/calibri.ttf and
     * fonts/bebas_o.ttf): the bold display faces use bebas_o, all others calibri.
     */
    public enum TYPE_FACE {
        AWESOME, BEBAS, CALIBRI, CALLIBRI, EXAMPREP, ICON_FONT, OSWALD, TA_FONT, TA_FONT_NEW_SINGLE_ICON, TCY, WEBLY
    }

    /**
     * The kind of view given to setTypeface; each is a TextView.
     */
    public enum VIEW_TYPE {
        TEXTVIEW, BUTTON, EDITTEXT
    }

    /**
     * Log levels for _Log: e is Log.e, wtf is Log.wtf.
     */
    public enum logs {
        e, wtf
    }

    /**
     * Which error layout a screen shows.
     */
    public enum error_mode {
        NOTHING, NO_NETWORK_LAYOUT, SOMETHING_WENT_WRONG_LAYOUT
    }

    /**
     * Whether a screen's error layout is hidden, shown, or already shown (then only a message
     * appears).
     */
    public enum error_view_states {
        VIEW_GONE, VIEW_VISIBLE, VIEW_SET_ALREADY_SHOW_SNACK
    }

    /**
     * Adds bottomOffset pixels of space below the last item of a list, so a floating button does
     * not cover it.
     */
    public static class BottomOffsetDecoration extends RecyclerView.ItemDecoration {
        private final int bottomOffset;

        public BottomOffsetDecoration(int bottomOffset) {
            this.bottomOffset = bottomOffset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int count = state.getItemCount();
            if (count > 0 && parent.getChildAdapterPosition(view) == count - 1) {
                outRect.set(0, 0, 0, bottomOffset);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }

    /**
     * The dialog last opened by showDialog, showCustomDefaultDialog or showMaterialDialog. Callers
     * dismiss it from their button listeners, so it keeps its value after being dismissed.
     */
    public static Dialog dialog;
    private static ProgressDialog progressDialog;
    private static OkHttpClient unsafeClient;
    private static Context dbContext;
    private static final Map<String, Typeface> typefaces = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static final Pattern TOKEN_FORM = Pattern.compile("[0-9a-f]{16}\\.[0-9a-f]{64}");

    // ---------------------------------------------------------------- logging and diagnostics

    public static void _Log(logs level, String tag, String msg) {
        String safeTag = String.valueOf(tag);
        String safeMsg = String.valueOf(msg);
        if (level == logs.wtf) {
            Log.wtf(safeTag, safeMsg);
        } else {
            Log.e(safeTag, safeMsg);
        }
    }

    /**
     * Logs a reply that could not be handled and, when the device is online and the server domain
     * is known, posts it to the server as a crash_report.
     */
    public static void sendErrorReport(Context context, SERVICE_TYPE type, String response, Exception e) {
        String trace = Log.getStackTraceString(e);
        _Log(logs.e, "ErrorReport", "service_type=" + type + " response=" + response + "\n" + trace);
        if (context == null || getDomainOneUrl(context).isEmpty()
                || !NetworkStatus.getInstance(context).isConnectedToInternet()) {
            return;
        }
        FormBody.Builder body = new FormBody.Builder();
        body.add(Constants.ACTION, Constants.ERROR_REPORT);
        body.add(Constants.USER_ID, SharedPrefManager.getPrefVal(context, Constants.USER_ID));
        body.add("screen", context.getClass().getSimpleName());
        body.add("service_type", String.valueOf(type));
        body.add("response", response == null ? "" : response);
        body.add("error", trace);
        // No listener: nothing is done with the server's answer.
        new CallAddr(context, getDomainOneUrl(context) + Constants.K12_BASE_URL, body, type, null).execute();
    }

    /**
     * Copies the local database file to externalPath, where it can be pulled from the device.
     */
    public static void exportDB(Context context) {
        File source = context.getDatabasePath(Constants.DATABASE_NAME);
        if (!source.exists()) {
            return;
        }
        String folder = externalPath(context);
        dirChecker(folder);
        try {
            FileInputStream in = new FileInputStream(source);
            OutputStream out;
            try {
                out = new FileOutputStream(folder + Constants.DATABASE_NAME);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            copy(in, out);
            _Log(logs.e, "exportDB", "copied to " + folder + Constants.DATABASE_NAME);
        } catch (IOException e) {
            _Log(logs.e, "exportDB", Log.getStackTraceString(e));
        }
    }

    public static String getClassName(Activity activity) {
        String name = activity.getClass().getSimpleName();
        _Log(logs.e, "ClassName", name);
        return name;
    }

    public static String getClassNameFragment(Fragment fragment) {
        String name = fragment.getClass().getSimpleName();
        _Log(logs.e, "ClassName", name);
        return name;
    }

    // ---------------------------------------------------------------- network and device

    /**
     * One shared client that checks certificates and host names against the platform's defaults.
     */
    public static synchronized OkHttpClient getUnsafeOkHttpClient() {
        if (unsafeClient == null) {
            unsafeClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return unsafeClient;
    }

    /*
     * The request token. utils/EDProcess declares native functions for it (of a library
     * "native-lib" that is not part of the source and that nothing calls), so the
     * scheme is done here in Java, the same way as the stand-in server in stubs/ does it:
     * a token is nonce + "." + sig, where nonce is 16 lowercase hex characters and sig is the
     * lowercase hex SHA-256 of nonce + "|" + Constants.AppName.
     */

    /**
     * The token to send with the next request: current when it is a valid token (the one the
     * last answer carried), otherwise a new one. Never null.
     */
    public static String getToken(Context context, String current) {
        if (isValidEnc(context, current)) {
            return current;
        }
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        String nonce = hex(bytes);
        return nonce + "." + tokenSignature(nonce);
    }

    /**
     * True only for a token of the form nonce.sig whose sig matches its nonce.
     */
    public static boolean isValidEnc(Context context, String token) {
        if (token == null || !TOKEN_FORM.matcher(token).matches()) {
            return false;
        }
        return token.substring(17).equals(tokenSignature(token.substring(0, 16)));
    }

    private static String tokenSignature(String nonce) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return hex(digest.digest((nonce + "|" + Constants.AppName).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The form for the userLoginLink request: the link to open and the signed-in user. The first
     * commit meant these values to go encrypted, but no encryption key exists in the source (it
     * would have come from the missing native library), so they are sent as plain values.
     */
    public static FormBody.Builder getEncryptedBody(Context context, String link) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add(Constants.LINK, link == null ? "" : link);
        builder.add(Constants.USER_ID, SharedPrefManager.getPrefVal(context, Constants.USER_ID));
        return builder;
    }

    public static String deviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app always finds its own package.
            throw new RuntimeException(e);
        }
    }

    public static int getAppVersion(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getAppVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * The name of the first Google account on the device, or "" when there is none or the app may
     * not read accounts.
     */
    public static String getGoogleAccount(Context context) {
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            return accounts.length > 0 ? accounts[0].name : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    public static boolean _isNetworkAvailable(Context context) {
        return NetworkStatus.getInstance(context).isConnectedToInternet();
    }

    /**
     * True when Google Play services can be used on this device.
     */
    public static boolean checkPlayServices(Activity activity) {
        try {
            int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            _Log(logs.e, "PlayServices", "result=" + result);
            return result == ConnectionResult.SUCCESS;
        } catch (RuntimeException e) {
            _Log(logs.e, "PlayServices", Log.getStackTraceString(e));
            return false;
        }
    }

    // ---------------------------------------------------------------- base URLs

    /**
     * The three domains come from the common_url answer (SplashScreen). They have no trailing
     * slash: callers append paths that start with "/".
     */
    public static String getDomainOneUrl(Context context) {
        return SharedPrefManager.getPrefVal(context, Constants.DOMAIN_1);
    }

    public static String getDomainTwoUrl(Context context) {
        return SharedPrefManager.getPrefVal(context, Constants.DOMAIN_2);
    }

    public static String getDomainThreeUrl(Context context) {
        return SharedPrefManager.getPrefVal(context, Constants.DOMAIN_3);
    }

    /**
     * The next three come from the log-in answer, and before that from a domain and the known
     * path. Each ends in "/": callers append a service name.
     */
    public static String getExamPrepBaseUrl(Context context) {
        String url = SharedPrefManager.getPrefVal(context, Constants.EXAM_PREP_BASE_URL_DYNAMIC);
        return url.isEmpty() ? getDomainOneUrl(context) + Constants.EXAMPREP_BASE_URL : url;
    }

    public static String getKpcBaseUrl(Context context) {
        String url = SharedPrefManager.getPrefVal(context, Constants.KPC_BASE_URL_DYNAMIC);
        return url.isEmpty() ? getDomainThreeUrl(context) + Constants.NEW_BASE_URL : url;
    }

    public static String getBookSolutionBaseUrl(Context context) {
        String url = SharedPrefManager.getPrefVal(context, Constants.BOOK_SOLUTION_BASE_URL_DYNAMIC);
        return url.isEmpty() ? getDomainOneUrl(context) + Constants.BOOK_SOLUTION_BASE_URL : url;
    }

    // ---------------------------------------------------------------- server replies

    private static int successOf(String response) {
        try {
            return new JSONObject(response).getInt("success");
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean checkSuccess(String response) {
        return successOf(response) == 1;
    }

    public static boolean checkSuccessZeroCase(String response) {
        return successOf(response) == 0;
    }

    public static boolean checkSuccess2Case(String response) {
        return successOf(response) == 2;
    }

    /**
     * The reply's "message", or "" when it has none or is not JSON.
     */
    public static String checkErrorMessage(String response) {
        try {
            return new JSONObject(response).optString(Constants.MESSAGE, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isHtml(String text) {
        return text != null && Pattern.compile("<[a-zA-Z/!][^>]*>|&[a-zA-Z#0-9]+;").matcher(text).find();
    }

    // ---------------------------------------------------------------- database

    /**
     * The shared DBHelper, opened on the application context. A new one is made when the
     * application changes or the database was closed.
     */
    public static synchronized DBHelper getDBObject(Context context) {
        Context app = context.getApplicationContext();
        if (DBHelper.db_helper == null || app != dbContext || !DBHelper.db_helper.dbOpenCheck()) {
            DBHelper.db_helper = null;
            dbContext = app;
        }
        return DBHelper.getInstance(app);
    }

    /**
     * Removes the saved progress of a test (resume state and submit list) for one user. The
     * attempt itself (test_info, test_details) stays for the upload, and the test's paper
     * (test_json) stays for the next attempt.
     */
    public static void deleteTestAllTables(Context context, String testId, String userId) {
        DBHelper db = getDBObject(context);
        String where = "test_id = ? AND user_id = ?";
        String[] args = new String[]{testId, userId};
        db.deleteRecords(Constants.RESUME_TEST, where, args);
        db.deleteRecords(Constants.RESUME_QUESTION, where, args);
        db.deleteRecords(Constants.QUESTION_NOT_VISITED, where, args);
        db.deleteRecords(Constants.OBJECTIVE_TEST_ANSWER_TEXT, where, args);
    }

    private static final String ATTEMPT_INFO = "SELECT user_id, test_id, test_name, ttakenId, totalsections, totalquestions,"
            + " totalscore, attempted, correct, score, stamptime, rating, comment, language FROM test_info"
            + " WHERE test_id = ? AND user_id = ? ORDER BY id DESC LIMIT 1";
    private static final String ATTEMPT_ANSWERS = "SELECT section_no, question_id, ques_type, answer_given, correct, result, time"
            + " FROM test_details WHERE test_id = ? AND user_id = ? ORDER BY id";

    /**
     * The XML upload of one attempt: a test element with the test_info columns as attributes,
     * holding one question element per test_details row (section_no, question_id, ques_type,
     * answer_given, correct, result, time). Every caller passes 0 and "" as the last two
     * arguments; what they stood for is not known from the callers, so they are not used.
     */
    public static String genUploadData(Context context, String userId, String testId, int unused, String unusedText) {
        DBHelper db = getDBObject(context);
        StringWriter writer = new StringWriter();
        try {
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(writer);
            xml.startDocument("UTF-8", true);
            xml.startTag(null, "test");
            Cursor info = db.getRows(ATTEMPT_INFO, new String[]{testId, userId});
            try {
                if (info.moveToFirst()) {
                    for (int i = 0; i < info.getColumnCount(); i++) {
                        xml.attribute(null, info.getColumnName(i), valueOf(info, i));
                    }
                }
            } finally {
                info.close();
            }
            Cursor answers = db.getRows(ATTEMPT_ANSWERS, new String[]{testId, userId});
            try {
                while (answers.moveToNext()) {
                    xml.startTag(null, "question");
                    for (int i = 0; i < answers.getColumnCount(); i++) {
                        xml.attribute(null, answers.getColumnName(i), valueOf(answers, i));
                    }
                    xml.endTag(null, "question");
                }
            } finally {
                answers.close();
            }
            xml.endTag(null, "test");
            xml.endDocument();
        } catch (IOException e) {
            _Log(logs.e, "genUploadData", Log.getStackTraceString(e));
        }
        return writer.toString();
    }

    /**
     * The JSON upload of the signed-in user's attempt, with ttakenId as its test-taken id. Same
     * content as genUploadData; the int and String arguments are unused there too.
     */
    public static String genUploadDataJson(Context context, String testId, int unused, String unusedText, String ttakenId) {
        JSONObject upload = attemptJson(context, SharedPrefManager.getPrefVal(context, Constants.USER_ID), testId);
        try {
            upload.put(Constants.TTAKEN_ID, ttakenId == null ? "" : ttakenId);
        } catch (JSONException e) {
            _Log(logs.e, "genUploadDataJson", Log.getStackTraceString(e));
        }
        return upload.toString();
    }

    /**
     * The JSON upload of a school-linked user's attempt, as genUploadDataJson.
     */
    public static String genUploadSasDataJSON(Context context, String userId, String testId, int unused, String unusedText) {
        return attemptJson(context, userId, testId).toString();
    }

    /**
     * The test_info columns as members, and "questions": one object per test_details row.
     */
    private static JSONObject attemptJson(Context context, String userId, String testId) {
        DBHelper db = getDBObject(context);
        JSONObject upload = new JSONObject();
        try {
            Cursor info = db.getRows(ATTEMPT_INFO, new String[]{testId, userId});
            try {
                if (info.moveToFirst()) {
                    putColumns(upload, info);
                }
            } finally {
                info.close();
            }
            JSONArray questions = new JSONArray();
            Cursor answers = db.getRows(ATTEMPT_ANSWERS, new String[]{testId, userId});
            try {
                while (answers.moveToNext()) {
                    JSONObject question = new JSONObject();
                    putColumns(question, answers);
                    questions.put(question);
                }
            } finally {
                answers.close();
            }
            upload.put(Constants.QUESTIONS, questions);
        } catch (JSONException e) {
            _Log(logs.e, "attemptJson", Log.getStackTraceString(e));
        }
        return upload;
    }

    private static void putColumns(JSONObject object, Cursor cursor) throws JSONException {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                object.put(cursor.getColumnName(i), cursor.getLong(i));
            } else {
                object.put(cursor.getColumnName(i), valueOf(cursor, i));
            }
        }
    }

    private static String valueOf(Cursor cursor, int column) {
        String value = cursor.getString(column);
        return value == null ? "" : value;
    }

    // ---------------------------------------------------------------- files

    /**
     * The app's folder on external storage, ending in "/".
     */
    public static String externalPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                + context.getPackageName() + "/files/";
    }

    /**
     * externalPath followed by folder and sub, e.g. (ctx, "42", "") gives ".../files/42".
     */
    public static String getPath(Context context, String folder, String sub) {
        return externalPath(context) + folder + sub;
    }

    /**
     * The file path of a shared file or media URI; for a content URI with no file behind it (another
     * app's provider), a copy of its stream in the app's own files; null when it can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0 && cursor.getString(index) != null) {
                        return cursor.getString(index);
                    }
                }
            } catch (RuntimeException e) {
                _Log(logs.e, "getPath", Log.getStackTraceString(e));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            try {
                File copy = File.createTempFile("shared", ".jpg", context.getFilesDir());
                copy(context.getContentResolver().openInputStream(uri), new FileOutputStream(copy));
                return copy.getAbsolutePath();
            } catch (IOException | RuntimeException e) {
                _Log(logs.e, "getPath", Log.getStackTraceString(e));
            }
        }
        return null;
    }

    public static void dirChecker(String path) {
        File folder = new File(path);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
    }

    /**
     * Opens a local file in an app that can show its type.
     */
    public static void openFile(Context context, String path) {
        File file = new File(path);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase(Locale.ENGLISH);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        try {
            Uri uri = isNougat()
                    ? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file)
                    : Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mime == null ? "*/*" : mime);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, "No application found to open this file.");
        } catch (IllegalArgumentException e) {
            _Log(logs.e, "openFile", Log.getStackTraceString(e));
        }
    }

    public static String readFromAssets(Context context, String fileName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(context.getAssets().open(fileName), out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Decodes a drawable no larger than needed for reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        while (options.outHeight / (sampleSize * 2) >= reqHeight && options.outWidth / (sampleSize * 2) >= reqWidth) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    // ---------------------------------------------------------------- dates and times

    private static final String DB_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * Now, as "yyyy-MM-dd HH:mm:ss", the form SQLite compares dates in.
     */
    public static String getDateTime() {
        return new SimpleDateFormat(DB_DATE_TIME, Locale.ENGLISH).format(new Date());
    }

    private static String reformat(String value, String from, String to) {
        if (value == null) {
            return "";
        }
        try {
            return new SimpleDateFormat(to, Locale.ENGLISH).format(new SimpleDateFormat(from, Locale.ENGLISH).parse(value));
        } catch (ParseException e) {
            return value;
        }
    }

    /**
     * A stored date-time for display, e.g. "2020-03-05 14:07:00" gives "05 Mar 2020, 02:07 PM".
     * Text in another form is returned as it is.
     */
    public static String getRequiredDate(String dateTime) {
        return reformat(dateTime, DB_DATE_TIME, "dd MMM yyyy, hh:mm a");
    }

    /**
     * A stored date-time as month, day and year, e.g. "Mar 05, 2020".
     */
    public static String getDateFormMonthDayYear(String dateTime) {
        return reformat(dateTime, DB_DATE_TIME, "MMM dd, yyyy");
    }

    /**
     * A server date-time as a date, e.g. "05 Mar 2020".
     */
    public static String dateFormatter(String dateTime) {
        return reformat(dateTime, DB_DATE_TIME, "dd MMM yyyy");
    }

    /**
     * "yyyy-MM-dd" in milliseconds, or 0 when it is not a date.
     */
    public static long convertDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long getCurrDate() {
        return System.currentTimeMillis();
    }

    /**
     * A number of seconds as "hh:mm:ss"; text that is not a number is returned as it is.
     */
    public static String convertTime(String seconds) {
        try {
            return TimeTools.getCountTimeByLong(Long.parseLong(seconds.trim()) * 1000);
        } catch (NumberFormatException | NullPointerException e) {
            return seconds;
        }
    }

    /**
     * Milliseconds as minutes and seconds, "mm:ss" (minutes are not wrapped at 60).
     */
    public static String timeCalculate(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    // ---------------------------------------------------------------- SDK and permissions

    public static int currentSDK() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isOSLowerThanMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * True when every one of the permissions is granted.
     */
    public static boolean checkGrantResults(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!checkPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // ---------------------------------------------------------------- fonts and views

    private static String fontFile(TYPE_FACE face) {
        switch (face) {
            case BEBAS:
            case OSWALD:
                return "fonts/bebas_o.ttf";
            default:
                return "fonts/calibri.ttf";
        }
    }

    public static Typeface getTypeface(Context context, TYPE_FACE face) {
        String file = fontFile(face);
        synchronized (typefaces) {
            Typeface typeface = typefaces.get(file);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), file);
                typefaces.put(file, typeface);
            }
            return typeface;
        }
    }

    public static void setTypeface(Context context, View view, VIEW_TYPE type, TYPE_FACE face, int style) {
        Typeface typeface = getTypeface(context, face);
        switch (type) {
            case BUTTON:
                ((Button) view).setTypeface(typeface, style);
                break;
            case EDITTEXT:
                ((EditText) view).setTypeface(typeface, style);
                break;
            default:
                ((TextView) view).setTypeface(typeface, style);
                break;
        }
    }

    /**
     * Colours the status bar with the theme's colorPrimaryDark.
     */
    public static void changeStatusbar(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        TypedValue value = new TypedValue();
        if (!activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimaryDark, value, true)) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(value.resourceId != 0 ? ContextCompat.getColor(activity, value.resourceId) : value.data);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows title in the activity's action bar, in the action_bar layout (reusing it when the
     * activity already set it), with a home button that goes back to an open home screen.
     */
    public static void setToolbarWithHomeIcon(String title, final AppCompatActivity activity, final Class<?> home) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        View custom = actionBar.getCustomView();
        if (custom == null || custom.findViewById(R.id.header_txt) == null) {
            custom = LayoutInflater.from(activity).inflate(R.layout.action_bar, null);
            actionBar.setCustomView(custom, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        TextView header = custom.findViewById(R.id.header_txt);
        header.setText(title);
        setTypeface(activity, header, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALIBRI, Typeface.NORMAL);
        View help = custom.findViewById(R.id.help);
        if (help != null) {
            help.setVisibility(View.GONE);
        }
        View homeButton = custom.findViewById(R.id.home);
        if (homeButton != null) {
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, home);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Makes a ListView inside a scrolling parent as tall as all its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Grows a view from nothing to its full height.
     */
    public static void expand(final View view) {
        View parent = (View) view.getParent();
        view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int target = view.getMeasuredHeight();
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float time, Transformation t) {
                view.getLayoutParams().height = time == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : Math.max(1, (int) (target * time));
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    /**
     * Shrinks a view to nothing and hides it.
     */
    public static void collapse(final View view) {
        final int initial = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float time, Transformation t) {
                if (time == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initial - (int) (initial * time);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    /**
     * Finishes the activity once a timer of millisInFuture (ticking every interval) has run out.
     */
    public static void finishActivity(final Activity activity, long millisInFuture, long interval) {
        new CountDownTimer(millisInFuture, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                activity.finish();
            }
        }.start();
    }

    /**
     * Offers the app's share link (from the log-in answer) to other apps.
     */
    public static void shareApp(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, "Hi, Checkout this unique " + context.getString(R.string.app_name)
                + " App for CBSE IX-XII. Click here: " + SharedPrefManager.getPrefVal(context, "share_link"));
        Intent chooser = Intent.createChooser(share, "Share via");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Shares an image with a text to any app except the one named packageName (this app, which
     * itself accepts shared images).
     */
    public static void shareExludingApp(Context context, String packageName, Uri image, String text) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, image);
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        List<ComponentName> excluded = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(share, 0)) {
            if (info.activityInfo.packageName.equals(packageName)) {
                excluded.add(new ComponentName(packageName, info.activityInfo.name));
            }
        }
        Intent chooser = Intent.createChooser(share, "Share via");
        if (!excluded.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excluded.toArray(new Parcelable[0]));
        }
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    // ---------------------------------------------------------------- loading, dialogs, messages

    private static void showProgress(Context context, final AsyncTask<?, ?, ?> task, String message,
                                     boolean cancelable, boolean touchCancel) {
        hideLoading();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(touchCancel);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (task != null) {
                    task.cancel(true);
                }
            }
        });
        try {
            progressDialog.show();
        } catch (RuntimeException e) {
            // The screen is already gone.
            _Log(logs.e, "showLoading", Log.getStackTraceString(e));
        }
    }

    /**
     * Shows a progress dialog with message; cancelling it (when cancelable) cancels the request.
     */
    public static void showLoading(Context context, CallAddr task, String message, boolean cancelable, boolean touchCancel) {
        showProgress(context, task, message, cancelable, touchCancel);
    }

    public static void showLoading(Context context, CallAddr task, String message) {
        showProgress(context, task, message, false, false);
    }

    public static void showLoadingGET(Context context, CallAddrGet task, String message, boolean cancelable, boolean touchCancel) {
        showProgress(context, task, message, cancelable, touchCancel);
    }

    public static void showLoadingfromAsync(Context context, CallAddrwithDialog task, String message, boolean cancelable, boolean touchCancel) {
        showProgress(context, task, message, cancelable, touchCancel);
    }

    public static void hideLoading() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (RuntimeException e) {
                _Log(logs.e, "hideLoading", Log.getStackTraceString(e));
            }
            progressDialog = null;
        }
    }

    /**
     * Closes the given dialog and the one showLoadingfromAsync opened.
     */
    public static void hideLoadingfromAsync(ProgressDialog loader) {
        if (loader != null && loader.isShowing()) {
            loader.dismiss();
        }
        hideLoading();
    }

    public static void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Opens the app's alert_dialog layout as the shared dialog. A button press closes it and
     * then, when the listener is not null, hands the button (id R.id.positive or R.id.negative)
     * to the listener. negativeText null means no negative button.
     */
    private static void showAlert(Context context, String title, String message, final View.OnClickListener positiveListener,
                                  String positiveText, final View.OnClickListener negativeListener, String negativeText,
                                  boolean cancelable) {
        View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
        TextView titleView = view.findViewById(R.id.title);
        boolean hasTitle = title != null && !title.isEmpty();
        titleView.setText(title);
        View header = view.findViewById(R.id.header);
        (header != null ? header : titleView).setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        View separator = view.findViewById(R.id.header_separator);
        if (separator != null) {
            separator.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        }
        View cross = view.findViewById(R.id.cross);
        if (cross != null) {
            cross.setVisibility(View.GONE);
        }
        TextView text = view.findViewById(R.id.text);
        text.setText(message);
        TextView positive = view.findViewById(R.id.positive);
        TextView negative = view.findViewById(R.id.negative);

        final AlertDialog alert = new AlertDialog.Builder(context).setView(view).setCancelable(cancelable).create();
        alert.setCanceledOnTouchOutside(cancelable);
        positive.setText(positiveText);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
            }
        });
        if (negativeText == null) {
            negative.setVisibility(View.GONE);
        } else {
            negative.setVisibility(View.VISIBLE);
            negative.setText(negativeText);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    if (negativeListener != null) {
                        negativeListener.onClick(v);
                    }
                }
            });
        }
        setTypeface(context, titleView, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALIBRI, Typeface.BOLD);
        setTypeface(context, text, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALIBRI, Typeface.NORMAL);
        dialog = alert;
        alert.show();
    }

    /**
     * A message with an OK button that just closes it.
     */
    public static void showDialog(Context context, String title, String message) {
        showAlert(context, title, message, null, "OK", null, null, true);
    }

    /**
     * A message whose buttons go to listener: buttons 1 gives OK, 2 gives OK and Cancel. It stays
     * until a button is pressed.
     */
    public static void showDialog(Context context, String title, String message, View.OnClickListener listener, int buttons) {
        showDialog(context, title, message, listener, buttons, 0);
    }

    /**
     * As the one above; cancelable 1 also lets Back or a touch outside close it without the
     * listener.
     */
    public static void showDialog(Context context, String title, String message, View.OnClickListener listener, int buttons, int cancelable) {
        showAlert(context, title, message, listener, "OK", listener, buttons > 1 ? "Cancel" : null, cancelable == 1);
    }

    /**
     * A question with two buttons. The positive button goes to listener; the negative one only
     * closes the dialog unless negativeToListener is true.
     */
    public static void showCustomDefaultDialog(Context context, String message, View.OnClickListener listener,
                                               String positiveText, String negativeText, boolean negativeToListener) {
        showAlert(context, "", message, listener, positiveText, negativeToListener ? listener : null, negativeText, true);
    }

    /**
     * A titled question with two buttons, both going to listener.
     */
    public static void showMaterialDialog(Context context, String title, String message, View.OnClickListener listener,
                                          String positiveText, String negativeText) {
        showAlert(context, title, message, listener, positiveText, listener, negativeText, true);
    }

    /**
     * Asks for a school student code and links that account to the user (action link_code). The
     * answer comes to listener as ADD_ACCOUNT. Every caller passes 1 as the last argument; what it
     * stood for is not known from the callers, so it is not used.
     */
    public static void add_acount(final Context context, String title, final OnWebServiceResult listener, int unused) {
        View view = LayoutInflater.from(context).inflate(R.layout.add_k12_dialog, null);
        final EditText studentCode = view.findViewById(R.id.student_code);
        Button add = view.findViewById(R.id.add_acnt);
        View close = view.findViewById(R.id.close);
        setTypeface(context, studentCode, VIEW_TYPE.EDITTEXT, TYPE_FACE.CALIBRI, Typeface.NORMAL);
        setTypeface(context, add, VIEW_TYPE.BUTTON, TYPE_FACE.CALIBRI, Typeface.NORMAL);
        final AlertDialog addDialog = new AlertDialog.Builder(context).setTitle(title).setView(view).setCancelable(false).create();
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = studentCode.getText().toString().trim();
                if (code.isEmpty()) {
                    showToast(context, "Fill the student code");
                } else if (!NetworkStatus.getInstance(context).isConnectedToInternet()) {
                    showToast(context, Constants.NO_NETWORK);
                } else {
                    FormBody.Builder body = new FormBody.Builder();
                    body.add(Constants.ACTION, "link_code");
                    body.add(Constants.STUDENT_CODE, code);
                    body.add(Constants.USER_ID, SharedPrefManager.getPrefVal(context, Constants.USER_ID));
                    CallAddr call = new CallAddr(context, getDomainOneUrl(context) + Constants.K12_BASE_URL, body,
                            SERVICE_TYPE.ADD_ACCOUNT, listener);
                    showLoading(context, call, "Please wait...", false, false);
                    call.execute();
                    addDialog.dismiss();
                }
            }
        });
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addDialog.dismiss();
                }
            });
        }
        addDialog.show();
    }

    public static void showSnack(View view, String message) {
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * A snackbar shown for long (longDuration true) or short.
     */
    public static void ShowSnackBar(View view, String message, boolean longDuration) {
        if (view != null) {
            Snackbar.make(view, message, longDuration ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
        }
    }

    /** Closes a stream that may be null, ignoring a failure to close. */
    public static void closeQuietly(Closeable stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }

    public static void showToast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void noNetwork(View view) {
        ShowSnackBar(view, Constants.NO_NETWORK, true);
    }

    /**
     * A message that stays until its Retry action is pressed.
     */
    public static void noNetworkRetry(View view, String message, View.OnClickListener retry) {
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE).setAction(Constants.RETRY, retry).show();
        }
    }

    public static void noPermissionRetry(View view, View.OnClickListener retry) {
        noNetworkRetry(view, "Please allow the permissions to continue.", retry);
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
