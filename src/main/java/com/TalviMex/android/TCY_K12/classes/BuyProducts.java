/*
 * Fetches the products of one class once in onCreate, fills the products list that the ListView's
 * BuyProductAdapter was built on, and then notifies that adapter. Each failure path, whether no
 * connection, an unsuccessful response, a parse error or an empty result, ends in showMessage,
 * which puts its text in no_item_text and makes it visible. The class id and name come from the
 * extras, and the name becomes the toolbar title.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.BuyProductAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.BuyProductHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The products on sale for one class (extras Class_Id, Class_name); each row buys its product
 * through PaymentWebview.
 * Server: POST D1 k12_app_services_20.php, action=scholarship_product, class_id, user_id
 * (k12_linked_id) (SELECTPACKAGE). Reads success, message, details[]{id, productname,
 * description, amount, subjective, objective, paper_checks, subjects[]{subject_name, chapters,
 * online}}.
 */
public class BuyProducts extends AppCompatActivity implements OnWebServiceResult {

    ListView product_list;
    TextView no_item_text;
    /**
     * Filled only in getWebResponse and never cleared there; the adapter is handed this list in
     * onCreate.
     */
    ArrayList<BuyProductHandler> products = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_products);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes from the Class_name extra and is null when that extra is missing.
        setTitle(getIntent().getStringExtra("Class_name"));

        product_list = (ListView) findViewById(R.id.product_list);
        no_item_text = (TextView) findViewById(R.id.no_item_text);
        product_list.setAdapter(new BuyProductAdapter(this, products));

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("action", "scholarship_product");
            // String concatenation sends a missing Class_Id extra as the text "null" rather than a
            // null value.
            builder.add("class_id", "" + getIntent().getStringExtra("Class_Id"));
            // The user id sent is the k12_linked_id pref, not user_id.
            builder.add("user_id", SharedPrefManager.getPrefVal(this, "k12_linked_id"));
            CallAddr task = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/sas_wts_Services/k12_app_services_20.php", builder, CommonUtilities.SERVICE_TYPE.SELECTPACKAGE, this);
            // The dialog is hidden at the start of getWebResponse.
            CommonUtilities.showLoading(this, task, "Please wait...", false, false);
            task.execute();
        } else {
            showMessage("Please check your internet connection.");
        }
    }

    /**
     * The message view is only ever made visible here and is never hidden again.
     */
    private void showMessage(String message) {
        no_item_text.setText(message);
        no_item_text.setVisibility(View.VISIBLE);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        CommonUtilities.hideLoading();
        // A failed response shows the server's message, or a generic one when it is empty.
        if (!CommonUtilities.checkSuccess(result)) {
            String message = CommonUtilities.checkErrorMessage(result);
            showMessage(message.isEmpty() ? "Something went wrong." : message);
            return;
        }
        try {
            JSONArray details = new JSONObject(result).getJSONArray("details");
            for (int i = 0; i < details.length(); i++) {
                JSONObject p = details.getJSONObject(i);
                BuyProductHandler h = new BuyProductHandler();
                h.setId(p.getString("id"));
                h.setProductName(p.getString("productname"));
                h.setDescription(p.getString("description"));
                h.setAmount(p.getString("amount"));
                // The three counts use optInt, so a missing or non-numeric value becomes 0, while
                // the four string fields above are required and throw when absent.
                h.setSubjective(p.optInt("subjective"));
                h.setObjective(p.optInt("objective"));
                h.setPaper_checks(p.optInt("paper_checks"));
                // A product without subjects gets an empty array rather than null.
                h.setSubjects(p.has("subjects") ? p.getJSONArray("subjects") : new JSONArray());
                products.add(h);
            }
            ((BuyProductAdapter) product_list.getAdapter()).notifyDataSetChanged();
            if (products.isEmpty()) {
                showMessage("No products for this class yet.");
            }
        } catch (Exception e) {
            // Any parse error shows the generic message; products added before the error stay in
            // the list.
            CommonUtilities._Log(CommonUtilities.logs.e, "BuyProducts", e.toString());
            showMessage("Something went wrong.");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
