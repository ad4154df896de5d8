/*
 * Runs the login screen: a username/password form plus Facebook and Google sign-in, each ending in
 * a form POST through CallAddr to one shared service script. The login button, the off-screen
 * Facebook LoginButton and the Google sign-in intent each build a FormBody, store the typed or
 * returned email under temp_username, show a loading dialog and execute the call with this
 * fragment as listener. Facebook and Google results both come back through onActivityResult, which
 * routes them by request code. Server replies land in getWebResponse, which switches on the
 * service type, copies JSON fields into SharedPrefManager keys, then opens the next dashboard
 * activity and finishes the host activity.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.TCY_K12.ForgetPassword;
import com.TalviMex.android.TCY_K12.LoginSignupBase;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.classes.TutorDashboardNew;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.Arrays;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the click listener for its own widgets, the CallAddr result listener and the
 * Google client's connection-failure listener, so it ties the three login paths together. Objects
 * built in onCreate (the callback manager, the trackers and the Google client) outlive view
 * recreation. The view references are refreshed in idReference each time onCreateView runs.
 */
public class Login extends Fragment implements
        View.OnClickListener, OnWebServiceResult, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Password visibility state for the eye toggle: false means the password field is masked, true
     * means it shows plain text. onClick flips it on each tap of eye_pass.
     */
    boolean isEye = false;
    /**
     * Static, so it is shared by every instance and reachable as Login.message; it is reassigned
     * on each view inflation and set to null in onDestroy, so callers must check for null after
     * that point.
     */
    public static TextView message;
    /**
     * Also static and nulled in onDestroy; getWebResponse reads both fields again when a USER_AUTH
     * reply arrives, to store the trimmed username and password.
     */
    public static EditText etxt_username, etxt_passwrd;
    Button login_btn;
    TextView forgot_pwd,create_accnt;
    /**
     * Sent as the latlng field of both social-login forms; within this class it only ever holds
     * this empty start value.
     */
    static public String latlng = "";
    /**
     * webCall carries the password login and socialLogin carries both the Facebook and Google
     * requests; each new attempt replaces the previous reference.
     */
    CallAddr webCall,socialLogin;
    LinearLayout fb_btn_layer;
    TextView txt_userIcon, txt_pwdIcon;
    /**
     * Fragment arguments captured in onCreateView; getWebResponse checks them for
     * came_from_share_activity when routing a password login to the homepage.
     */
    private Bundle bundle;
    ImageView eyePass;
    RelativeLayout root;

    /*google*/
    private static final int RC_SIGN_IN = 0;
    /**
     * Built in onCreate with enableAutoManage, so Play services connects and disconnects it with
     * the host activity's lifecycle; signIn needs it for the sign-in intent and handleSignInResult
     * for its reset.
     */
    private GoogleApiClient mGoogleApiClient;
    /*google*/

    /*facebook*/
    private CallbackManager mCallbackManager;
    /**
     * The token and profile trackers have empty change callbacks; they are started at the end of
     * onCreate and stopped in onStop.
     */
    private AccessTokenTracker mTokenTracker;
    private ProfileTracker mProfileTracker;
    /**
     * Created in code in idReference rather than found in the layout; it holds the Facebook
     * permissions and callback and is triggered through clicks on fb_btn_layer.
     */
    LoginButton btn_facebook;
    /*facebook*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

                /*facebook*/
        mCallbackManager = CallbackManager.Factory.create();

        // The trackers are created here so that startTracking further down and stopTracking in
        // onStop act on the same objects.
        setupTokenTracker();
        setupProfileTracker();
        /*facebook*/

        /*google*/
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // getActivity() is used while the fragment is being created, so it must already be
        // attached to a host activity; this fragment is passed as the connection-failure listener.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        /*google*/

        mTokenTracker.startTracking();
        mProfileTracker.startTracking();

        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo("com.TalviMex.android.TCY_K12", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (Exception e) {
            StringWriter stringWriter=new StringWriter();
            PrintWriter printWriter=new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
        }
        // Resets the stored latlang value to empty each time the fragment is created; the password
        // login reads this same key when building its form, so it sends an empty latlang unless
        // other code writes the key after this point.
        SharedPrefManager.setPrefVal(getActivity(), "latlang", "");
    }

    /**
     * Receives the LoginButton outcome once onActivityResult hands the result to mCallbackManager.
     * Only success is acted on: cancel and error are empty, so the user stays on this screen with
     * no message.
     */
    private FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // A successful Facebook login only gives a token; this Graph "me" request fetches the
            // profile fields set below, and onCompleted turns them into the server form.
            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {
                            // When the Graph call reports an error, nothing is sent and no message
                            // is shown.
                            if(response.getError()==null) {

                                CommonUtilities._Log(CommonUtilities.logs.e, "obj", "response= " + response.toString());
                                CommonUtilities._Log(CommonUtilities.logs.e, "obj", "json= " + object.toString() + " :" + response.getJSONObject().optString("email"));
                                // optString returns an empty string for a missing key, so a
                                // profile without an email still posts, with empty email and
                                // temp_username values.
                                String email = object.optString("email");
                                object.optString("id");

                                CommonUtilities._Log(CommonUtilities.logs.e, "params", "email= " + object.optString("email") + " id= " + object.optString("id") + " name= " + object.optString("name") + " gender= " + object.optString("gender") + " is verified = " + object.optBoolean("is_verified"));

                                FormBody.Builder formBody = new FormBody.Builder();
                                formBody.add("action", "social_login");
                                formBody.add("social_id", object.optString("id"));
                                formBody.add("email", email);
                                formBody.add("social_type", "facebook");
                                formBody.add("name", object.optString("name"));
                                formBody.add("gender", object.optString("gender"));
                                // optBoolean gives false when is_verified is missing;
                                // concatenating with an empty string sends the text "true" or
                                // "false".
                                formBody.add("verified", object.optBoolean("is_verified") + "");
                                // Uses the static latlng field, not the latlang preference that
                                // the password login sends.
                                formBody.add("latlng", latlng);
                                // The Facebook path checks connectivity before sending and shows a
                                // toast instead of the request when offline; the Google path makes
                                // no such check.
                                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                                    // temp_username is written before the request starts, so it
                                    // holds this email whether or not the reply succeeds.
                                    SharedPrefManager.setPrefVal(getActivity(), "temp_username", email);
                                    // Posts to the same service script as the other two logins;
                                    // the action and social_type fields tell the server which
                                    // login this is, and FACEBOOK_LOGIN makes getWebResponse parse
                                    // the reply in its Facebook case.
                                    socialLogin = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_20.php", formBody, CommonUtilities.SERVICE_TYPE.FACEBOOK_LOGIN, Login.this);
                                    // The loading dialog is shown before execute and dismissed
                                    // first thing in getWebResponse.
                                    CommonUtilities.showLoading(getActivity(), socialLogin, "Please wait...", false, false);
                                    socialLogin.execute();
                                    // Clears the SDK's current Facebook session right after the
                                    // request starts, so the next tap on the Facebook layer begins
                                    // a fresh login.
                                    LoginManager.getInstance().logOut();
                                } else {
                                    CommonUtilities.showToast(getActivity(), "Please check your internet connection.");
                                }
                            }
                        }
                    });
            // The fields parameter limits the Graph response to these keys; onCompleted reads id,
            // name, email, gender and is_verified from it.
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email,gender,birthday,is_verified");
            request.setParameters(parameters);
            // executeAsync returns at once; the form is built later inside onCompleted.
            request.executeAsync();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException e) {

        }
    };

    /**
     * Root view of the inflated layout; idReference finds every widget through it, so it must be
     * set before idReference runs.
     */
    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.login, container, false);
        root = (RelativeLayout) v.findViewById(R.id.root);
        // Must run before the listeners below, since it assigns the static edit texts and the
        // error label they use.
        idReference();
        // Tapping the username field makes it focusable again.
        etxt_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            etxt_username.setFocusable(true);
            }
        });
        // Leaving either field clears the error label, so a stale message disappears once the user
        // moves on.
        etxt_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    message.setText("");
                }
            }
        });
        etxt_passwrd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    message.setText("");
                }
            }
        });

        // Read when the view is created; the stored arguments are only consulted when a USER_AUTH
        // reply arrives.
        bundle = getArguments();
        return v;
    }

    /**
     * The override is empty, so token changes trigger nothing; the tracker exists only for the
     * start and stop calls.
     */
    private void setupTokenTracker() {
        mTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

            }
        };
    }

    private void setupProfileTracker() {
        mProfileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {

            }
        };
    }

    /**
     * Finds the widgets in v, creates the Facebook button, wires every click listener and applies
     * fonts. It runs on each inflation, so the static fields always point at the newest view.
     */
    private void idReference() {
        login_btn = (Button) v.findViewById(R.id.login_btn);

        // The Facebook button is not in the layout; a click on fb_btn_layer forwards to it
        btn_facebook = new LoginButton(getActivity());
        fb_btn_layer = (LinearLayout) v.findViewById(R.id.fb_btn_layer);
        // setFragment makes the SDK start its login activity from this fragment, so the result
        // returns to this fragment's onActivityResult.
        btn_facebook.setFragment(this);
        btn_facebook.setReadPermissions(Arrays.asList("public_profile, email"));

        // The callback is registered with mCallbackManager, which onActivityResult feeds for every
        // request code other than RC_SIGN_IN.
        btn_facebook.registerCallback(mCallbackManager, mFacebookCallback);

        message = (TextView) v.findViewById(R.id.error_msg);

        forgot_pwd = (TextView) v.findViewById(R.id.forgot_pwd);
        // The visible layer forwards to the LoginButton; performClick runs its normal login flow
        // with the permissions and callback set above.
        fb_btn_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_facebook.performClick();
            }
        });

        // button_sign_in starts Google sign-in through onClick and then signIn.
        v.findViewById(R.id.button_sign_in).setOnClickListener(this);

        txt_userIcon = (TextView) v.findViewById(R.id.user_icn_txt);
        txt_pwdIcon = (TextView) v.findViewById(R.id.pass_icn_txt);
        etxt_username = (EditText) v.findViewById(R.id.user_name);
        etxt_passwrd = (EditText) v.findViewById(R.id.pass_word);
        eyePass = (ImageView) v.findViewById(R.id.eye_pass);
        create_accnt = (TextView) v.findViewById(R.id.create_accnt);

        // These four widgets share this fragment's onClick, which switches on the view id.
        eyePass.setOnClickListener(this);
        create_accnt.setOnClickListener(this);
        login_btn.setText(getString(R.string.login));
        login_btn.setOnClickListener(this);
        forgot_pwd.setOnClickListener(this);
        // The two icon labels get the icon font; the text fields, buttons and labels get the
        // Calibri face.
        CommonUtilities.setTypeface(getActivity(), txt_userIcon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        CommonUtilities.setTypeface(getActivity(), txt_pwdIcon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        CommonUtilities.setTypeface(getActivity(), etxt_username, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), etxt_passwrd, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), login_btn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), forgot_pwd, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), create_accnt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), btn_facebook, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), message, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
    }

    /**
     * Clearing the static references keeps them from holding the destroyed fragment's views; later
     * access through Login.message or the edit texts sees null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        message = null;
        etxt_username = null;
        etxt_passwrd = null;
    }

    /**
     * Both providers return here. Google sign-in uses RC_SIGN_IN (0); any other request code goes
     * to the Facebook CallbackManager, which calls mFacebookCallback for its own login result. Any
     * exception while handling either result is logged and swallowed, so the user stays on this
     * screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonUtilities._Log(CommonUtilities.logs.e, "Login = ", "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        try {
            if (requestCode != RC_SIGN_IN) {
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
            } else {
                /*google*/
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
                /*google*/
            }

        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception", e.toString());
        }

    }

    /**
     * On success builds the "gmail" social-login form from the account's id, email and display
     * name and posts it with GMAIL_LOGIN, without a connectivity check. On failure it clears the
     * default account and reconnects, so the next sign-in shows the account picker again.
     * Exceptions are logged only.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Login", "handleSignInResult:" + result.isSuccess());
        try {
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                String email = acct.getEmail();
                FormBody.Builder formBody = new FormBody.Builder();
                formBody.add("action", "social_login");
                formBody.add("social_id", acct.getId());
                formBody.add("social_type", "gmail");
                formBody.add("email", email);
                formBody.add("name", acct.getDisplayName());
                formBody.add("latlng", latlng);
                SharedPrefManager.setPrefVal(getActivity(), "temp_username", email);
                socialLogin = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_20.php", formBody, CommonUtilities.SERVICE_TYPE.GMAIL_LOGIN, Login.this);
                CommonUtilities.showLoading(getActivity(), socialLogin, "Please wait...", false, false);
                socialLogin.execute();
            } else {
                mGoogleApiClient.clearDefaultAccountAndReconnect();
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "" + e.toString());
        }
    }

    /**
     * Shared handler for the eye toggle, password login, forgot password, Google sign-in and
     * create-account clicks, chosen by view id. The keyboard is hidden first for every click.
     */
    @Override
    public void onClick(final View v) {
        CommonUtilities.hideKeyboard(getActivity());
        switch (v.getId()) {
            // Masked to plain by removing the transformation method, plain to masked by setting a
            // new PasswordTransformationMethod; the icon is swapped to match isEye.
            case R.id.eye_pass:
                if (isEye) {
                    isEye = false;
                    eyePass.setImageResource(R.drawable.eye_blocked);
                    etxt_passwrd.setTransformationMethod(new PasswordTransformationMethod());
                } else {
                    isEye = true;
                    eyePass.setImageResource(R.drawable.eye_unblock);
                    etxt_passwrd.setTransformationMethod(null);
                }
                break;
            case R.id.login_btn:
                try {
                    // Both fields must be non-empty after trimming; for example a password of
                    // three spaces trims to "" and shows the snackbar instead of calling the
                    // server. The trimmed values are what get sent and later stored.
                    if (!TextUtils.isEmpty(etxt_username.getText().toString().trim()) && !TextUtils.isEmpty(etxt_passwrd.getText().toString().trim())) {
                        // Hides the keyboard again through the focused view's window token;
                        // skipped when nothing has focus.
                        View view = getActivity().getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        FormBody.Builder formBody = new FormBody.Builder();
                        // The action value comes from the userAuth string resource, while the
                        // social forms use the literal social_login.
                        formBody.add("action", getString(R.string.userAuth));
                        formBody.add("email", etxt_username.getText().toString().trim());
                        formBody.add("password", etxt_passwrd.getText().toString().trim());
                        // latlang and regId come from preferences: onCreate reset latlang to
                        // empty, and regId is whatever other code stored under regid.
                        formBody.add("latlang", SharedPrefManager.getPrefVal(getActivity(), "latlang"));
                        formBody.add("regId", SharedPrefManager.getPrefVal(getActivity(), "regid"));
                        // Offline, a toast is shown and no request is made.
                        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                            // The trimmed username is kept in temp_username before the call, as
                            // the social paths do with their email.
                            SharedPrefManager.setPrefVal(getActivity(), "temp_username", etxt_username.getText().toString().trim());
                            // USER_AUTH routes the reply to the password-login case of
                            // getWebResponse.
                            webCall = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_20.php", formBody, CommonUtilities.SERVICE_TYPE.USER_AUTH, Login.this);
                            CommonUtilities.showLoading(getActivity(), webCall, "Please wait...", false, false);
                            webCall.execute();
                        } else {
                            CommonUtilities.showToast(getActivity(), "Please check your internet connection.");
                        }
                    } else {
                        CommonUtilities.hideKeyboard(getActivity());
                        CommonUtilities.ShowSnackBar(root, "Enter the Username/Password", false);
                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                }
                break;
            // Opens ForgetPassword as a separate activity on top of the host; this fragment stays
            // in place.
            case R.id.forgot_pwd:
                startActivity(new Intent(getActivity(), ForgetPassword.class));
                break;
            case R.id.button_sign_in:
                signIn();
                break;
            // Switches the static pager in LoginSignupBase to page index 2 and records signup_type
            // as 0 in preferences.
            case R.id.create_accnt:
                LoginSignupBase.login_signup_pager.setCurrentItem(2);
                SharedPrefManager.setIntPrefVal(getActivity(),"signup_type",0);
                break;
        }
    }

    /**
     * Launches the Google account picker; RC_SIGN_IN is what lets onActivityResult tell this
     * result apart from Facebook's.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Connection failures of the auto-managed Google client end here and are ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stops both Facebook trackers; they are started only in onCreate.
     */
    @Override
    public void onStop() {
        super.onStop();
        mTokenTracker.stopTracking();
        mProfileTracker.stopTracking();
    }

    @Override
    public void onResume() {
        super.onResume();
        Profile profile = Profile.getCurrentProfile();

    }

    /**
     * Single callback for all three CallAddr requests. It hides the loading dialog, answers a null
     * or empty body with the generic error toast, then parses the JSON by service type. Each
     * success path writes the reply into SharedPrefManager keys, opens the next activity and
     * finishes the host; a reply with success 0 shows the server's message instead.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        CommonUtilities.hideLoading();
        if (result == null || result.length() == 0) {
            CommonUtilities.showToast(getActivity(), getString(R.string.err_msg));
            return;
        }
        // Each case parses the whole body as one JSON object; a parse error or missing required
        // key aborts the case, and preference writes made before that point stay stored.
        switch (service_type) {
            case USER_AUTH:
                try {

                    JSONObject object = new JSONObject(result);

                    // success 0 is the server's rejection, shown in a snackbar on root while the
                    // user stays on the form; any other value counts as logged in.
                    if (object.getInt("success") == 0) {
                        CommonUtilities.ShowSnackBar(root, object.getString("message"), true);
                    } else {
                        if (object.has("share_link")) {
                            SharedPrefManager.setPrefVal(getActivity(), "share_link", object.getString("share_link"));
                        }
                        // user_type is read from the top-level object to choose the branch: 8
                        // takes the TutorDashboardNew path, any other value the B2CHomepage path.
                        // A missing user_type throws and lands in the catch with the error toast.
                        if (8 == object.getInt("user_type")) {
                            if (object.has("ntse")) {
                                SharedPrefManager.setIntPrefVal(getActivity(), "ntse", object.getInt("ntse"));
                            }
                            if (object.has("opte_link")) {
                                SharedPrefManager.setPrefVal(getActivity(), "opte_link", object.getString("opte_link"));
                            }
                            if (object.has("username_change")) {
                                SharedPrefManager.setIntPrefVal(getActivity(), "username_change", object.getInt("username_change"));
                            }
                            if (object.has("UpcomingCZ_bool")) {
                                SharedPrefManager.setIntPrefVal(getActivity(), "UpcomingCZ_bool", object.getInt("UpcomingCZ_bool"));
                            }
                            if (object.has("UpcomingCZ_name")) {
                                SharedPrefManager.setPrefVal(getActivity(), "UpcomingCZ_name", object.getString("UpcomingCZ_name"));
                            }
                            // In this branch the account fields come from the nested new_details
                            // object; the user_type stored below is the nested value, not the
                            // top-level one used to pick the branch.
                            JSONObject jsonObject = object.getJSONObject("new_details");
                            // Username and password come from the trimmed edit texts, not from the
                            // reply, so the static fields must still be set when the reply
                            // arrives.
                            SharedPrefManager.setPrefVal(getActivity(), "username", etxt_username.getText().toString().trim());
                            SharedPrefManager.setPrefVal(getActivity(), "password", etxt_passwrd.getText().toString().trim());
                            SharedPrefManager.setIntPrefVal(getActivity(), "user_type", jsonObject.getInt("user_type"));
                            SharedPrefManager.setPrefVal(getActivity(), "user_id", jsonObject.getString("user_id"));
                            SharedPrefManager.setPrefVal(getActivity(), "c_name", jsonObject.getString("c_name"));
                            // beta_id is stored under both beta_id and sas_beta_id.
                            SharedPrefManager.setPrefVal(getActivity(), "beta_id", jsonObject.getString("beta_id"));
                            SharedPrefManager.setPrefVal(getActivity(), "sas_beta_id", jsonObject.getString("beta_id"));
                            if (jsonObject.has("mobileno"))
                                SharedPrefManager.setPrefVal(getActivity(), "common_phone", jsonObject.getString("mobileno"));
                            SharedPrefManager.setPrefVal(getActivity(), "img", jsonObject.getString("image"));
                            // account_type arrives as an int but is stored as a string by joining
                            // it to an empty string.
                            SharedPrefManager.setPrefVal(getActivity(), "account_type", "" + jsonObject.getInt("account_type"));

                            // These optional keys are written only when present in new_details;
                            // otherwise this code leaves them untouched.
                            if (jsonObject.has("batch_id"))
                                SharedPrefManager.setPrefVal(getActivity(), "batch_id", jsonObject.getString("batch_id"));
                            if (jsonObject.has("center_id"))
                                SharedPrefManager.setPrefVal(getActivity(), "center_id", jsonObject.getString("center_id"));
                            if (jsonObject.has("center_number"))
                                SharedPrefManager.setPrefVal(getActivity(), "center_number", jsonObject.getString("center_number"));
                            if (jsonObject.has("center_name"))
                                SharedPrefManager.setPrefVal(getActivity(), "center_name", jsonObject.getString("center_name"));
                            if (jsonObject.has("center_image"))
                                SharedPrefManager.setPrefVal(getActivity(), "center_image", jsonObject.getString("center_image"));

                            // Opens the tutor dashboard and finishes the host activity, removing
                            // the login screen from the back stack.
                            startActivity(new Intent(getActivity(), TutorDashboardNew.class));
                            getActivity().finish();
                        } else {
                            // Non-tutor path: credentials again come from the edit texts, while
                            // email, phone, ids, store names and image come from top-level reply
                            // keys; beta_id falls back to an empty string when absent.
                            SharedPrefManager.setPrefVal(getActivity(), "username", etxt_username.getText().toString().trim());
                            SharedPrefManager.setPrefVal(getActivity(), "password", etxt_passwrd.getText().toString().trim());
                            SharedPrefManager.setPrefVal(getActivity(), "email", object.getString("email"));
                            SharedPrefManager.setPrefVal(getActivity(), "common_phone", object.getString("common_phone"));
                            SharedPrefManager.setPrefVal(getActivity(), "user_id", object.getString("user_id"));
                            SharedPrefManager.setPrefVal(getActivity(), "beta_id", object.has("beta_id") ? object.getString("beta_id") : "");
                            SharedPrefManager.setPrefVal(getActivity(), "common_name", object.getString("common_name"));
                            SharedPrefManager.setPrefVal(getActivity(), "market_store", object.getString("market_store"));
                            // The reply key exception_market_store is stored under a different
                            // name, exceptional_market_store, which is the name readers must use.
                            SharedPrefManager.setPrefVal(getActivity(), "exceptional_market_store", object.getString("exception_market_store"));
                            SharedPrefManager.setPrefVal(getActivity(), "img", object.getString("user_img"));
                            SharedPrefManager.setIntPrefVal(getActivity(), "user_type", object.getInt("user_type"));
                            SharedPrefManager.setPrefVal(getActivity(), "student_code", object.getString("student_code"));
                            // social_login 0 marks a password login; the Facebook and Google cases
                            // store 1.
                            SharedPrefManager.setIntPrefVal(getActivity(), "social_login", 0);
                            // The k12 object sits under details and the sas object is nested
                            // inside k12. Each is summarised by a count flag, 1 when the object
                            // has any keys and 0 when empty; for example "sas":{} stores sas_count
                            // 0 and skips every sas_* key.
                            JSONObject jsonObject = object.getJSONObject("details").getJSONObject("k12");
                            JSONObject sasJson = jsonObject.getJSONObject("sas");
                            if (sasJson.length() != 0) {
                                SharedPrefManager.setIntPrefVal(getActivity(), "sas_count", 1);
                                // The sas id is written to both linked_id and sas_linked_id.
                                SharedPrefManager.setPrefVal(getActivity(), "linked_id", sasJson.getString("id"));
                                SharedPrefManager.setPrefVal(getActivity(), "sas_linked_id", sasJson.getString("id"));
                                SharedPrefManager.setPrefVal(getActivity(), "sas_name", sasJson.getString("name"));
                                SharedPrefManager.setPrefVal(getActivity(), "sas_email_id", sasJson.getString("email"));
                                SharedPrefManager.setIntPrefVal(getActivity(), "sas_account_type", sasJson.getInt("account_type"));
                                SharedPrefManager.setPrefVal(getActivity(), "sas_beta_id", sasJson.getString("sas_beta_id"));
                                SharedPrefManager.setPrefVal(getActivity(), "sas_school_name", sasJson.getString("school_name"));
                                SharedPrefManager.setPrefVal(getActivity(), "sas_std", sasJson.getString("class"));
                                SharedPrefManager.setPrefVal(getActivity(), "sas_logo", sasJson.getString("school_logo"));
                            } else {
                                SharedPrefManager.setIntPrefVal(getActivity(), "sas_count", 0);
                            }
                            if (jsonObject.length() != 0) {
                                SharedPrefManager.setIntPrefVal(getActivity(), "k12_count", 1);
                                SharedPrefManager.setPrefVal(getActivity(), "k12_linked_id", jsonObject.getString("id"));
                                SharedPrefManager.setPrefVal(getActivity(), "k12_email_id", jsonObject.getString("email"));
                                SharedPrefManager.setIntPrefVal(getActivity(), "k12_std", jsonObject.getInt("class_id"));
                                SharedPrefManager.setIntPrefVal(getActivity(), "stream_id", jsonObject.getInt("stream_id"));
                                SharedPrefManager.setPrefVal(getActivity(), "k12_name", jsonObject.getString("name"));
                            } else {
                                SharedPrefManager.setIntPrefVal(getActivity(), "k12_count", 0);
                            }
                            Intent intent = new Intent(getActivity(), B2CHomepage.class);
                            // When the arguments carry came_from_share_activity, the current app
                            // version is stored as a string under version; the shared data list
                            // and the flag are forwarded to the homepage only when a data key is
                            // present too.
                            if (bundle != null) {
                                if (bundle.containsKey("came_from_share_activity")) {
                                    int version = CommonUtilities.getAppVersion(getActivity());
                                    SharedPrefManager.setPrefVal(getActivity(), "version", "" + version);
                                    if (bundle.containsKey("data")) {
                                        intent.putStringArrayListExtra("data", bundle.getStringArrayList("data"));
                                        intent.putExtra("came_from_share_activity", true);
                                    }
                                }
                            }
                            // With FLAG_ACTIVITY_CLEAR_TOP, if B2CHomepage is already in the task
                            // the activities above it are closed instead of stacking a second
                            // copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }
                } catch (final JSONException e) {
                    // Only JSON failures are caught in this case, and they show the generic error
                    // toast.
                    e.printStackTrace();
                    CommonUtilities.showToast(getActivity(), getString(R.string.err_msg));
                }
                break;
            // Facebook reply: a rejection is shown in a dialog rather than a snackbar. On success
            // the server also returns the credentials to store, since the user typed none;
            // username is set to the returned email and password to the returned password.
            case FACEBOOK_LOGIN:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("success") == 0) {
                        CommonUtilities.showDialog(getActivity(), "", jsonObject.getString("message"));
                    } else {
                        if (jsonObject.has("share_link")) {
                            SharedPrefManager.setPrefVal(getActivity(), "share_link", jsonObject.getString("share_link"));
                        }
                        // The three base URLs are optional and written only when present.
                        if (jsonObject.has("examprep_base_url")) {
                            SharedPrefManager.setPrefVal(getActivity(), "examprep_base_url", jsonObject.getString("examprep_base_url"));
                        }
                        if (jsonObject.has("kpc_base_url")) {
                            SharedPrefManager.setPrefVal(getActivity(), "kpc_base_url", jsonObject.getString("kpc_base_url"));
                        }
                        if (jsonObject.has("book_solution_base_url")) {
                            SharedPrefManager.setPrefVal(getActivity(), "book_solution_base_url", jsonObject.getString("book_solution_base_url"));
                        }
                        SharedPrefManager.setPrefVal(getActivity(), "user_id", jsonObject.getString("user_id"));
                        SharedPrefManager.setPrefVal(getActivity(), "beta_id", jsonObject.has("beta_id") ? jsonObject.getString("beta_id") : "");
                        SharedPrefManager.setPrefVal(getActivity(), "email", jsonObject.getString("email"));
                        SharedPrefManager.setPrefVal(getActivity(), "username", jsonObject.getString("email"));
                        SharedPrefManager.setPrefVal(getActivity(), "password", jsonObject.getString("password"));
                        SharedPrefManager.setPrefVal(getActivity(), "common_name", jsonObject.getString("common_name"));
                        SharedPrefManager.setPrefVal(getActivity(), "common_phone", jsonObject.getString("common_phone"));
                        SharedPrefManager.setPrefVal(getActivity(), "market_store", jsonObject.getString("market_store"));
                        SharedPrefManager.setPrefVal(getActivity(), "exceptional_market_store", jsonObject.getString("exception_market_store"));
                        SharedPrefManager.setPrefVal(getActivity(), "img", jsonObject.getString("user_img"));
                        SharedPrefManager.setIntPrefVal(getActivity(), "user_type", jsonObject.getInt("user_type"));
                        SharedPrefManager.setPrefVal(getActivity(), "student_code", jsonObject.getString("student_code"));
                        // social_login 1 marks this session as a social login; the sas and k12
                        // handling below matches the password path.
                        SharedPrefManager.setIntPrefVal(getActivity(), "social_login", 1);

                        JSONObject dataObject = jsonObject.getJSONObject("details");
                        JSONObject jsonObject1 = dataObject.getJSONObject("k12");
                        JSONObject sasObject = jsonObject1.getJSONObject("sas");
                        if (sasObject.length() != 0) {
                            SharedPrefManager.setIntPrefVal(getActivity(), "sas_count", 1);
                            SharedPrefManager.setPrefVal(getActivity(), "linked_id", sasObject.getString("id"));
                            SharedPrefManager.setPrefVal(getActivity(), "sas_linked_id", sasObject.getString("id"));
                            SharedPrefManager.setPrefVal(getActivity(), "sas_name", sasObject.getString("name"));
                            SharedPrefManager.setPrefVal(getActivity(), "sas_email_id", sasObject.getString("email"));
                            SharedPrefManager.setIntPrefVal(getActivity(), "sas_account_type", sasObject.getInt("account_type"));
                            SharedPrefManager.setPrefVal(getActivity(), "sas_beta_id", sasObject.getString("sas_beta_id"));
                            SharedPrefManager.setPrefVal(getActivity(), "sas_school_name", sasObject.getString("school_name"));
                            SharedPrefManager.setPrefVal(getActivity(), "sas_std", sasObject.getString("class"));
                            SharedPrefManager.setPrefVal(getActivity(), "sas_logo", sasObject.getString("school_logo"));
                        } else {
                            SharedPrefManager.setIntPrefVal(getActivity(), "sas_count", 0);
                        }
                        if (jsonObject1.length() != 0) {
                            SharedPrefManager.setIntPrefVal(getActivity(), "k12_count", 1);
                            SharedPrefManager.setPrefVal(getActivity(), "k12_linked_id", jsonObject1.getString("id"));
                            SharedPrefManager.setPrefVal(getActivity(), "k12_email_id", jsonObject1.getString("email"));
                            SharedPrefManager.setIntPrefVal(getActivity(), "k12_std", jsonObject1.getInt("class_id"));
                            SharedPrefManager.setIntPrefVal(getActivity(), "stream_id", jsonObject1.getInt("stream_id"));
                            SharedPrefManager.setPrefVal(getActivity(), "k12_name", jsonObject1.getString("name"));
                        } else {
                            SharedPrefManager.setIntPrefVal(getActivity(), "k12_count", 0);
                        }
                        // finish is called before startActivity here; the fragment stays attached
                        // while the host finishes, so getActivity() still returns it for the next
                        // call.
                        getActivity().finish();
                        startActivity(new Intent(getActivity(), B2CHomepage.class));
                    }
                } catch (Exception e) {
                    // Catches any exception, not only JSON errors, and shows the generic toast.
                    e.printStackTrace();
                    CommonUtilities.showToast(getActivity(), getString(R.string.err_msg));
                }
                break;
            // Google reply mirrors the Facebook case with these differences: a rejection hides the
            // keyboard and uses a snackbar, student_code is not stored, and the sas id goes only
            // to sas_linked_id, not to linked_id.
            case GMAIL_LOGIN:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("success") == 0) {
                        CommonUtilities.hideKeyboard(getActivity());
                        CommonUtilities.ShowSnackBar(root, jsonObject.getString("message"), true);
                    } else {

                        if (jsonObject.has("share_link")) {
                            SharedPrefManager.setPrefVal(getActivity(), "share_link", jsonObject.getString("share_link"));
                        }
                        if (jsonObject.has("examprep_base_url")) {
                            SharedPrefManager.setPrefVal(getActivity(), "examprep_base_url", jsonObject.getString("examprep_base_url"));
                        }
                        if (jsonObject.has("kpc_base_url")) {
                            SharedPrefManager.setPrefVal(getActivity(), "kpc_base_url", jsonObject.getString("kpc_base_url"));
                        }
                        if (jsonObject.has("book_solution_base_url")) {
                            SharedPrefManager.setPrefVal(getActivity(), "book_solution_base_url", jsonObject.getString("book_solution_base_url"));
                        }

                        SharedPrefManager.setPrefVal(getActivity(), "user_id", jsonObject.getString("user_id"));
                        SharedPrefManager.setPrefVal(getActivity(), "beta_id", jsonObject.has("beta_id") ? jsonObject.getString("beta_id") : "");
                        SharedPrefManager.setPrefVal(getActivity(), "email", jsonObject.getString("email"));
                        SharedPrefManager.setPrefVal(getActivity(), "common_phone", jsonObject.getString("common_phone"));
                        SharedPrefManager.setPrefVal(getActivity(), "username", jsonObject.getString("email"));
                        SharedPrefManager.setPrefVal(getActivity(), "password", jsonObject.getString("password"));
                        SharedPrefManager.setPrefVal(getActivity(), "common_name", jsonObject.getString("common_name"));
                        SharedPrefManager.setPrefVal(getActivity(), "market_store", jsonObject.getString("market_store"));
                        SharedPrefManager.setPrefVal(getActivity(), "exceptional_market_store", jsonObject.getString("exception_market_store"));
                        SharedPrefManager.setPrefVal(getActivity(), "img", jsonObject.getString("user_img"));
                        SharedPrefManager.setIntPrefVal(getActivity(), "user_type", jsonObject.getInt("user_type"));
                        SharedPrefManager.setIntPrefVal(getActivity(), "social_login", 1);

                        JSONObject dataObject = jsonObject.getJSONObject("details");
                        JSONObject jsonObject1 = dataObject.getJSONObject("k12");
                        JSONObject sasObject = jsonObject1.getJSONObject("sas");
                        if (sasObject.length() != 0) {
                            SharedPrefManager.setIntPrefVal(getActivity(), "sas_count", 1);
                            SharedPrefManager.setPrefVal(getActivity(), "sas_linked_id", sasObject.getString("id"));
                            SharedPrefManager.setPrefVal(getActivity(), "sas_name", sasObject.getString("name"));

                            SharedPrefManager.setPrefVal(getActivity(), "sas_email_id", sasObject.getString("email"));
                            SharedPrefManager.setIntPrefVal(getActivity(), "sas_account_type", sasObject.getInt("account_type"));
                            SharedPrefManager.setPrefVal(getActivity(), "sas_beta_id", sasObject.getString("sas_beta_id"));
                            SharedPrefManager.setPrefVal(getActivity(), "sas_school_name", sasObject.getString("school_name"));
                            SharedPrefManager.setPrefVal(getActivity(), "sas_std", sasObject.getString("class"));
                            SharedPrefManager.setPrefVal(getActivity(), "sas_logo", sasObject.getString("school_logo"));
                        } else {
                            SharedPrefManager.setIntPrefVal(getActivity(), "sas_count", 0);
                        }
                        if (jsonObject1.length() != 0) {
                            SharedPrefManager.setIntPrefVal(getActivity(), "k12_count", 1);
                            SharedPrefManager.setPrefVal(getActivity(), "k12_linked_id", jsonObject1.getString("id"));
                            SharedPrefManager.setPrefVal(getActivity(), "k12_email_id", jsonObject1.getString("email"));
                            SharedPrefManager.setIntPrefVal(getActivity(), "k12_std", jsonObject1.getInt("class_id"));
                            SharedPrefManager.setIntPrefVal(getActivity(), "stream_id", jsonObject1.getInt("stream_id"));
                            SharedPrefManager.setPrefVal(getActivity(), "k12_name", jsonObject1.getString("name"));
                        } else {
                            SharedPrefManager.setIntPrefVal(getActivity(), "k12_count", 0);
                        }
                        getActivity().finish();
                        startActivity(new Intent(getActivity(), B2CHomepage.class));
                    }
                } catch (Exception e) {
                    // Failures in this case are only printed; no toast is shown, unlike the other
                    // two cases.
                    e.printStackTrace();
                }
                break;
        }
    }
}
