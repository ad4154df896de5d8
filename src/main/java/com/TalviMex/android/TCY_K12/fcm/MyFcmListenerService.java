/*
 * Handles Firebase Cloud Messaging data messages. Each payload is logged and copied into a
 * ContentValues row, which is saved to the local Notifications table when flagged. Unless the
 * message is marked silent, it also becomes a system notification whose tap opens a screen chosen
 * by the numeric "type" field. onMessageReceived sets static fields (url, image, received_user_id,
 * isNoDbEntry) that the static generateNotification reads afterwards, so they must be assigned
 * before that call. generateNotification drops messages meant for another user, builds the target
 * Intent and posts a big-picture or plain notification, then a group summary. onNewToken stores
 * each refreshed registration token in shared preferences.
 */
package com.TalviMex.android.TCY_K12.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.TalviMex.android.TCY_K12.LoginSignupBase;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.analytics.GeneralAnalysis;
import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.classes.BarcodeDetails;
import com.TalviMex.android.TCY_K12.classes.MonthWiseReports;
import com.TalviMex.android.TCY_K12.classes.TestHistoryActivity;
import com.TalviMex.android.TCY_K12.classes.TutorAssignedPPTs;
import com.TalviMex.android.TCY_K12.classes.TutorAssignedTests;
import com.TalviMex.android.TCY_K12.classes.TutorDashboardNew;
import com.TalviMex.android.TCY_K12.classes.TutorScheduleNew;
import com.TalviMex.android.TCY_K12.classes.UploadCertificate;
import com.TalviMex.android.TCY_K12.classes.WebLink;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.userprofile.MyProfileTutor;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

/**
 * Fields are overwritten per message. The static ones are shared by every instance and hold the
 * values of the most recent message.
 */
public class MyFcmListenerService extends com.google.firebase.messaging.FirebaseMessagingService {
    public static final String TAG = "MyFcmListenerService";
    DBHelper dbhelper;
    JSONObject object;
    /**
     * Set only while handling a type 18 message. generateNotification passes it as
     * "no_entry_in_database" to the analysis screen. Other message types leave the previous value
     * in place.
     */
    public static boolean isNoDbEntry = true;
    String message, title;
    /**
     * Parsed from the "type" key. When that key is absent, the field is not reassigned and keeps
     * its earlier value, which is 0 on a fresh instance.
     */
    int type;
    public static final String NOTIFICATION_GROUP_KEY = "group_key_k12";
    static Bitmap bitmap;
    /**
     * url, image and received_user_id are written in onMessageReceived and read by the static
     * generateNotification, which has no other access to the payload.
     */
    static String url = "", image, received_user_id, type_text;
    boolean isSilentNotification = false;
    /**
     * Assigned only when the payload carries button_text. It is forwarded to the opened screen
     * only when non-empty.
     */
    String button_text = "";
    private boolean isSave = false;
    /**
     * The same id is used to create the channel, by both notification builders and by the group
     * summary.
     */
    public static final String CHANNEL_ID = "K12_CHANNEL_0";
    public static final String CHANNEL_NAME = "K12 Notifications";
    public static final String CHANNEL_DESCRIPTION = "description";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        // getData yields String keys and values. Because the map is raw here, every read is cast
        // to String.
        Map data = message.getData();
        dbhelper = CommonUtilities.getDBObject(getApplicationContext());
        CommonUtilities._Log(CommonUtilities.logs.e, "MessageReceived", "From= " + from + " Map= " + data.toString());
        // Logs every key/value pair of the payload one by one.
        Set<String> keysList = data.keySet();
        for (String key : keysList) {
            String val = (String) data.get(key);
            CommonUtilities._Log(CommonUtilities.logs.e, "Map Value", key + " = " + val);
        }
        // Absent keys give null here. A null title later makes intent_title.length() throw inside
        // generateNotification, where the exception is caught and logged.
        this.message = (String) data.get("message");
        this.title = (String) data.get("title");
        type_text = (String) data.get("type");
        image = (String) data.get("image");
        received_user_id = (String) data.get("user_id");

        // Only "1", compared case-insensitively, marks the message silent. Any other value, or no
        // key, leaves it false.
        isSilentNotification = false;
        if (data.containsKey("silent")) {
            if (((String) data.get("silent")).equalsIgnoreCase("1"))
                isSilentNotification = true;
        }

        // Reset on every message so a save flag from an earlier payload cannot carry over.
        isSave = false;
        if (data.containsKey("save")) {
            if (((String) data.get("save")).equalsIgnoreCase("1"))
                isSave = true;
        }
        // Row for the Notifications table. status starts at 0 and the date is taken when the
        // message arrives.
        ContentValues cv = new ContentValues();
        cv.put("title", this.title);
        cv.put("message", this.message);
        cv.put("notification_date", CommonUtilities.getDateTime());
        cv.put("type", type_text);
        cv.put("status", 0);
        // The int user type preference is stored as its string form.
        cv.put("user_type", String.valueOf(SharedPrefManager.getIntPrefVal(this, "user_type")));

        // The static url feeds the type 0 view intent. The row stores "no" when the key is absent,
        // while the field itself becomes an empty string.
        if (data.containsKey("url")) {
            url = (String) data.get("url");
            cv.put("url", (String) data.get("url"));
        } else {
            url = "";
            cv.put("url", "no");
        }

        // Unlike the neighbouring columns, test_type gets no empty default and is simply left out
        // when absent.
        if (data.containsKey("test_type")) {
            cv.put("test_type", (String) data.get("test_type"));
        }

        cv.put("user_id", received_user_id);

        // Missing optional keys default to an empty string, so every row has a value for each of
        // these columns.
        if (data.containsKey("class_name"))
            cv.put("class_name", (String) data.get("class_name"));
        else
            cv.put("class_name", "");

        if (data.containsKey("class_id"))
            cv.put("class_id", (String) data.get("class_id"));
        else
            cv.put("class_id", "");

        if (data.containsKey("selected_package"))
            cv.put("selected_package", (String) data.get("selected_package"));
        else
            cv.put("selected_package", "");

        if (data.containsKey("product_id"))
            cv.put("product_id", (String) data.get("product_id"));
        else
            cv.put("product_id", "");

        if (data.containsKey("order_id"))
            cv.put("order_id", (String) data.get("order_id"));
        else
            cv.put("order_id", "");

        //Deleting the old silent notification entry from database
        if (isSilentNotification) {
            // The silent flag is stored as 1 or 0.
            cv.put("silent", 1);
            dbhelper.deleteOldestSilentNotificationEntry();
        } else
            cv.put("silent", 0);

        // The row stores "n" as its placeholder when the payload has no button text.
        if (data.containsKey("button_text")) {
            cv.put("button_text", (String) data.get("button_text"));
            button_text = (String) data.get("button_text");
        } else
            cv.put("button_text", "n");

        if (data.containsKey("main_cat_id"))
            cv.put("main_cat_id", (String) data.get("main_cat_id"));
        else
            cv.put("main_cat_id", "");

        if (data.containsKey("main_cat_name"))
            cv.put("main_cat_name", (String) data.get("main_cat_name"));
        else
            cv.put("main_cat_name", "");

        if (data.containsKey("test_name"))
            cv.put("test_name", (String) data.get("test_name"));
        else
            cv.put("test_name", "");

        if (data.containsKey("ttakenId"))
            cv.put("ttakenId", (String) data.get("ttakenId"));
        else
            cv.put("ttakenId", "");

        if (data.containsKey("test_id"))
            cv.put("test_id", (String) data.get("test_id"));
        else
            cv.put("test_id", "");

        // The payload key "date" is stored under the session_date column.
        if (data.containsKey("date"))
            cv.put("session_date", (String) data.get("date"));
        else
            cv.put("session_date", "");

        // A non-numeric type such as "abc" becomes 0, which generateNotification treats as a plain
        // link notification.
        if (type_text != null) {
            try {
                type = Integer.parseInt(type_text);
            } catch (NumberFormatException e) {
                type = 0;
            }
        }
        // For type 6/16 store the test details as JSON in db
        if (type == 6 || type == 16) {
            try {
                // JSONObject.put with a null value stores nothing for that name, so keys missing
                // from the payload are left out of the JSON.
                object = new JSONObject();
                object.put("phase", (String) data.get("phase"));
                object.put("test_name", (String) data.get("test_name"));
                object.put("test_id", (String) data.get("test_id"));
                object.put("que_count", (String) data.get("que_count"));
                object.put("lot_id", (String) data.get("lot_id"));
                object.put("topic_name", (String) data.get("topic_name"));
                object.put("topic_id", (String) data.get("topic_id"));
                cv.put("Jsonstring", object.toString());
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
            }
        } else if (type == 18) {
            // For type 18, this checks whether test_json already holds a row for this test and the
            // logged-in user. Single quotes are doubled for the SQL string literal, so O'Neil
            // becomes O''Neil.
            String testId = (String) data.get("test_id");
            if (testId != null)
                testId = testId.replace("'", "''");
            if (dbhelper.getFullCount(
                    "test_json",
                    "test_id = '" + testId + "' AND " +
                            "user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "'") > 0)
                isNoDbEntry = false;
            else
                isNoDbEntry = true;

        }
        // Silent messages never show a notification, but they are still saved below if "save" is
        // "1".
        if (!isSilentNotification) {
            try {
                // Any failure while building the notification is caught and logged, so saving and
                // cleanup below still run.
                generateNotification(this, type, this.title, this.message, data, button_text);
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
            }
        }

        if (isSave) {
            dbhelper.insertContentVals("Notifications", cv);
            CommonUtilities._Log(CommonUtilities.logs.e, "Notification", "saved");
        }
        try {
            // Runs after every message, whether or not a row was saved.
            dbhelper.deleteNotifications();
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
        }
    }

    /**
     * Shows one notification for a parsed message. It returns without posting when the message
     * targets another user or the type has no case in the switch.
     */
    private static void generateNotification(Context context, int type, String intent_title, String intent_message, Map data, String button_text) {
        boolean isAnotherUserNoti = false;
        // A missing image is normalised to an empty string, so the equalsIgnoreCase checks below
        // work on a non-null value.
        if (image == null)
            image = "";

        if (!image.equalsIgnoreCase("")) {
            // Blocking download. It returns null on an IOException or on data that cannot be
            // decoded as an image.
            bitmap = getBitmapFromURL(image);
        }

        long when = System.currentTimeMillis();
        final String user_id = SharedPrefManager.getPrefVal(context, "user_id");

        // Type 0 skips the user check and shows for everyone. Example: logged in as "42", received
        // "42" shows; received "7" is skipped; received "na" with nobody logged in shows.
        if (type != 0) {
            isAnotherUserNoti = !(user_id.equalsIgnoreCase(received_user_id));
            if (received_user_id.equalsIgnoreCase("na") && user_id.isEmpty())
                isAnotherUserNoti = false;
        }

        //Skip notifications meant for another user, whether logged in or not
        if ((user_id.equals("") && isAnotherUserNoti) || isAnotherUserNoti)
            return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        // Created before posting. Creating an existing channel id again does not add a second
        // channel.
        createNotifyChannel(notificationManager);
        Intent resultIntent;
        String role;

        // The payload title becomes the notification title, falling back to the app name when the
        // title is empty.
        if (intent_title.length() > 0)
            role = intent_title;
        else
            role = context.getString(R.string.app_name);

        try {
            // Starts as an empty JSON object, so types that add no extras still send "{}".
            JSONObject object = new JSONObject();
            switch (type) {
                // Opens the payload url in an external viewer. If building that intent throws, it
                // falls back to the app's Play Store listing.
                case 0:
                    try {
                        resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    } catch (Exception e) {
                        resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                    }
                    break;
                case 15:
                    resultIntent = new Intent(context, LoginSignupBase.class);
                    break;
                // Types 1, 2 and 3 all open the homepage dashboard.
                case 1:
                    resultIntent = new Intent(context, B2CHomepage.class);
                    resultIntent.putExtra("action_screen", "dashboard");
                    break;
                case 2:
                    resultIntent = new Intent(context, B2CHomepage.class);
                    resultIntent.putExtra("action_screen", "dashboard");
                    break;
                case 3:
                    resultIntent = new Intent(context, B2CHomepage.class);
                    resultIntent.putExtra("action_screen", "dashboard");
                    break;
                case 4:
                    resultIntent = new Intent(context, B2CHomepage.class);
                    resultIntent.putExtra("action_screen", "my_packs");
                    break;
                case 5:
                    resultIntent = new Intent(context, B2CHomepage.class);
                    resultIntent.putExtra("action_screen", "class_package_select");
                    // This case reads the capitalised keys "Class_name" and "Class_Id". Those
                    // differ from the class_name and class_id keys saved to the database.
                    object = new JSONObject();
                    object.put("Class_name", (String) data.get("Class_name"));
                    object.put("Class_Id", (String) data.get("Class_Id"));
                    break;
                case 6:
                    resultIntent = new Intent(context, B2CHomepage.class);
                    resultIntent.putExtra("action_screen", "test_phases");
                    object = new JSONObject();
                    object.put("phase", (String) data.get("phase"));
                    object.put("test_name", (String) data.get("test_name"));
                    object.put("test_id", (String) data.get("test_id"));
                    object.put("que_count", (String) data.get("que_count"));
                    object.put("lot_id", (String) data.get("lot_id"));
                    object.put("topic_name", (String) data.get("topic_name"));
                    object.put("topic_id", (String) data.get("topic_id"));
                    break;
                // These types open the homepage with test details, but without an action_screen
                // extra.
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 16:
                    resultIntent = new Intent(context, B2CHomepage.class);
                    object = new JSONObject();
                    object.put("phase", (String) data.get("phase"));
                    object.put("test_name", (String) data.get("test_name"));
                    object.put("test_id", (String) data.get("test_id"));
                    object.put("que_count", (String) data.get("que_count"));
                    object.put("lot_id", (String) data.get("lot_id"));
                    object.put("topic_name", (String) data.get("topic_name"));
                    object.put("topic_id", (String) data.get("topic_id"));
                    break;
                case 7:
                    resultIntent = new Intent(context, WebLink.class);
                    resultIntent.putExtra("action_screen", "weblink");
                    object = new JSONObject();
                    // header_txt is the literal text "null", not a JSON null.
                    object.put("header_txt", "null");
                    object.put("link", (String) data.get("url"));
                    break;
                case 8:
                    resultIntent = new Intent(context, B2CHomepage.class);
                    resultIntent.putExtra("action_screen", "pack_test_list");
                    object = new JSONObject();
                    object.put("selected_package", (String) data.get("selected_package"));
                    object.put("product_id", (String) data.get("product_id"));
                    object.put("test_type", (String) data.get("test_type"));
                    break;
                case 28:
                    CommonUtilities._Log(CommonUtilities.logs.e, "FCM barcodeId=", (String) data.get("test_id"));
                    resultIntent = new Intent(context, BarcodeDetails.class);
                    // The barcode id is carried in the payload's test_id key.
                    resultIntent.putExtra("barcodeId", (String) data.get("test_id"));
                    break;


                //for Tutor
                case 19:
                    resultIntent = new Intent(context, TutorDashboardNew.class);
                    resultIntent.putExtra("Notify", "1");
                    break;
                case 17:
                case 24:
                    resultIntent = new Intent(context, TutorScheduleNew.class);
                    resultIntent.putExtra("session_date", (String) data.get("date"));
                    break;
                case 21:
                    resultIntent = new Intent(context, UploadCertificate.class);
                    break;
                case 25:
                    resultIntent = new Intent(context, TutorAssignedPPTs.class);
                    break;
                case 22:
                    resultIntent = new Intent(context, TutorAssignedTests.class);
                    break;
                case 26:
                    resultIntent = new Intent(context, TutorAssignedTests.class);
                    resultIntent.putExtra("action_screen", "Remedial");
                    break;
                case 20:
                    resultIntent = new Intent(context, MonthWiseReports.class);
                    break;
                case 27: {
                    resultIntent = new Intent(context, MyProfileTutor.class);
                    // Defaults to "0" when the payload has no fee_show key.
                    String fee_show = data.containsKey("fee_show") ? (String) data.get("fee_show") : "0";
                    resultIntent.putExtra("fee_show", fee_show);
                    break;
                }
                //ANALYSIS
                case 23:
                    resultIntent = new Intent(context, TestHistoryActivity.class);
                    resultIntent.putExtra("action_screen", "OPTE");
                    break;
                case 18:
                    // Opens the test analysis screen with the attempt identifiers. isNoDbEntry was
                    // computed from test_json in onMessageReceived.
                    resultIntent = new Intent(context, GeneralAnalysis.class);
                    boolean boolFlag = false;
                    resultIntent.putExtra("boolFlag", boolFlag);
                    resultIntent.putExtra("testattempted", "");
                    resultIntent.putExtra("main_cat_id", (String) data.get("main_cat_id"));
                    resultIntent.putExtra("main_cat_name", (String) data.get("main_cat_name"));
                    resultIntent.putExtra("test_name", (String) data.get("test_name"));
                    resultIntent.putExtra("lang", 1);
                    resultIntent.putExtra("ttakenId", (String) data.get("ttakenId"));
                    resultIntent.putExtra("test_id", (String) data.get("test_id"));
                    resultIntent.putExtra("no_entry_in_database", isNoDbEntry);
                    break;

                // A type with no case, for example 14, returns here and posts nothing.
                default:
                    return;
            }

            // The truncated millisecond clock serves as both the PendingIntent request code and
            // the notification id. Notifications posted at different milliseconds therefore get
            // separate entries rather than replacing each other.
            int uniqueVal = (int) System.currentTimeMillis();

            // Type 0 targets an external URL, so it gets none of the in-app extras.
            if (type != 0) {
                if (!image.equalsIgnoreCase(""))
                    resultIntent.putExtra("image", image);

                String extras = object.toString();
                resultIntent.putExtra("type", type);
                resultIntent.putExtra("title", role);
                resultIntent.putExtra("message", intent_message);
                // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP reuses
                // an existing instance of the target screen instead of stacking a new one.
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                resultIntent.putExtra("extras_for_notification", extras);
                resultIntent.putExtra("came_from_notification", true);
                if (!button_text.isEmpty())
                    resultIntent.putExtra("button_text", button_text);
            }
            // The PendingIntent fires at most once. FLAG_IMMUTABLE gives the explicit mutability
            // that newer Android versions require.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, uniqueVal, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            new Random();

            // Below SDK16, notifications were basic with no formatting options.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && image.toString().trim().length() != 0) {
                // Used when an image URL was given. The builder takes the channel id from Android
                // O on, and a null bitmap is passed through as is.
                Notification notifications = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? new Notification.Builder(context, CHANNEL_ID)
                        : new Notification.Builder(context))
                        .setContentTitle(role)
                        .setContentText(Html.fromHtml(intent_message))
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setWhen(when).setVibrate(new long[]{1000, 1000, 1000})
                        .setGroup(NOTIFICATION_GROUP_KEY)
                        .setStyle(
                                new Notification.BigPictureStyle().bigPicture(bitmap)
                                        .setSummaryText(intent_message))
                        .build();
                // Auto-cancel removes the notification when tapped. The defaults add system sound
                // and vibration to the explicit vibrate pattern.
                notifications.flags |= Notification.FLAG_AUTO_CANCEL;
                notifications.defaults |= Notification.DEFAULT_SOUND;
                notifications.defaults |= Notification.DEFAULT_VIBRATE;
                notificationManager.notify(uniqueVal, notifications);
                // Grouped notifications need a summary to bundle from Android N on. sendSummary
                // posts one only from Android O.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    sendSummary(context, notificationManager);
            } else {
                // Plain text path, taken when there is no image URL. mBuilder is a
                // NotificationCompat builder bound to the same channel.
                Notification notification = mBuilder.setContentTitle(role)
                        .setContentText(Html.fromHtml(intent_message))
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setWhen(when)
                        .setGroup(NOTIFICATION_GROUP_KEY)
                        .setVibrate(new long[]{1000, 1000, 1000})
                        .build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notificationManager.notify(uniqueVal, notification);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    sendSummary(context, notificationManager);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the connection, decodes the stream, then closes the stream and disconnects in finally
     * blocks, even on failure. A malformed URL is an IOException, so it also yields null.
     */
    public static Bitmap getBitmapFromURL(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts an empty group summary under the fixed id 100, so each call replaces the previous
     * summary. Below Android O the builder stays null and nothing is posted.
     */
    public static void sendSummary(Context context, NotificationManager nm) {
        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentText("")
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setGroup(NOTIFICATION_GROUP_KEY)
                    .setAutoCancel(true)
                    .setGroupSummary(true);
        }
        if (builder != null)
            nm.notify(100, builder.build());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Stored under "fcm_token" for other code to read.
        SharedPrefManager.setPrefVal(this, "fcm_token", token);
    }

    /**
     * Channels exist only from Android O, so nothing is created on older versions. The channel
     * uses default importance.
     */
    private static void createNotifyChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
