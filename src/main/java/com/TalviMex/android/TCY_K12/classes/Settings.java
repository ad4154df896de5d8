/*
 * Runs the settings screen. onCreate sets up the same custom toolbar pattern, gives three icon
 * views the icon font and their labels Calibri, and hides the change-password row when the
 * "social_login" int preference is 1. Taps on the profile, password and logout rows, the home
 * icon, and the confirmation dialog's positive button all go through one onClick switch.
 * Confirming logout removes local subject records and the stored session, then starts the login
 * screen in a fresh task. getWebResponse handles a LOGOUT service reply by blanking stored
 * credentials and returning to login when the server reports success.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.LoginSignupBase;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import org.json.JSONObject;

public class Settings extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult
{
    Toolbar header;
    TextView header_txt;
    ImageView home;
    TextView edit_profile_txt,change_pwd_txt,logout_txt;
    CustomTextviews edit_pro_icon,chnge_pwd_icon,logout_icon;
    LinearLayout logout_layer,pwd_layer,profile_layer;
    /**
     * Created lazily in onClick the first time logout is confirmed, then reused on later
     * confirmations.
     */
    DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        header = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(header);
        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        Drawable backIcon = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        backIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        getSupportActionBar().setCustomView(viewGroup);
        header_txt = (TextView) viewGroup.findViewById(R.id.header_txt);
        header_txt.setText("Settings");
        home = (ImageView) viewGroup.findViewById(R.id.home);
        header_txt.setOnClickListener(this);
        home.setOnClickListener(this);
        edit_pro_icon = (CustomTextviews) findViewById(R.id.edit_pro_icon);
        chnge_pwd_icon = (CustomTextviews) findViewById(R.id.change_pwd_icon);
        logout_icon = (CustomTextviews) findViewById(R.id.logout_icon);
        edit_profile_txt = (TextView)findViewById(R.id.edit_profile);
        change_pwd_txt = (TextView)findViewById(R.id.change_pwd);
        logout_txt = (TextView)findViewById(R.id.logout);
        logout_layer = (LinearLayout)findViewById(R.id.logout_layer);
        pwd_layer = (LinearLayout)findViewById(R.id.password);
        profile_layer = (LinearLayout)findViewById(R.id.profile);
        // Icon views set their face through their own setCustomTypeface, while the plain label
        // TextViews go through CommonUtilities.setTypeface.
        edit_pro_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        chnge_pwd_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        logout_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        CommonUtilities.setTypeface(Settings.this, edit_profile_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(Settings.this, change_pwd_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(Settings.this, logout_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        // Any value other than 1 keeps the password row visible.
        int social_login = SharedPrefManager.getIntPrefVal(this,"social_login");

        // social logins have no password to change
        if(social_login == 1)
            pwd_layer.setVisibility(View.GONE);
        else
            pwd_layer.setVisibility(View.VISIBLE);

        profile_layer.setOnClickListener(this);
        pwd_layer.setOnClickListener(this);
        logout_layer.setOnClickListener(this);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.home:
                onBackPressed();
                break;
            case R.id.logout_layer:
                // The dialog gets this activity as its listener, and its Yes button is handled by
                // the R.id.positive case below.
                CommonUtilities.showMaterialDialog(this,"Confirm Logout", "", this,"Yes","No");
                break;
            case R.id.positive:
               // CommonUtilities.dialog is a static field shared across screens; it is dismissed
               // first so it is not left showing once the login screen covers this one.
               CommonUtilities.dialog.dismiss();
                if (dbHelper == null){
                    dbHelper = CommonUtilities.getDBObject(Settings.this);
                }
                // Local subject records are removed before logOut clears the session preferences.
                dbHelper.deleteRecords("subjects","",null);
                SharedPrefManager.logOut(Settings.this);
                Intent intent = new Intent(Settings.this, LoginSignupBase.class);
                // CLEAR_TASK only takes effect together with NEW_TASK; with both, the existing
                // task and every activity in it are removed, so Back from the login screen cannot
                // return here.
                intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.password:
                startActivity(new Intent(Settings.this,ChangePassword.class));
                break;
            // This case has no break and falls into default, which only breaks, so nothing else
            // runs.
            case R.id.profile:
                startActivity(new Intent(this,MyProfile.class));
            default:
                break;
        }

    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {

        // As in SASHomepage, the shared loading indicator is hidden before the service type is
        // inspected.
        CommonUtilities.hideLoading();
        switch (service_type)
        {
            case LOGOUT:
                try
                {
                    // The reply is read as JSON with an int "success" and a string "message". A
                    // success of 0 shows that message and leaves the user signed in, and any other
                    // value signs out. A parse error or missing key lands in the catch and leaves
                    // the screen as it is.
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("success") == 0)
                        CommonUtilities.showDialog(Settings.this, "", object.getString("message"));
                    else
                    {
                        // Both dismiss and cancel are called on the shared dialog. The stored user
                        // id, username, password, regid and selected package are then set to empty
                        // strings rather than removed, and the gps flag is set false.
                        CommonUtilities.dialog.dismiss();
                        CommonUtilities.dialog.cancel();
                        SharedPrefManager.setPrefVal(this, "user_id", "");
                        SharedPrefManager.setPrefVal(this, "username", "");
                        SharedPrefManager.setPrefVal(this, "password", "");
                        SharedPrefManager.setPrefVal(this, "regid", "");
                        SharedPrefManager.setPrefVal(this, "selected_package", "");
                        SharedPrefManager.getPrefVal(getApplicationContext(), "user_id");
                        SharedPrefManager.setBooleanPrefVal(this, "gps", false);
                        // The login screen starts without task flags, so activities below this one
                        // stay in the back stack after this screen finishes.
                        finish();
                        startActivity(new Intent(Settings.this, LoginSignupBase.class));
                    }
                } catch (Exception e)
                {

                }
        }
    }
}
