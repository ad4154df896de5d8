/*
 * Collects a subject and a description and posts them as a contact_us form to the domain-one
 * services endpoint through CallAddr, then reports the server's message in a dialog. This activity
 * is the OnWebServiceResult listener given to CallAddr, and the reply is handled in getWebResponse
 * under SERVICE_TYPE CONTACT_US. One onClick handles the send button, the header text, the home
 * icon and R.id.positive. showDialog is also given this activity as its listener, so its positive
 * button is handled by that same onClick. The loader is shown just before the request runs and
 * hidden first thing in the response handler.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONObject;

public class ContactUs extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {
    CustomTextviews contact;
    Toolbar header;
    TextView text_header, contact_txt;
    EditText subject, desc;
    Button contact_btn;
    CallAddr service;
    String title, comment;
    ImageView home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);
        header = (Toolbar) findViewById(R.id.contact_us_header);
        setSupportActionBar(header);
        ViewGroup customNav = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The stock back arrow is tinted white and used as the up indicator; taps on it arrive in
        // onOptionsItemSelected as android.R.id.home.
        Drawable back = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        back.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(back);
        getSupportActionBar().setCustomView(customNav);
        text_header = (TextView) customNav.findViewById(R.id.header_txt);
        text_header.setText("Contact Us");
        home = (ImageView) customNav.findViewById(R.id.home);
        // The home icon and the header text both go to onClick below: the text just finishes,
        // while the icon opens a homepage.
        home.setOnClickListener(this);
        text_header.setOnClickListener(this);
        contact = (CustomTextviews) findViewById(R.id.contact);
        contact_txt = (TextView) findViewById(R.id.feedbackTitle);
        subject = (EditText) findViewById(R.id.cfe_subject);
        desc = (EditText) findViewById(R.id.cfe_description);
        contact_btn = (Button) findViewById(R.id.contact_btn);
        contact_btn.setOnClickListener(this);
        // Only the contact view uses the icon font; the text views, fields and button below get
        // Calibri.
        contact.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        CommonUtilities.changeStatusbar(this);
        CommonUtilities.setTypeface(this, text_header, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, contact_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, subject, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, desc, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, contact_btn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation behaves like the back key; super is still called afterwards for every
        // item.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        // Runs before the switch, so the loader closes whatever service type replies.
        CommonUtilities.hideLoading();
        switch (serviceType) {
            case CONTACT_US:
                try {
                    JSONObject jobj = new JSONObject(result);
                    // getInt throws if "success" is missing or not numeric, and so does getString
                    // below if "message" is missing; either way the catch shows the retry toast
                    // instead of the dialog.
                    int success = jobj.getInt("success");
                    // The server message is shown for every success value, but the fields are
                    // cleared only when it is 1, so a rejected post keeps the user's text.
                    CommonUtilities.showDialog(this, "", jobj.getString("message"), this, 1);
                    if (success == 1) {
                        subject.setText("");
                        desc.setText("");
                    }
                } catch (Exception ex) {
                    CommonUtilities.showToast(ContactUs.this, "Could not post your feedback. Please try again.");
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contact_btn:
                // The trimmed values are kept in fields for the form body, while the checks below
                // trim the live text again.
                title = subject.getText().toString().trim();
                comment = desc.getText().toString().trim();
                // Subject is checked before description, so when both are blank only "Write the
                // subject" appears.
                if (subject.getText().toString().trim().length() == 0) {
                    CommonUtilities.showToast(ContactUs.this, "Write the subject");
                } else if (desc.getText().toString().trim().length() == 0) {
                    CommonUtilities.showToast(ContactUs.this, "Write the description");
                } else {
                    FormBody.Builder body = new FormBody.Builder();
                    body.add("action", "contact_us");
                    body.add("title", title);
                    body.add("comment", comment);
                    // user_type is always sent as "2" here, whatever user_type is stored in
                    // preferences.
                    body.add("user_type", "2");
                    body.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
                    service = new CallAddr(ContactUs.this, CommonUtilities.getDomainOneUrl(ContactUs.this) + "/app/sas_wts_Services/k12_app_services_20.php", body, CommonUtilities.SERVICE_TYPE.CONTACT_US, ContactUs.this);
                    // Shown before execute so it is up while the request runs; getWebResponse
                    // hides it.
                    CommonUtilities.showLoading(this, service, "Posting your feedback...", false, false);
                    service.execute();
                }
                break;
            case R.id.header_txt:
                finish();
                break;
            case R.id.positive:
                // Closes the result dialog before finishing, so the activity does not leave it
                // open.
                CommonUtilities.dialog.dismiss();
                finish();
                break;
            case R.id.home:
                Intent intent = null;
                // Stored type 1 opens SASHomepage, while 0 and 2 both open B2CHomepage; intent is
                // assigned only for these three values, and setFlags below relies on that.
                int userType = SharedPrefManager.getIntPrefVal(this, "user_type");
                if (userType == 0) {
                    intent = new Intent(this, B2CHomepage.class);
                } else if (userType == 1) {
                    intent = new Intent(this, SASHomepage.class);
                } else if (userType == 2) {
                    intent = new Intent(this, B2CHomepage.class);
                }
                // CLEAR_TOP removes the activities above the homepage if it is already in the back
                // stack, so back does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }

    }
}
