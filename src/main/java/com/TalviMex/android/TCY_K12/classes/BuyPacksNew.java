/*
 * Loads the packs and the calculator rows in one request and fills two lists from it: list feeds
 * the RecyclerView through the adapter, and calculator goes to CreditsCalculator, whose button is
 * shown only when it has rows. The calculator returns a needed credit count and its edited rows;
 * suggestPack compares that count with each pack's total_credits and tells the adapter which row
 * to highlight. A tap on a pack's banner opens PaymentWebview with its product id, and its help
 * icon shows the help text in a dialog.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.BuyPacksNewAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.BuyPacksNewHandler;
import com.TalviMex.android.TCY_K12.model.CreditsCalculatorHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Credit packs on sale, with the user's balance. The credits calculator suggests the smallest pack
 * that covers what the user plans to download and have evaluated; tapping a pack opens its
 * payment page.
 * Server: POST D1 k12_app_services_20.php, action=credit_packs, user_id, class_id (extra Class_Id,
 * else the k12_std pref) (LOAD_CREDITS). Reads success, message, credits, packs[]{pack_id,
 * product_id, pack_banner, pack_credits, total_credits (a number), amount, payment_link,
 * help_text} and calculator[]{pack_title, download_credits_unit, valuation_credits_unit,
 * download_max_range, evaluation_max_range}.
 */
public class BuyPacksNew extends AppCompatActivity implements OnWebServiceResult, BuyPacksNewAdapter.ClickListener {

    /**
     * Request code that ties the calculator's result to onActivityResult.
     */
    private static final int CREDITS_CALCULATOR = 11;
    RecyclerView recycler;
    TextView my_credits;
    Button btn_calculate;
    BuyPacksNewAdapter adapter;
    /**
     * Filled in place on each response and followed by notifyDataSetChanged on the adapter built
     * from it.
     */
    List<BuyPacksNewHandler> list = new ArrayList<>();
    /**
     * Refilled from each response, and replaced by the rows the calculator hands back when it
     * returns.
     */
    ArrayList<CreditsCalculatorHandler> calculator = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_packs_new);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Buy Credits");

        my_credits = (TextView) findViewById(R.id.my_credits);
        btn_calculate = (Button) findViewById(R.id.btn_calculate);
        // Stays hidden until a response carries at least one calculator row.
        btn_calculate.setVisibility(View.GONE);
        btn_calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ArrayList is Serializable, so the rows travel whole as the extra "data"; this
                // only works while CreditsCalculatorHandler is Serializable as well.
                startActivityForResult(new Intent(BuyPacksNew.this, CreditsCalculator.class)
                        .putExtra("data", (Serializable) calculator), CREDITS_CALCULATOR);
            }
        });
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BuyPacksNewAdapter(list, this);
        adapter.setClickListener(this);
        recycler.setAdapter(adapter);
        loadPacks();
    }

    private void loadPacks() {
        // Without a connection only a toast appears, and the balance and the list stay empty.
        if (!NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CommonUtilities.showToast(this, "Please check your internet connection.");
            return;
        }
        String classId = getIntent().getStringExtra("Class_Id");
        FormBody.Builder builder = new FormBody.Builder()
                .add("action", "credit_packs")
                .add("user_id", SharedPrefManager.getPrefVal(this, "user_id"))
                .add("class_id", classId != null ? classId : "" + SharedPrefManager.getIntPrefVal(this, "k12_std"));
        CallAddr task = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/sas_wts_Services/k12_app_services_20.php", builder, CommonUtilities.SERVICE_TYPE.LOAD_CREDITS, this);
        // The loading dialog stays up until getWebResponse hides it, which is the first thing that
        // method does.
        CommonUtilities.showLoading(this, task, "Loading...", false, false);
        task.execute();
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        CommonUtilities.hideLoading();
        // On failure the server's message, or a generic one when it is empty, goes in the balance
        // text, and the lists are left as they were.
        if (!CommonUtilities.checkSuccess(result)) {
            String message = CommonUtilities.checkErrorMessage(result);
            my_credits.setText(message.isEmpty() ? "Something went wrong." : message);
            return;
        }
        try {
            JSONObject obj = new JSONObject(result);
            // The balance is optional, but when present getInt throws on a non-numeric value,
            // which ends in the catch below.
            if (obj.has("credits")) {
                my_credits.setText("Your balance: " + obj.getInt("credits") + " credits");
            }
            // Cleared before refilling, so a repeated response replaces the rows rather than
            // adding to them.
            list.clear();
            JSONArray packs = obj.getJSONArray("packs");
            for (int i = 0; i < packs.length(); i++) {
                JSONObject p = packs.getJSONObject(i);
                BuyPacksNewHandler h = new BuyPacksNewHandler();
                h.setPack_id(p.getString("pack_id"));
                h.setProduct_id(p.getString("product_id"));
                h.setPack_banner(p.getString("pack_banner"));
                h.setPack_credits(p.getString("pack_credits"));
                h.setTotal_credits(p.getString("total_credits"));
                h.setAmount(p.getString("amount"));
                h.setPayment_link(p.getString("payment_link"));
                // Only help_text is optional and becomes "" when missing; every other pack field
                // is required, and a missing one throws and stops the rest of the parse.
                h.setHelp_text(p.optString("help_text"));
                list.add(h);
            }
            adapter.notifyDataSetChanged();

            calculator.clear();
            JSONArray rows = obj.optJSONArray("calculator");
            // A missing calculator array leaves the rows empty, and the button then stays hidden.
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject r = rows.getJSONObject(i);
                CreditsCalculatorHandler c = new CreditsCalculatorHandler();
                c.setPack_title(r.getString("pack_title"));
                c.setDownload_credits_unit(r.getInt("download_credits_unit"));
                c.setValuation_credits_unit(r.getInt("valuation_credits_unit"));
                c.setDownload_max_range(r.getInt("download_max_range"));
                c.setEvaluation_max_range(r.getInt("evaluation_max_range"));
                calculator.add(c);
            }
            btn_calculate.setVisibility(calculator.isEmpty() ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "BuyPacksNew", e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CREDITS_CALCULATOR && resultCode == RESULT_OK && data != null) {
            // The calculator hands back the rows as they were left, so it reopens with them.
            calculator = new ArrayList<>((List<CreditsCalculatorHandler>) data.getSerializableExtra("temp_list"));
            // The needed count comes back as the String extra "data"; parseInt throws on anything
            // that is not a whole number.
            suggestPack(Integer.parseInt(data.getStringExtra("data")));
        }
    }

    // Flags the smallest pack that holds the needed credits, or the largest when none does.
    private void suggestPack(int needed) {
        // Indices into list, where -1 means that none has been found yet.
        int best = -1, largest = -1;
        for (int i = 0; i < list.size(); i++) {
            // Every flag is cleared first; the visible highlight itself goes through
            // adapter.highLightPosition.
            list.get(i).setIsSuggested(false);
            int credits = Integer.parseInt(list.get(i).getTotal_credits());
            if (largest < 0 || credits > Integer.parseInt(list.get(largest).getTotal_credits())) {
                largest = i;
            }
            // Example: with totals 100, 250 and 500, a need of 200 picks 250 at index 1, while a
            // need of 600 finds none and falls back to 500. Because the comparisons are strict, a
            // tie keeps the earlier index.
            if (credits >= needed && (best < 0 || credits < Integer.parseInt(list.get(best).getTotal_credits()))) {
                best = i;
            }
        }
        if (best < 0) {
            best = largest;
        }
        // Only an empty list leaves best at -1, and then nothing is highlighted.
        if (best >= 0) {
            adapter.highLightPosition(best);
            recycler.scrollToPosition(best);
        }
    }

    @Override
    public void bannerClicked(View view, int position) {
        // A negative position is ignored rather than used as a list index.
        if (position < 0) {
            return;
        }
        startActivity(new Intent(this, PaymentWebview.class).putExtra("Product_Id", list.get(position).getProduct_id())
                .putExtra("mode", "online").putExtra("user_type", SharedPrefManager.getIntPrefVal(this, "user_type")));
    }

    @Override
    public void helpIconClicked(View view, int position) {
        // A negative position is ignored here too, before the list is read.
        if (position < 0) {
            return;
        }
        CommonUtilities.showDialog(this, list.get(position).getPack_credits(), list.get(position).getHelp_text());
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
