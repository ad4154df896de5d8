/*
 * Lets a signed-in user change their password. onCreate builds a toolbar with a custom title view
 * and three password fields. onClick checks the input locally, changePassword posts it to one of
 * two server endpoints, and getWebResponse handles the JSON reply. The entered values stay in the
 * fields current, new_pass and cnfrm_pass between the click and the reply. The stored preference
 * "password" is both what the current password is checked against and the value replaced on
 * success.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {

    AlertDialog dialog;
    ScrollView root;
    Toolbar header;
    TextView header_txt;
    ImageView home;
    EditText current_pwd, new_pwd, cnfrm_pwd;
    Button cnfrm_btn;
    CallAddr service;
    String current, new_pass, cnfrm_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);

        header = findViewById(R.id.chnge_pwd_header);
        setSupportActionBar(header);
        LayoutInflater inflator = getLayoutInflater();
        // The action_bar layout is inflated with no parent and used as the toolbar's custom view,
        // so the title text and home icon are looked up inside v, not in the activity layout.
        ViewGroup v = (ViewGroup) inflator.inflate(R.layout.action_bar, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The back arrow is tinted with SRC_ATOP, so only its opaque pixels take the colour, and
        // it then serves as the up indicator.
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setCustomView(v);

        root = findViewById(R.id.root);
        header_txt = v.findViewById(R.id.header_txt);
        header_txt.setText("Change Password");
        home = v.findViewById(R.id.home);
        header_txt.setOnClickListener(this);
        home.setOnClickListener(this);
        // A listener is attached to the home icon but the icon is hidden, so on this screen the
        // title text is the visible close control.
        home.setVisibility(View.GONE);

        current_pwd = findViewById(R.id.current_pwd);
        new_pwd = findViewById(R.id.new_pwd);
        cnfrm_pwd = findViewById(R.id.cnfrm_pwd);
        cnfrm_btn = findViewById(R.id.chnge_pwd_btn);
        cnfrm_btn.setOnClickListener(this);

        CommonUtilities.setTypeface(this, header_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, current_pwd, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, cnfrm_pwd, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, new_pwd, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, cnfrm_btn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.changeStatusbar(this);
    }

    /**
     * Needs onClick to have filled current and new_pass first. The two branches differ in which
     * preference supplies the user id ("beta_id" or "user_id"), in the key for the new password
     * ("new_password" or "newpwd") and in the URL, and only the second sends an "action" field.
     */
    public void changePassword() {
        String url;
        FormBody.Builder formbuilder = new FormBody.Builder();
        // Only a stored user_type of exactly 8 takes the getKpcBaseUrl endpoint; every other
        // value, including a missing one, takes the domain-one endpoint.
        if (SharedPrefManager.getIntPrefVal(this, "user_type") == 8) {
            formbuilder.add("user_id", SharedPrefManager.getPrefVal(this,"beta_id"));
            formbuilder.add("password", current);
            formbuilder.add("new_password", new_pass);
            formbuilder.add("account_type",SharedPrefManager.getPrefVal(this,"account_type"));
            url = CommonUtilities.getKpcBaseUrl(this) + "change_password";
            service = new CallAddr(this, url, formbuilder, CommonUtilities.SERVICE_TYPE.CHANGE_PASSWORD, this);
        } else {
            formbuilder.add("action", "change_password");
            formbuilder.add("user_id", SharedPrefManager.getPrefVal(this,"user_id"));
            formbuilder.add("password", current);
            formbuilder.add("newpwd", new_pass);
            url = CommonUtilities.getDomainOneUrl(this)+"/app/sas_wts_Services/k12_app_services_20.php";
            service = new CallAddr(this, url, formbuilder, CommonUtilities.SERVICE_TYPE.CHANGE_PASSWORD, this);
        }
        // The request is built before connectivity is checked, so when offline it is dropped, only
        // a snackbar is shown, and no retry is made.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CommonUtilities.showLoading(this, service, "Changes taking place...", false, false);
            service.execute();
        } else {
            CommonUtilities.ShowSnackBar(root, getString(R.string.error_no_network), true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts like the system back key, and the super call still runs afterwards
            // for every item.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        // Loading is hidden before parsing, so the overlay goes away on every reply, including one
        // that fails to parse.
        CommonUtilities.hideLoading();
        switch (service_type) {
            case CHANGE_PASSWORD:
                try {
                    JSONObject object = new JSONObject(response);
                    // A "success" of 0 means the server refused the change; its message is shown
                    // and the fields keep their text. Any other value counts as success.
                    if (object.getInt("success") == 0) {
                        CommonUtilities.ShowSnackBar(root, object.getString("message"), true);
                    } else {
                        // cnfrm_pass equals new_pass once validation has passed, so the next
                        // change on this device is checked against the new password.
                        SharedPrefManager.setPrefVal(this, "password", cnfrm_pass);
                        CommonUtilities.ShowSnackBar(root, object.getString("message"), true);
                        current_pwd.setText("");
                        new_pwd.setText("");
                        cnfrm_pwd.setText("");
                        CommonUtilities.finishActivity(this, 3000, 3000);
                    }
                } catch (Exception e) {
                    CommonUtilities.ShowSnackBar(root, "Could not confirm the password change. Please try again", true);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, whichever view was tapped.
        CommonUtilities.hideKeyboard(this);
        switch (v.getId()) {
            case R.id.chnge_pwd_btn:
                // Values are trimmed, so leading and trailing spaces are ignored and an all-space
                // entry counts as empty.
                current = current_pwd.getText().toString().trim();
                new_pass = new_pwd.getText().toString().trim();
                cnfrm_pass = cnfrm_pwd.getText().toString().trim();
                // Checks run in order and the first failure shows its message and stops. For
                // example, current "abc123" and new and confirm "ABC123" pass the match check but
                // are rejected as the same, and new "abc12" is rejected as shorter than 6
                // characters.
                if (current.length() == 0) {
                    CommonUtilities.ShowSnackBar(root, "Enter Current Password", true);
                    current_pwd.requestFocus();
                } else if (new_pass.length() == 0) {
                    CommonUtilities.ShowSnackBar(root, "Enter New Password", true);
                    new_pwd.requestFocus();
                } else if (cnfrm_pass.length() == 0) {
                    CommonUtilities.ShowSnackBar(root, "Enter the new password twice to confirm it", true);
                    cnfrm_pwd.requestFocus();
                } else if (!current.equals(SharedPrefManager.getPrefVal(this,"password"))) {
                    CommonUtilities.ShowSnackBar(root, "Current Password incorrect. Enter it again", true);
                    current_pwd.setText("");
                    current_pwd.requestFocus();
                } else if (!new_pass.equals(cnfrm_pass)) {
                    CommonUtilities.ShowSnackBar(root, "New & Confirm Password didn\u2019t Match", true);
                    cnfrm_pwd.setText("");
                    cnfrm_pwd.requestFocus();
                } else if (new_pass.equalsIgnoreCase(current)) {
                    CommonUtilities.ShowSnackBar(root, "Current password and new password are same", true);
                } else if (new_pass.length() < 6) {
                    CommonUtilities.ShowSnackBar(root, "Password should not be less than 6 digits", true);
                } else {
                    changePassword();
                }
                break;
            case R.id.header_txt:
                // The title text closes the screen directly without going through onBackPressed.
                finish();
                break;
        }
    }
}
