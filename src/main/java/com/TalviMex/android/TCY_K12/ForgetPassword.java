/*
 * Collects a mobile number, checks that it is exactly ten characters, posts a forgot_password form
 * request through CallAddr and reacts to the server's reply. onClick validates the input, shows a
 * loading indicator and starts the web call. CallAddr reports back through getWebResponse with the
 * FORGOT_PASSWORD service type, which hides the loader and then either shows the server's message
 * or keeps the last four digits of the returned phone and opens passwordDialog. last_digits is
 * state shared between those two methods, so the dialog is built only after a successful reply.
 * The dialog's button closes this screen and opens LoginSignupBase.
 */
package com.TalviMex.android.TCY_K12;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONObject;

public class ForgetPassword extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {
    EditText enter_email;
    Button send_info;
    TextView error_msg, user_icon, passwrd_sent_txt, title;
    String error_email = "0", last_digits, phone_no;
    Toolbar header;
    Pattern EMAIL_ADDR;
    ImageView home;
    /* for web service request*/
    CallAddr webCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);

        header = (Toolbar) findViewById(R.id.forgot_password_header);
        EMAIL_ADDR = Pattern.compile(getString(R.string.email_reg));
        setSupportActionBar(header);

        // The action_bar layout is inflated with no parent and installed as the toolbar's custom
        // view, so title and home are looked up in it rather than in the activity layout.
        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // add back arrow to toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP paints white only where the arrow drawable is opaque, so the arrow keeps its
        // shape.
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setCustomView(viewGroup);

        title = (TextView) viewGroup.findViewById(R.id.header_txt);
        title.setText("Forgot Password");
        title.setVisibility(View.VISIBLE);
        home = (ImageView) viewGroup.findViewById(R.id.home);
        home.setVisibility(View.GONE);

        passwrd_sent_txt = (TextView) findViewById(R.id.passwrd_sent);

        // Tapping the title text is handled in onClick under header_txt and closes the screen.
        title.setOnClickListener(this);
        user_icon = (TextView) findViewById(R.id.user_icon_txt);
        enter_email = (EditText) findViewById(R.id.enter_email);
        send_info = (Button) findViewById(R.id.send_info);
        error_msg = (TextView) findViewById(R.id.error_msg);
        send_info.setOnClickListener(this);
        CommonUtilities.changeStatusbar(this);


        /* for icons */
        CommonUtilities.setTypeface(ForgetPassword.this, user_icon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        /* for text content*/
        CommonUtilities.setTypeface(ForgetPassword.this, passwrd_sent_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(ForgetPassword.this, enter_email, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(ForgetPassword.this, send_info, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(ForgetPassword.this, error_msg, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(ForgetPassword.this, title, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //  on clicking toolbar  this will go  back to previous page
            case R.id.header_txt:
                finish();
                break;
            case R.id.send_info:
//                closing the keypad
                CommonUtilities.hideKeyboard(this);
                String phone_num = enter_email.getText().toString().trim();

                // The text was trimmed, so input made only of spaces counts as empty here.
                if (phone_num.equalsIgnoreCase("")) {
                    error_msg.setText("Enter the mobile number");
                } else if (!(phone_num.length()<= 10) || !(phone_num.length() >= 10)) {
                    error_msg.setText("Enter the valid mobile number");
                } else {

                    FormBody.Builder parameters = new FormBody.Builder();
                    parameters.add("action", "forgot_password");
                    parameters.add("user_name", phone_num);
                    if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                        // The number is saved under temp_username before the request runs, so it
                        // is stored even if the call later fails.
                        SharedPrefManager.setPrefVal(this, "temp_username", phone_num);
                        webCall = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/sas_wts_Services/k12_app_services_20.php", parameters, CommonUtilities.SERVICE_TYPE.FORGOT_PASSWORD, this);
                        // The loader receives webCall, and getWebResponse hides it when the reply
                        // arrives.
                        CommonUtilities.showLoading(this,webCall, "Please wait...", false,false);
                        webCall.execute();
                    } else {
                        CommonUtilities.showToast(ForgetPassword.this, "Please check your internet connection.");
                    }
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean statusBack = false;

        if (id == android.R.id.home) {
            onBackPressed();
            // closing the keypad
            CommonUtilities.hideKeyboard(this);
            statusBack = true;
        }
        // Returns true when the home arrow was handled here or when the superclass handled the
        // item, and false otherwise.
        if (!statusBack && !super.onOptionsItemSelected(item)) {
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    private void passwordDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        final View view = LayoutInflater.from(ForgetPassword.this).inflate(R.layout.retreive_passwrd_dialog, null);
        TextView sent_passwrd_txt = (TextView) view.findViewById(R.id.sent_passwrd_txt);
        final Button submit_email = (Button) view.findViewById(R.id.submit_email);

        // last_digits must already be set by getWebResponse, or the text would end in "null".
        sent_passwrd_txt.setText("Password sent on *******" + last_digits);


        alertBuilder.setView(view);
        final AlertDialog dialog = alertBuilder.create();
        submit_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field is cleared and this screen finished before a fresh LoginSignupBase is
                // started.
                dialog.dismiss();
                enter_email.setText("");
                finish();
                startActivity(new Intent(ForgetPassword.this, LoginSignupBase.class));
            }
        });

        dialog.show();

    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        // The loader is hidden before parsing, so it is dismissed even when the reply is
        // malformed.
        CommonUtilities.hideLoading();
        switch (service_type) {
            case FORGOT_PASSWORD :

                try {
                    JSONObject object = new JSONObject(response);
                    // A missing or non-numeric "success" key throws, and the catch below prints
                    // the stack trace and shows an error message.
                    int success=object.getInt("success");
                    // A success value of 0 shows the server's message, rendered as HTML, in
                    // error_msg, and any other value takes the success branch.
                    if (success==0)
                    {
                        String msg=object.getString("message");
                        error_msg.setText(Html.fromHtml(msg));
                    }else
                    {
                        phone_no=object.getString("phone");
                        // Keeps the last four characters, for example "9876543210" gives "3210". A
                        // phone shorter than four characters throws, and the catch below shows the
                        // generic error.
                        last_digits=phone_no.substring(phone_no.length()-4,phone_no.length());
                        passwordDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    error_msg.setText("Something went wrong. Please try again.");
                }


                break;

        }
    }
}
