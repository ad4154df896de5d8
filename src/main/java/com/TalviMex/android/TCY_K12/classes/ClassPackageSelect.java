/*
 * Shows the packages on offer for one class. onCreate sets up the toolbar with the class name from
 * the launching intent and at once calls getclasspackage. That method posts the class id and the
 * linked user id to the server. getWebResponse then turns the reply's details array into
 * SelectPackageHandler items, which PackageAdapter shows in the list. The launching intent must
 * carry the string extras "Class_name" and "Class_Id". The title text goes back, and the home icon
 * opens a homepage chosen by the stored user type.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.PackageAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.SelectPackageHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassPackageSelect extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    ImageView home;
    TextView text_header;
    ListView package_list;
    /**
     * The model list is reused across replies and cleared before it is refilled on a successful
     * reply.
     */
    ArrayList<SelectPackageHandler> model = new ArrayList<>();
    PackageAdapter adapter;
    CallAddr slectpackage;
    String Product_Id, cashamount, onlineamount;
    int selectedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classpackageselectlist);
        final Toolbar header = findViewById(R.id.common_header);
        setSupportActionBar(header);
        LayoutInflater inflator = getLayoutInflater();
        ViewGroup v = (ViewGroup) inflator.inflate(R.layout.action_bar, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setCustomView(v);
        text_header = v.findViewById(R.id.header_txt);
        // getExtras() is used with no check, so launching this screen without extras fails here.
        text_header.setText(getIntent().getExtras().getString("Class_name"));
        home = v.findViewById(R.id.home);
        home.setOnClickListener(this);
        text_header.setOnClickListener(this);
        CommonUtilities.changeStatusbar(this);

        package_list = findViewById(R.id.package_list);
        // The load starts from onCreate, so each new instance of the screen requests the packages
        // again.
        getclasspackage();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void getclasspackage() {
        String url;
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("action", "scholarship_product");
        builder.add("class_id", getIntent().getExtras().getString("Class_Id"));
        builder.add("user_id", SharedPrefManager.getPrefVal(this,"k12_linked_id"));
        url = CommonUtilities.getDomainOneUrl(this)+"/app/sas_wts_Services/k12_app_services_20.php";
        // Connectivity is checked before the request is created; offline, only a toast appears and
        // the list stays empty.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            slectpackage = new CallAddr(this, url, builder, CommonUtilities.SERVICE_TYPE.SELECTPACKAGE, this);
            CommonUtilities.showLoading(this, slectpackage, "Please wait...", false, false);
            slectpackage.execute();
        } else {
            CommonUtilities.showToast(this, "Please check your internet connection.");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_txt:
                onBackPressed();
                break;
            case R.id.home:
                // Stored user_type 0 or 2 opens B2CHomepage and 1 opens SASHomepage; any other
                // value leaves home null, so the tap does nothing.
                Intent home=null;
                int user_type=SharedPrefManager.getIntPrefVal(this,"user_type");
                if (user_type==0){
                    home = new Intent(this, B2CHomepage.class);

                }
                else if(user_type==1) {
                    home=new Intent(this,SASHomepage.class);

                }
                else if(user_type==2){
                    home = new Intent(this, B2CHomepage.class);
                }
                if (home != null) {
                    // CLEAR_TOP together with NEW_TASK brings an existing homepage forward and
                    // removes the activities above it in its task.
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(home);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        switch (service_type) {
            case SELECTPACKAGE:
                // Loading is hidden only for SELECTPACKAGE replies, which are the only kind this
                // screen sends.
                CommonUtilities.hideLoading();
                try {
                    JSONObject root = new JSONObject(response);
                    // A "success" of 0 shows the server message in a dialog and leaves the list as
                    // it was.
                    if (root.getInt("success") == 0) {
                        CommonUtilities.showDialog(this, "", root.getString("message"));
                    } else {
                        model.clear();
                        JSONArray packagearray = root.getJSONArray("details");
                        for (int i = 0; i < packagearray.length(); i++) {
                            JSONObject packageObject = packagearray.getJSONObject(i);
                            SelectPackageHandler Handler = new SelectPackageHandler();
                            Handler.setId(packageObject.getString("id"));
                            Handler.setDescription(packageObject.getString("description"));
                            Handler.setProductname(packageObject.getString("productname"));
                            Handler.setAmount(packageObject.getString("amount"));
                            Handler.setDiscountamount(packageObject.getString("discounted_amount"));
                            Handler.setProduct_type(packageObject.getInt("product_type"));
                            // try_button is read only for product_type 0. Other types never call
                            // setTryNow, and a type-0 item without try_button throws, which ends
                            // the loop.
                            if (packageObject.getInt("product_type")==0){
                                Handler.setTryNow(packageObject.getInt("try_button"));
                            }
                            model.add(Handler);
                            // The adapter is rebuilt and set after every item, so the list shows
                            // the items parsed so far. With an empty details array, no adapter is
                            // set during this reply.
                            adapter = new PackageAdapter(this,model);
                            package_list.setAdapter(adapter);
                        }
                    }
                } catch (Exception e) {
                    // Any exception from bad JSON or a missing key shows a toast, while items
                    // parsed before the error stay in model and in the last adapter set.
                    e.printStackTrace();
                    CommonUtilities.showToast(this, "Unable to load packages. Please try again.");
                }
                break;
            default:
                break;
        }
    }
}
