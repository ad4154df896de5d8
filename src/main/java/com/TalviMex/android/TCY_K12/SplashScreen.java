/*
 * Runs the app's launch sequence: each resume fetches server domains and the latest version code,
 * then gates entry on a version check, runtime permissions, push-token registration and an
 * automatic login. Network calls go through CallAddr, which reports back to getWebResponse tagged
 * with a SERVICE_TYPE, so control moves as a chain of callbacks: a COMMON_URL response leads to
 * checkVersion and askPermission, granted permissions lead to init and registerInBackground, a
 * successful SEND_REG_ID response leads to login, and the USER_AUTH response stores the profile
 * and opens a dashboard. SharedPrefManager holds the state passed between these steps, such as
 * domains, token, saved credentials and profile fields. Offline or failed steps show a Snackbar
 * whose action reruns that step.
 */
package com.TalviMex.android.TCY_K12;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.classes.TutorDashboardNew;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.Constants;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnWebServiceResult so that every CallAddr request started here, given this activity
 * as its listener, delivers its reply to getWebResponse, where the SERVICE_TYPE picks the next
 * step.
 */
public class SplashScreen extends AppCompatActivity implements
        OnWebServiceResult{

    /**
     * Version code from the last COMMON_URL response; if that response has no version_code, it is
     * set to the installed version so checkVersion passes.
     */
    private int latestVersion;
    /**
     * Result of the last checkVersion call; only true lets the COMMON_URL handler move on to
     * permissions.
     */
    private boolean isCheckedVersion;
    LinearLayout parent;
    /**
     * The force-update dialog; onResume checks whether it is showing so that coming back from the
     * store does not start the domain fetch again.
     */
    private AlertDialog dialog;

    /**
     * regid holds the push token read from the fcm_token preference and is sent as regId in the
     * SEND_REG_ID request.
     */
    String regId, regid;
    Handler handler;
    /**
     * Permissions checked and requested together by askPermission; init runs only once all of them
     * are granted.
     */
    String[] requiredPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Recomputed on every permission result; it turns false if any entry in grantResults is
     * denied.
     */
    boolean permissionGranted = true;
    /**
     * Counts permission requests made by this activity instance; the first denial gets a retry
     * Snackbar, later denials (count above 1) get the dialog that links to the app settings
     * screen.
     */
    int count = 0;
    /**
     * Lets the COMMON_URL handler call askPermission only once per pass, because onResume
     * refetches domains on every resume; the settings dialog sets it back to true so permissions
     * are checked again on return.
     */
    boolean askper = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only sets up the layout and version data; the network sequence starts in onResume, which
        // Android calls after onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        parent = (LinearLayout)findViewById(R.id.parent);
        int versionNumber = CommonUtilities.getAppVersion(SplashScreen.this);
        // Stored as a string; init parses it back and treats an empty value as 0.
        SharedPrefManager.setPrefVal(SplashScreen.this, "version", versionNumber + "");
        CommonUtilities._Log(CommonUtilities.logs.e, "Version_key", versionNumber + "");
        CommonUtilities._Log(CommonUtilities.logs.e, "FCM_TOKEN", SharedPrefManager.getPrefVal(SplashScreen.this, "fcm_token"));
        CommonUtilities.changeStatusbar(SplashScreen.this);

        handler = new Handler();
    }

    //Method checks the current app version with the latest version reported by the backend
    //If current app version is lower than the latest one, then it displays a dialog prompting the user to update the
    //app. This dialog cannot be dismissed and hence the user will be forced to update the app.
    //If current app version is equal to the latest available one then, it returns true which is used to start the app
    public boolean checkVersion() {

        // The version comparison only makes sense after a COMMON_URL reply, so it is skipped when
        // offline.
        if (NetworkStatus.getInstance(SplashScreen.this).isConnectedToInternet()) {
            int currentVersion = CommonUtilities.getAppVersion(SplashScreen.this);
            CommonUtilities._Log(CommonUtilities.logs.e, "version", "backend= " + latestVersion + " frontend= " + currentVersion);
            // Example: backend 42 and installed 41 means 42 <= 41 is false, so the update dialog
            // is shown and false is returned; backend 41 or lower returns true.
            if (latestVersion <= currentVersion)
                return true;
            else {
                updateApp();
            }
        }
        else
            onResume();

        return false;
    }

    //Method displays a dialog which prompts the user to update the app to the latest available version on the play store
    //This dialog cannot be dismissed by pressing elsewhere on the screen or by pressing the Back key and the user must update the app
    //to proceed to the Login or Dashboard screen
    private void updateApp() {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SplashScreen.this);
        // The custom layout supplies the message text and the Update and Later buttons wired up
        // below.
        View dialogView = LayoutInflater.from(SplashScreen.this).inflate(R.layout.update_dialog, null);

        Button update = (Button)dialogView.findViewById(R.id.update);
        Button later = (Button)dialogView.findViewById(R.id.later);

        TextView txt = (TextView)dialogView.findViewById(R.id.update_txt);

        CommonUtilities.setTypeface(SplashScreen.this, txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, Typeface.NORMAL);
        CommonUtilities.setTypeface(SplashScreen.this, update, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(SplashScreen.this, later, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        builder.setView(dialogView);
        dialog = builder.create();
        // Both flags are needed: the first blocks closing by a touch outside, the second blocks
        // the Back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                // The market: scheme opens the store app; if no app on the device can handle it,
                // ActivityNotFoundException falls through to the web page for the same package.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                // Dismissing here means a later onResume sees no showing dialog and fetches the
                // domains again, so the version check runs again on return.
                dialog.dismiss();
            }
        });

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later closes the dialog and ends the activity, so the launch sequence does not
                // continue on an outdated version.
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    public void askPermission() {

        // Below Android 6 permissions are granted at install time, so there is nothing to request
        // and init runs directly.
        if (CommonUtilities.checkGrantResults(SplashScreen.this, requiredPermissions) || CommonUtilities.isOSLowerThanMarshmallow())
            init();
        else{
            // Counted before the request so onRequestPermissionsResult can tell a first denial
            // from a repeated one.
            count++;
            // The answer arrives in onRequestPermissionsResult with PERMISSION_REQUEST_CDE as the
            // request code.
            ActivityCompat.requestPermissions(SplashScreen.this, requiredPermissions, Constants.PERMISSION_REQUEST_CDE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionGranted = true;
        // Any single denial makes the whole result count as denied; an empty grantResults array
        // leaves the flag true, so the decision then rests on the checks below.
        for (int i=0; i < grantResults.length; i++){
            if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                permissionGranted = false;
        }
        if (permissionGranted){
            // Both the request code and the current grant state of the returned permissions must
            // check out before init starts registration.
            if (requestCode == Constants.PERMISSION_REQUEST_CDE && CommonUtilities.checkGrantResults(SplashScreen.this, permissions))
                init();
        }
        else{
            // Reached only when count is at least 2, meaning the user has already been asked once
            // and tapped retry; requesting again may not show the system prompt, so the user is
            // sent to the app settings screen instead.
            if (count > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
                builder.setMessage("StudyHub app needs permissions to work efficiently. For smooth functioning, please click OK and give StudyHub app the permissions under the Permissions option.");
                builder.setTitle("Request for Permissions");
                // Not cancelable, so the user must pick Ok or No.
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //open the app details settings screen
                        askper = true;
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package: URI points the settings screen at this app's own details
                        // page.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        i.setData(uri);
                        startActivity(i);
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining ends the activity, since the launch sequence cannot continue
                        // without the permissions.
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            else {
                // Tapping retry calls askPermission again, which raises count to 2, so a second
                // denial shows the settings dialog above.
                CommonUtilities.noPermissionRetry(parent, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        askPermission();
                    }
                });
            }
        }
    }

    //Fetches the domains when connected, otherwise shows a retry Snackbar
    @Override
    protected void onResume() {
        super.onResume();

        if (dialog != null && dialog.isShowing())
            return; //We don't need to check for network connectivity if the update dialog is visible (Force update)

        // Runs on every resume, including after the permission prompt closes and after returning
        // from settings, so the domain fetch and version check repeat each time.
        if (NetworkStatus.getInstance(SplashScreen.this).isConnectedToInternet())
            getDomain();
        else
            CommonUtilities.noNetworkRetry(parent, "Please check your internet connection.", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry re-runs the whole check, so the update-dialog guard and the
                    // connectivity test are applied again.
                    onResume();
                }
            });
    }

    //Method fetches the service domains and the latest version code from the backend
    public void getDomain() {
        FormBody.Builder paramsBuilder = new FormBody.Builder();
        // The platform field is the only parameter of the COMMON_URL request.
        paramsBuilder.add("platform", "android");
        // The reply comes back to getWebResponse as COMMON_URL, which stores the domains and runs
        // the version check.
        CallAddr addr = new CallAddr(SplashScreen.this, "https://www.portal-host.example/app/common_services/module_common_services.php/common_url", paramsBuilder, CommonUtilities.SERVICE_TYPE.COMMON_URL, this);
        addr.execute();
    }

    //Method reads the FCM token, stores it in shared preferences and sends it to the backend
    private void registerInBackground() {
        try{
            // Copies the token saved under fcm_token into the regid preference, which login later
            // sends as regId in the USER_AUTH request.
            regid = SharedPrefManager.getPrefVal(SplashScreen.this, "fcm_token");
            SharedPrefManager.setPrefVal(SplashScreen.this, "regid", regid);
            // The send is started before the token and app version are stored locally; an
            // exception from either is caught and only printed, so no retry is offered from here.
            sendRegistrationIdToBackend();
            storeRegistrationId(SplashScreen.this, regid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void storeRegistrationId(Context context, String regId) {
        // The installed version code is stored next to the token, so both are written together.
        final int appVersion = CommonUtilities.getAppVersion(context);
        SharedPrefManager.setPrefVal(context, "registration_id", regId);
        SharedPrefManager.setIntPrefVal(context, "appVersion", appVersion);
    }

    //Method sends the registration id to the backend along with the user details
    private void sendRegistrationIdToBackend() {
        try{
            if (NetworkStatus.getInstance(SplashScreen.this).isConnectedToInternet()) {
                FormBody.Builder paramsBuilder = new FormBody.Builder();
                paramsBuilder.add("action", "android_user");
                // Both the email and name fields carry the same value from
                // CommonUtilities.getGoogleAccount.
                paramsBuilder.add("email", CommonUtilities.getGoogleAccount(SplashScreen.this));
                paramsBuilder.add("name", CommonUtilities.getGoogleAccount(SplashScreen.this));
                paramsBuilder.add("regId", regid);
                paramsBuilder.add("user_id", SharedPrefManager.getPrefVal(SplashScreen.this, "user_id"));
                // user_type is saved as an int preference and sent as its decimal string.
                paramsBuilder.add("user_type", String.valueOf(SharedPrefManager.getIntPrefVal(SplashScreen.this, "user_type")));
                // The reply comes back as SEND_REG_ID; in this class this point is only reached
                // after a successful COMMON_URL reply has stored the domain preferences.
                CallAddr addr = new CallAddr(SplashScreen.this, CommonUtilities.getDomainOneUrl(SplashScreen.this) + "/app/sas_wts_Services/k12_app_services_20.php", paramsBuilder, CommonUtilities.SERVICE_TYPE.SEND_REG_ID, SplashScreen.this);
                addr.execute();
            } else {
                CommonUtilities.noNetworkRetry(parent, "Please check your internet connection.", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry repeats only the send, not the token read or the local store in
                        // registerInBackground.
                        sendRegistrationIdToBackend();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {

        int currentVersion = CommonUtilities.getPackageInfo(SplashScreen.this).versionCode;
        String versionNumberString = SharedPrefManager.getPrefVal(SplashScreen.this, "version");
        int versionNumberInt = 0;
        // An empty stored version would make Integer.parseInt throw NumberFormatException, so it
        // is left at 0 instead.
        if (!versionNumberString.equals(""))
            versionNumberInt = Integer.parseInt(versionNumberString);

        // Re-reads the token on every init, so a retry picks up a token written since the previous
        // attempt.
        regid = SharedPrefManager.getPrefVal(SplashScreen.this, "fcm_token");
        CommonUtilities._Log(CommonUtilities.logs.e, "Reg_id", regid);
        if (NetworkStatus.getInstance(SplashScreen.this).isConnectedToInternet())
            registerInBackground();
        else {
            CommonUtilities.noNetworkRetry(parent, "Please check your internet connection.", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry checks connectivity again: if online it goes straight to
                    // registration, otherwise init runs again and shows a fresh Snackbar.
                    if (NetworkStatus.getInstance(SplashScreen.this).isConnectedToInternet())
                        registerInBackground();
                    else
                        init();
                }
            });
        }
    }

    //Method logs in automatically with the saved credentials, otherwise opens the login screen after a short delay
    private void login() {

        String userId = SharedPrefManager.getPrefVal(SplashScreen.this, "user_id");

        // An empty user_id means no saved session, so the login screen is shown instead of an
        // automatic login.
        if (!userId.equalsIgnoreCase("")) {
            FormBody.Builder paramsBuilder = new FormBody.Builder();
            paramsBuilder.add("action", getString(R.string.userAuth));
            paramsBuilder.add("email", SharedPrefManager.getPrefVal(SplashScreen.this, "username"));
            paramsBuilder.add("password", SharedPrefManager.getPrefVal(SplashScreen.this, "password"));
            // Credentials, location and regId all come from preferences saved earlier; regid was
            // written by registerInBackground just before.
            paramsBuilder.add("latlang", SharedPrefManager.getPrefVal(SplashScreen.this, "latlang"));
            paramsBuilder.add("regId", SharedPrefManager.getPrefVal(SplashScreen.this, "regid"));

            if (NetworkStatus.getInstance(SplashScreen.this).isConnectedToInternet()) {
                CallAddr addr = new CallAddr(SplashScreen.this, CommonUtilities.getDomainOneUrl(SplashScreen.this) + "/app/sas_wts_Services/k12_app_services_20.php", paramsBuilder, CommonUtilities.SERVICE_TYPE.USER_AUTH, SplashScreen.this);
                // The loading indicator is shown before the request starts; the USER_AUTH handler
                // hides it first thing, before any parsing.
                CommonUtilities.showLoading(SplashScreen.this, addr, "Please wait...", false, false);
                addr.execute();
            } else {
                CommonUtilities.noNetworkRetry(parent, "Please check your internet connection.", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        login();
                    }
                });
            }
        }
        else {

            final Intent i = new Intent(SplashScreen.this, LoginSignupBase.class);
            // A background thread waits before moving on so the splash screen stays visible for a
            // short time.
            Thread timer = new Thread() {
                public void run() {
                    try {
                        int timeElapsed = 0;
                        // Example: timeElapsed grows by 500 per loop, 500 up to 3500, which gives
                        // 7 passes of 200 ms sleep, about 1.4 seconds in total.
                        while (timeElapsed < 3001) {
                            timeElapsed += 500;
                            sleep(200);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {

                        // In finally, so the login screen opens and this activity ends even if the
                        // sleep is interrupted.
                        startActivity(i);
                        finish();
                    }
                }
            };
            timer.start();
        }
    }

    //Shows a Snackbar that lets the user send the registration again
    private void retryRegistration() {
        CommonUtilities.noNetworkRetry(parent, "Something went wrong. Please try again.", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying runs init, which re-reads the token and sends the registration again.
                init();
            }
        });
    }

    //Method called from the backend which returns the response or an error
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        // Only COMMON_URL, SEND_REG_ID and USER_AUTH replies are handled; any other type falls
        // through the switch with no action.
        switch(service_type){

            case COMMON_URL:
                try {
                    JSONObject commonUrlObject = new JSONObject(response);
                    int success = commonUrlObject.getInt("success");

                    // Any positive success value counts as success; zero or negative shows the
                    // server's error text through checkErrorMessage.
                    if(success > 0) {

                        // All four domain keys are required; a missing one makes getString throw,
                        // which the catch below turns into an error Snackbar with no further
                        // steps.
                        SharedPrefManager.setPrefVal(SplashScreen.this, "domain1", commonUrlObject.getString("domain1"));
                        SharedPrefManager.setPrefVal(SplashScreen.this, "domain2", commonUrlObject.getString("domain2"));
                        SharedPrefManager.setPrefVal(SplashScreen.this, "domain3", commonUrlObject.getString("domain3"));
                        SharedPrefManager.setPrefVal(SplashScreen.this, "domain4", commonUrlObject.getString("domain4"));
                        CommonUtilities._Log(CommonUtilities.logs.e, "COMMOM_URL ", "here result=" + response);

                        // Example: a reply with version_code 42 sets latestVersion to 42; without
                        // the key, latestVersion equals the installed version, so checkVersion
                        // returns true.
                        if (commonUrlObject.has("version_code"))
                            latestVersion = commonUrlObject.getInt("version_code");
                        else
                            latestVersion = CommonUtilities.getAppVersion(SplashScreen.this);
                        // checkVersion shows the update dialog itself when needed, so false here
                        // simply stops the chain.
                        isCheckedVersion = checkVersion();
                        if (isCheckedVersion && askper) {
                                askPermission();
                                // Cleared after the call so the domain refetch on the next
                                // onResume does not request permissions again.
                                askper = false;
                        }
                    } else {
                        Snackbar.make(parent, CommonUtilities.checkErrorMessage(response), Snackbar.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Snackbar.make(parent, CommonUtilities.checkErrorMessage(response), Snackbar.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;

            case SEND_REG_ID:
                try {
                    // A null or empty reply, a success value other than 1, or a parsing error all
                    // end in retryRegistration.
                    if (response != null && !response.isEmpty()) {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("success") == 1) {
                            // Only a confirmed registration moves on to the automatic login or the
                            // login screen.
                            login();
                        }
                        else
                            retryRegistration();
                    }
                    else
                        retryRegistration();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    retryRegistration();
                }
                break;

            case USER_AUTH:
                // Hidden before parsing, so the indicator is removed whatever the outcome.
                CommonUtilities.hideLoading();
                try {
                    JSONObject userAuthObj = new JSONObject(response);
                    // success 0 means the saved credentials were rejected; the message stays until
                    // the user taps Ok.
                    if (userAuthObj.getInt("success") == 0) {
                        Snackbar.make(parent, userAuthObj.getString("message"), Snackbar.LENGTH_INDEFINITE).setAction("Ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Ok clears the saved session before opening the login screen.
                                SharedPrefManager.logOut(SplashScreen.this);
                                Intent intent = new Intent(SplashScreen.this, LoginSignupBase.class);
                                // FLAG_ACTIVITY_CLEAR_TASK only works together with
                                // FLAG_ACTIVITY_NEW_TASK; together they clear the task, so Back
                                // does not return to this screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }).show();
                    } else {
                        // share_link is optional and is stored for both tutor and non-tutor
                        // accounts.
                        if (userAuthObj.has("share_link"))
                            SharedPrefManager.setPrefVal(SplashScreen.this, "share_link", userAuthObj.getString("share_link"));
                        // user type 8 is a tutor
                        if (8 == userAuthObj.getInt("user_type")) {

                            // Each of these tutor keys is optional and is written only when
                            // present, so earlier stored values stay as they are when a key is
                            // absent.
                            if(userAuthObj.has("ntse"))
                                    SharedPrefManager.setIntPrefVal(SplashScreen.this, "ntse", userAuthObj.getInt("ntse"));

                            if(userAuthObj.has("opte_link"))
                                SharedPrefManager.setPrefVal(SplashScreen.this, "opte_link", userAuthObj.getString("opte_link"));

                            if(userAuthObj.has("username_change"))
                                SharedPrefManager.setIntPrefVal(SplashScreen.this, "username_change", userAuthObj.getInt("username_change"));

                            if(userAuthObj.has("UpcomingCZ_bool"))
                                SharedPrefManager.setIntPrefVal(SplashScreen.this, "UpcomingCZ_bool", userAuthObj.getInt("UpcomingCZ_bool"));

                            if(userAuthObj.has("UpcomingCZ_name"))
                                SharedPrefManager.setPrefVal(SplashScreen.this, "UpcomingCZ_name", userAuthObj.getString("UpcomingCZ_name"));


                            // new_details and its non-optional keys are required; a missing one
                            // throws JSONException, which leads to the retry Snackbar that calls
                            // login again.
                            JSONObject newDetailsObject = userAuthObj.getJSONObject("new_details");
                            SharedPrefManager.setIntPrefVal(SplashScreen.this, "user_type", newDetailsObject.getInt("user_type"));
                            SharedPrefManager.setPrefVal(SplashScreen.this, "user_id", newDetailsObject.getString("user_id"));
                            SharedPrefManager.setPrefVal(SplashScreen.this, "c_name", newDetailsObject.getString("c_name"));
                            SharedPrefManager.setPrefVal(SplashScreen.this, "beta_id", newDetailsObject.getString("beta_id"));
                            // For tutors the same beta_id is written under both beta_id and
                            // sas_beta_id.
                            SharedPrefManager.setPrefVal(SplashScreen.this, "sas_beta_id", newDetailsObject.getString("beta_id"));
                            if (newDetailsObject.has("mobileno"))
                                SharedPrefManager.setPrefVal(SplashScreen.this, "common_phone", newDetailsObject.getString("mobileno"));
                            SharedPrefManager.setPrefVal(SplashScreen.this, "img", newDetailsObject.getString("image"));
                            // account_type is read as an int but stored as a string here, while
                            // the sas branch below stores its account_type as an int.
                            SharedPrefManager.setPrefVal(SplashScreen.this, "account_type", newDetailsObject.getInt("account_type") + "");
                            if (newDetailsObject.has("batch_id"))
                                SharedPrefManager.setPrefVal(SplashScreen.this, "batch_id", newDetailsObject.getString("batch_id"));
                            if (newDetailsObject.has("center_id"))
                                SharedPrefManager.setPrefVal(SplashScreen.this, "center_id", newDetailsObject.getString("center_id"));
                            if (newDetailsObject.has("center_number"))
                                SharedPrefManager.setPrefVal(SplashScreen.this, "center_number", newDetailsObject.getString("center_number"));
                            if (newDetailsObject.has("center_name"))
                                SharedPrefManager.setPrefVal(SplashScreen.this, "center_name", newDetailsObject.getString("center_name"));
                            if (newDetailsObject.has("center_image"))
                                SharedPrefManager.setPrefVal(SplashScreen.this, "center_image", newDetailsObject.getString("center_image"));

                            // finish removes the splash screen from the back stack once the
                            // dashboard opens.
                            startActivity(new Intent(SplashScreen.this, TutorDashboardNew.class));
                            finish();
                        } else {
                            SharedPrefManager.setPrefVal(SplashScreen.this, "email", userAuthObj.getString("email"));
                            SharedPrefManager.setPrefVal(SplashScreen.this, "common_phone", userAuthObj.getString("common_phone"));
                            SharedPrefManager.setPrefVal(SplashScreen.this, "user_id", userAuthObj.getString("user_id"));
                            // beta_id is optional for these accounts; an empty string is stored
                            // when it is missing, replacing any earlier value.
                            SharedPrefManager.setPrefVal(SplashScreen.this, "beta_id", userAuthObj.has("beta_id") ? userAuthObj.getString("beta_id") : "");
                            SharedPrefManager.setPrefVal(SplashScreen.this, "common_name", userAuthObj.getString("common_name"));
                            SharedPrefManager.setPrefVal(SplashScreen.this, "market_store", userAuthObj.getString("market_store"));
                            // The reply key exception_market_store is stored under the preference
                            // name exceptional_market_store.
                            SharedPrefManager.setPrefVal(SplashScreen.this, "exceptional_market_store", userAuthObj.getString("exception_market_store"));
                            SharedPrefManager.setPrefVal(SplashScreen.this, "img", userAuthObj.getString("user_img"));
                            SharedPrefManager.setIntPrefVal(SplashScreen.this, "user_type", userAuthObj.getInt("user_type"));
                            SharedPrefManager.setPrefVal(SplashScreen.this, "student_code", userAuthObj.getString("student_code"));
                            // Marks the session as a credential login rather than a social login.
                            SharedPrefManager.setIntPrefVal(SplashScreen.this, "social_login", 0);


                            // details, k12 and sas must all be present as objects or JSONException
                            // leads to the login retry; sas may be an empty object.
                            JSONObject details = userAuthObj.getJSONObject("details");
                            JSONObject k12 = details.getJSONObject("k12");
                            JSONObject sas = k12.getJSONObject("sas");
                            // An empty sas object ({} with no keys) sets sas_count to 0 and leaves
                            // the other sas preferences unchanged.
                            if (sas.length() != 0) {
                                SharedPrefManager.setIntPrefVal(SplashScreen.this, "sas_count", 1);
                                SharedPrefManager.setPrefVal(SplashScreen.this, "linked_id", sas.getString("id"));
                                // The same sas id is stored under both linked_id and
                                // sas_linked_id.
                                SharedPrefManager.setPrefVal(SplashScreen.this, "sas_linked_id", sas.getString("id"));
                                SharedPrefManager.setPrefVal(SplashScreen.this, "sas_name", sas.getString("name"));
                                SharedPrefManager.setPrefVal(SplashScreen.this, "sas_email_id", sas.getString("email"));
                                SharedPrefManager.setIntPrefVal(SplashScreen.this, "sas_account_type", sas.getInt("account_type"));
                                SharedPrefManager.setPrefVal(SplashScreen.this, "sas_beta_id", sas.getString("sas_beta_id"));
                                SharedPrefManager.setPrefVal(SplashScreen.this, "sas_school_name", sas.getString("school_name"));
                                SharedPrefManager.setPrefVal(SplashScreen.this, "sas_std", sas.getString("class"));
                                SharedPrefManager.setPrefVal(SplashScreen.this, "sas_logo", sas.getString("school_logo"));
                            } else{
                                SharedPrefManager.setIntPrefVal(SplashScreen.this, "sas_count", 0);
                            }

                            // When this branch runs, k12 fields are stored and k12_count is 1;
                            // class_id is stored under k12_std.
                            if(k12.length() != 0) {
                                SharedPrefManager.setIntPrefVal(SplashScreen.this, "k12_count", 1);
                                SharedPrefManager.setPrefVal(SplashScreen.this, "k12_linked_id", k12.getString("id"));
                                SharedPrefManager.setPrefVal(SplashScreen.this, "k12_email_id", k12.getString("email"));
                                SharedPrefManager.setIntPrefVal(SplashScreen.this, "k12_std", k12.getInt("class_id"));
                                SharedPrefManager.setIntPrefVal(SplashScreen.this, "stream_id", k12.getInt("stream_id"));
                                SharedPrefManager.setPrefVal(SplashScreen.this, "k12_name", k12.getString("name"));
                                String linked_id = SharedPrefManager.getPrefVal(SplashScreen.this, "k12_linked_id");
                                CommonUtilities._Log(CommonUtilities.logs.e, "ss", "ss=" + linked_id);
                            } else {
                                SharedPrefManager.setIntPrefVal(SplashScreen.this, "k12_count", 0);
                            }
                            // Accounts that are not tutors always land on B2CHomepage, and the
                            // splash screen is finished.
                            startActivity(new Intent(SplashScreen.this, B2CHomepage.class));
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught here; the Snackbar action retries the whole
                    // automatic login.
                    e.printStackTrace();
                    CommonUtilities.noNetworkRetry(parent, "Something went wrong. Please try again.", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            login();
                        }
                    });
                }
                break;
        }

    }
}
