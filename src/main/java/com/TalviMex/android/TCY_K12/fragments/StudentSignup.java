/*
 * Handles student sign-up. onCreateView inflates the form, init finds and styles the views, and
 * the device id is read for the request. A tap on signup copies the trimmed fields into static
 * strings, runs validationCheck, then requires a 10-digit mobile number and a password of at least
 * six characters before posting the form. getWebResponse handles the SIGN_UP reply: a failure
 * focuses the field named by error_type and shows the message, while success stores the profile in
 * preferences, opens the home screen and closes this activity. onDestroyView clears the static
 * view references that belong to this view.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.TCY_K12.LoginSignupBase;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * Fragment to perform sign up action
 */

public class StudentSignup extends Fragment implements OnWebServiceResult, View.OnClickListener {
    /**
     * Static, so they hold the last values submitted from any instance; getWebResponse reads
     * e_mail and passw on success, so they must be set in onClick before the request goes out.
     */
    public static String mob, e_mail, passw;
    TextView login, TandP;
    Button signup;
    EditText mobile, passwrd;
    RelativeLayout root;
    String deviceid;
    /**
     * Static view references; onDestroyView sets them to null only while they still point into
     * this fragment's view.
     */
    public static TextView txt_message;
    static EditText email;
    TextView mobileIcon, pwdIcon;
    TextView nameIcon,userIcon;
    static TextView emailIcon;
    ImageView eyePass;
    View v;
    /**
     * true while the password is shown as plain text; the eye_pass tap flips it.
     */
    boolean isEye = false;
    String latlng;
    EditText username;
    public static String userName;

    boolean email_notverify =false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.signup, container, false);
        root = (RelativeLayout) v.findViewById(R.id.root);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // init looks up every view in v, so it must run after the inflate above.
        init();

        // Sent later as the device field of the sign-up form.
        deviceid = CommonUtilities.deviceID(getActivity());
        return v;
    }

    public void init() {
        // The window neither resizes nor pans when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        nameIcon = (TextView) v.findViewById(R.id.code_icn_txt);
        nameIcon.setText(getString(R.string.username_icon));
        userIcon = (TextView) v.findViewById(R.id.user_icn_txt);
        userIcon.setText(getString(R.string.user_icon));
        emailIcon = (TextView) v.findViewById(R.id.email_icn_txt);
        mobileIcon = (TextView) v.findViewById(R.id.mobile_icn_txt);
        pwdIcon = (TextView) v.findViewById(R.id.pass_icn_txt);
        username = (EditText) v.findViewById(R.id.code);
        username.setHint("Student Name");
        email = (EditText) v.findViewById(R.id.email);
        // The email field starts filled with the value from CommonUtilities.getGoogleAccount and
        // can still be edited.
        email.setText(CommonUtilities.getGoogleAccount(getActivity()));

        TandP = (TextView) v.findViewById(R.id.terms_conditons);
        // LinkMovementMethod makes the links in the HTML terms text respond to taps.
        TandP.setMovementMethod(LinkMovementMethod.getInstance());
        TandP.setText(Html.fromHtml(getString(R.string.agreeTo)));
        mobile = (EditText) v.findViewById(R.id.mobile);
        passwrd = (EditText) v.findViewById(R.id.password);
        eyePass = (ImageView) v.findViewById(R.id.eye_pass);
        eyePass.setOnClickListener(this);
        login = (TextView) v.findViewById(R.id.login);


        username.setInputType(InputType.TYPE_CLASS_TEXT);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The password variation masks the typed characters; the eye toggle changes this later
        // through the transformation method.
        passwrd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        signup = (Button) v.findViewById(R.id.signup);
        signup.setOnClickListener(this);
        txt_message = (TextView) v.findViewById(R.id.error_msg);
        login.setOnClickListener(this);
        CommonUtilities.setTypeface(getActivity(), nameIcon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        CommonUtilities.setTypeface(getActivity(), userIcon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        CommonUtilities.setTypeface(getActivity(), emailIcon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        CommonUtilities.setTypeface(getActivity(), mobileIcon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        CommonUtilities.setTypeface(getActivity(), pwdIcon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        CommonUtilities.setTypeface(getActivity(), username, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), email, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), mobile, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), passwrd, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), signup, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), login, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), TandP, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), txt_message, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);

        // Read once at init and sent as the latlng form field.
        latlng = SharedPrefManager.getPrefVal(getActivity(), "latlang");

        // The length filter stops input at 10 characters; onClick also rejects fewer than 10, so
        // only exactly 10 digits pass.
        int maxLength = 10;
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        mobile.setFilters(fArray);

        mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length()>10){
                    CommonUtilities.hideKeyboard(getActivity());
                    CommonUtilities.ShowSnackBar(root, "Mobile number should be of 10 digits.", true);
                }
            }
        });
    }

    //Signup check validation
    private boolean validationCheck() {
        // Checks fields in order and stops at the first branch that applies, focusing that field
        // and showing a snackbar. For example, an empty name gives "Enter Student Name" whatever
        // the other fields hold, and a non-empty email is matched in full against the
        // R.string.email_reg pattern. Returns true when no branch set an error.
        boolean chk = true;
        String error = "";
        if (username.getText().toString().trim().equals("")) {
            chk = false;
            username.requestFocus();
            error = "Enter Student Name";
        } else if (email.getText().toString().trim().isEmpty()) {
            chk = false;
            email.requestFocus();
            error = getString(R.string.chkMsg7);
        } else if (!email.getText().toString().trim().equals("")) {
            if (!Pattern.compile(getString(R.string.email_reg)).
                    matcher(email.getText().toString().trim()).matches()) {
                chk = false;
                email.requestFocus();
                error = getString(R.string.chkMsg7);
            }
        } else if (mobile.getText().toString().trim().equals("")) {
            chk = false;
            mobile.requestFocus();
            error = getString(R.string.chkMsg3);
        } else if (passwrd.getText().toString().trim().equals("")) {
            chk = false;
            passwrd.requestFocus();
            error = getString(R.string.chkMsg4);
        }

        // false is returned only when an error text was set as well, so the snackbar always has a
        // message.
        if (!chk && !error.trim().equals("")) {
            CommonUtilities.hideKeyboard(getActivity());
            CommonUtilities.ShowSnackBar(root, error, true);
            return false;
        }
        return true;
    }

    @Override
    public void getWebResponse(final String result, CommonUtilities.SERVICE_TYPE serviceType) {
        // Closed first, so the dialog goes away on every outcome, including the exception path
        // below.
        CommonUtilities.hideLoading();
        switch (serviceType) {
            case SIGN_UP:
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("success") == 0) {
                        // error_type 1 focuses the mobile field and 2 the email field; any other
                        // value leaves focus where it is, and the server message is shown either
                        // way.
                        if(object.getInt("error_type")==1){
                            mobile.requestFocus();
                        }else if(object.getInt("error_type")==2){
                            email.requestFocus();
                        }
                        CommonUtilities.hideKeyboard(getActivity());
                        CommonUtilities.ShowSnackBar(root, object.getString("message"), true);
                    } else {
                        // beta_id and share_link are optional: beta_id falls back to an empty
                        // string, and share_link is stored only when present. Every other key is
                        // required; a missing one throws, the generic error toast appears, and the
                        // preferences written before that key stay set.
                        SharedPrefManager.setPrefVal(getActivity(), "beta_id",object.has("beta_id")?object.getString("beta_id"):"");
                        SharedPrefManager.setPrefVal(getActivity(), "user_id", object.getString("user_id"));
                        SharedPrefManager.setPrefVal(getActivity(), "common_name", object.getString("common_name"));;
                        SharedPrefManager.setPrefVal(getActivity(), "email", object.getString("email"));
                        SharedPrefManager.setPrefVal(getActivity(), "common_phone", object.getString("common_phone"));
                        SharedPrefManager.setPrefVal(getActivity(), "market_store", object.getString("market_store"));
                        SharedPrefManager.setPrefVal(getActivity(), "exceptional_market_store", object.getString("exception_market_store"));
                        SharedPrefManager.setPrefVal(getActivity(), "img", object.getString("user_img"));
                        SharedPrefManager.setIntPrefVal(getActivity(), "user_type", object.getInt("user_type"));
                        SharedPrefManager.setIntPrefVal(getActivity(), "sas_count",0);
                        // The same user_id is stored under k12_linked_id, which SolutionsFragment
                        // sends as user_id.
                        SharedPrefManager.setPrefVal(getActivity(), "k12_linked_id", object.getString("user_id"));

                        if(object.has("share_link")) {
                            SharedPrefManager.setPrefVal(getActivity(), "share_link", object.getString("share_link"));
                        }
                        // The username preference holds the email; both values come from the
                        // static fields set when signup was tapped.
                        SharedPrefManager.setPrefVal(getActivity(),"username", e_mail);
                        SharedPrefManager.setPrefVal(getActivity(),"password", passw);
                        Intent intent = new Intent(getActivity(), B2CHomepage.class);
                        startActivity(intent);
                        // Finishing the activity stops the back button from returning to the
                        // sign-up form.
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    CommonUtilities.showToast(getActivity(), getString(R.string.err_msg));
                    e.printStackTrace();
                }
                break;

        }
    }

    //On click listener
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                // Moves the pager to page 0 and focuses the username field of the Login page.
                LoginSignupBase.login_signup_pager.setCurrentItem(0);
                Login.etxt_username.requestFocus();
                break;
            case R.id.signup: //signup button click
                // Values are trimmed before validation and submission, so surrounding spaces never
                // count toward the length checks.
                e_mail = email.getText().toString().trim();
                mob = mobile.getText().toString().trim();
                passw = passwrd.getText().toString().trim();
                userName = username.getText().toString().trim();
                if (validationCheck()) {
                    // The length checks run only after validationCheck passes. For example,
                    // "98765" (5 digits) is rejected here and "9876543210" passes on to the
                    // password check.
                    if (mob.length() < 10) {
                        CommonUtilities.hideKeyboard(getActivity());
                        CommonUtilities.ShowSnackBar(root, "Enter valid mobile number", true);
                        mobile.requestFocus();
                    }else if (mob.length() > 10) {
                        CommonUtilities.hideKeyboard(getActivity());
                        CommonUtilities.ShowSnackBar(root, "Enter valid mobile number", true);
                        mobile.requestFocus();
                    } else {
                        // At most 5 characters is rejected, so the minimum is 6; "abc12" fails and
                        // "abc123" passes. The message is shown both in txt_message and in a
                        // snackbar.
                        if (passw.length() <= 5) {
                            txt_message.setText("Password should be of atleast 6 characters.");
                            CommonUtilities.hideKeyboard(getActivity());
                            CommonUtilities.ShowSnackBar(root, "Password should be of atleast 6 characters.", true);
                            passwrd.requestFocus();
                        } else {
                            // Hides the keyboard through the focused view's window token; with no
                            // focused view this step is skipped.
                            View view = getActivity().getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                            FormBody.Builder formBuilder = new FormBody.Builder()
                                    .add(getString(R.string.arg_must), getString(R.string.arg_signUp))
                                    .add(getString(R.string.arg_mail), e_mail)
                                    .add(getString(R.string.arg_mobile), mob)
                                    .add(getString(R.string.arg_pass), passw)
                                    .add(getString(R.string.arg_device), deviceid)
                                    .add("latlng", latlng)
                                    .add("student_name", userName)
                                    .add("version", CommonUtilities.getAppVersion(getActivity())+""); //get version code
                            formBuilder.add("platform", "android");
                            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                                // temp_username is saved only when a request is really sent, not
                                // when offline.
                                SharedPrefManager.setPrefVal(getActivity(), "temp_username", e_mail);
                                CallAddr service = new CallAddr(getActivity(),CommonUtilities.getDomainOneUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_20.php", formBuilder, CommonUtilities.SERVICE_TYPE.SIGN_UP, this);
                                // The dialog is tied to this request and closed at the start of
                                // getWebResponse.
                                CommonUtilities.showLoading(getActivity(), service, getString(R.string.creatingAcc), false, false);
                                service.execute();
                            } else {
                                CommonUtilities.showToast(getActivity(), "Please check your internet connection.");
                            }
                        }
                    }
                }
                break;
            case R.id.eye_pass:
                // A PasswordTransformationMethod masks the text; null shows it as typed. The icon
                // is switched to match the new state.
                if (isEye) {
                    isEye = false;
                    eyePass.setImageResource(R.drawable.eye_blocked);
                    passwrd.setTransformationMethod(new PasswordTransformationMethod());
                } else {
                    isEye = true;
                    eyePass.setImageResource(R.drawable.eye_unblock);
                    passwrd.setTransformationMethod(null);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each static field is cleared only if it still refers to a view inside this fragment's
        // view, so the static fields do not keep a destroyed view reachable.
        if (v != null && txt_message == v.findViewById(R.id.error_msg)) txt_message = null;
        if (v != null && email == v.findViewById(R.id.email)) email = null;
        if (v != null && emailIcon == v.findViewById(R.id.email_icn_txt)) emailIcon = null;
    }

    /**
     * Does the same as the login link: pager page 0 and focus on Login's username field.
     */
    public void onbackPressed() {
        LoginSignupBase.login_signup_pager.setCurrentItem(0);
        Login.etxt_username.requestFocus();
    }


}
