/*
 * Shows the student's fee summary and instalment list, and starts a payment for a tapped
 * instalment. onCreate binds the views and calls executeQuery("get"), and getWebResponse uses the
 * reply to fill the totals and rebuild the list. Tapping a row stores its batch_id and amount,
 * then executeQuery("getOrderId") asks the server for an order id. A GET_ORDER_ID reply with a
 * non-empty id calls payFees, which reads those stored fields. When offline, the content is hidden
 * behind a no-network image, and tapping it retries the fee request.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.FeeAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.FeeBean;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import paymentgateway.PaymentGateway;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeeActivity extends AppCompatActivity implements OnWebServiceResult, FeeAdapter.ClickListener, View.OnClickListener {

    RecyclerView recycler;
    FeeAdapter adapter;
    List<FeeBean> list;
    TextView total, paid, bal,  total_val, paid_val, bal_val,
             Title,empty;
    LinearLayout layer1,layer2;
    /**
     * batch_id, Order_id and Amount carry state from ItemClicked through the order-id reply to
     * payFees, so they are set in that order.
     */
    String batch_id,Order_id;
    private String Amount;
    ImageView no_network;
    RelativeLayout parent;
    String URL;
    /**
     * Task and body are replaced by each executeQuery call, so only the latest request is held.
     */
    CallAddr Task;
    private int randomInt = 0;

    FormBody.Builder body;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both summary layers start hidden and appear only once a fee reply is parsed.
        list = new ArrayList<>();
        layer1 = findViewById(R.id.layer1);
        layer1.setVisibility(View.GONE);
        layer2 = findViewById(R.id.layer2);
        layer2.setVisibility(View.GONE);
        Title = findViewById(R.id.Title);
        empty = findViewById(R.id.empty_view);
        no_network = findViewById(R.id.no_network);
        parent = findViewById(R.id.parent);
        no_network.setOnClickListener(this);
        total = findViewById(R.id.total);
        paid = findViewById(R.id.paid);
        bal = findViewById(R.id.balance);
        total_val = findViewById(R.id.total_val);
        paid_val = findViewById(R.id.paid_val);
        bal_val = findViewById(R.id.balance_val);
        recycler = findViewById(R.id.recycler);
        // This first adapter shows the empty list and has no click listener; rows become tappable
        // only after getWebResponse installs a new adapter.
        adapter = new FeeAdapter(FeeActivity.this, list);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new LinearLayoutManager(FeeActivity.this));


        CommonUtilities.setTypeface(FeeActivity.this, total, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 1);
        CommonUtilities.setTypeface(FeeActivity.this, paid, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 1);
        CommonUtilities.setTypeface(FeeActivity.this, bal, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 1);
        CommonUtilities.setTypeface(FeeActivity.this, Title, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 1);

        CommonUtilities.setTypeface(FeeActivity.this, total_val, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(FeeActivity.this, paid_val, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(FeeActivity.this, bal_val, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        executeQuery("get");

    }

    /**
     * The argument picks the request: "get" loads fee details for the stored user_id, and
     * "getOrderId" requests an order for batch_id. Any other value does nothing when online. With
     * no connection, the content is hidden and the no-network image is shown, whatever the
     * argument.
     */
    private void executeQuery(String get) {
        if (NetworkStatus.getInstance(FeeActivity.this).isConnectedToInternet()) {
            if (get.equalsIgnoreCase("get")) {
                parent.setVisibility(View.VISIBLE);
                no_network.setVisibility(View.GONE);
                URL = CommonUtilities.getKpcBaseUrl(FeeActivity.this)+"fees_details";
                body = new FormBody.Builder()
                        .add("user_id", SharedPrefManager.getPrefVal(FeeActivity.this, "user_id"));
                Task = new CallAddr(FeeActivity.this, URL, body, CommonUtilities.SERVICE_TYPE.GET_FEE_DETAILS, this);
                CommonUtilities.showLoading(FeeActivity.this, Task, "Loading...", false, false);
                Task.execute();
            } else if (get.equalsIgnoreCase("getOrderId")) {
                URL = CommonUtilities.getKpcBaseUrl(FeeActivity.this)+"paytm";
                body = new FormBody.Builder()
                        .add("user_id", SharedPrefManager.getPrefVal(FeeActivity.this, "user_id"))
                        .add("batch_id", batch_id);
                Task = new CallAddr(FeeActivity.this, URL, body, CommonUtilities.SERVICE_TYPE.GET_ORDER_ID, this);
                // The network is checked again here; when it is missing, only a toast is shown and
                // the fee screen stays visible.
                if (NetworkStatus.getInstance(FeeActivity.this).isConnectedToInternet()) {
                    CommonUtilities.showLoading(FeeActivity.this, Task, "Loading...", false, false);
                    Task.execute();
                } else {

                    Toast.makeText(FeeActivity.this, "Network Problem", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE type) {

        // The loading dialog is closed first, so it never stays up after a reply. An empty reply
        // just shows the empty view. A reply that fails checkSuccess shows the server's error
        // message, rendered from HTML, in place of the list.
        CommonUtilities.hideLoading();
        if (!response.isEmpty()) {
            if (CommonUtilities.checkSuccess(response)) {
                switch (type) {
                    case GET_FEE_DETAILS:
                        try {
                            JSONObject object = new JSONObject(response);
                            layer1.setVisibility(View.VISIBLE);
                            layer2.setVisibility(View.VISIBLE);
                            // Each header value is set only when its key is present, so a missing
                            // key leaves that view's previous text in place.
                            if (object.has("course_name")) {
                                Title.setText(object.getString("course_name"));

                            }
                            if (object.has("total_fee")) {
                                total_val.setText(object.getString("total_fee"));
                            }
                            if (object.has("paid_fee")) {
                                paid_val.setText(object.getString("paid_fee"));
                            }
                            if (object.has("due_fee")) {
                                bal_val.setText(object.getString("due_fee"));
                            }

                            // batch_id is required because getString throws when it is missing. A
                            // missing fees array makes jarr null, so both cases end in the catch
                            // branch, which shows the error view.
                            String batchId = object.getString("batch_id");
                            JSONArray jarr = object.optJSONArray("fees");
                            // The list is cleared and the current adapter notified before
                            // refilling, so the adapter does not keep showing the previous rows.
                            list.clear();
                            adapter.notifyDataSetChanged();
                            for (int i = 0; i < jarr.length(); i++) {
                                JSONObject feeObject = jarr.getJSONObject(i);
                                FeeBean bean = new FeeBean();

                                if (feeObject.has("paid_date")) {
                                    bean.setPaid_date(feeObject.getString("paid_date"));
                                }

                                if (feeObject.has("due_date")) {
                                    bean.setDue_date(feeObject.getString("due_date"));
                                }
                                if (feeObject.has("amount")) {
                                    bean.setAmount(feeObject.getString("amount"));
                                }
                                if (feeObject.has("fee_status")) {
                                    bean.setFee_status(feeObject.getString("fee_status"));
                                }
                                // Every bean gets the same top-level batch_id, because the loop
                                // reads no batch from the individual fee entries.
                                if (batchId != null) {
                                    bean.setBatch_id(batchId);
                                }

                                list.add(bean);

                            }
                            // A fresh adapter with the click listener is installed only for a
                            // non-empty list; an empty fees array leaves the listener-less adapter
                            // in place.
                            if (!list.isEmpty()) {
                                adapter = new FeeAdapter(FeeActivity.this, list);
                                recycler.setAdapter(adapter);
                                recycler.setLayoutManager(new LinearLayoutManager(FeeActivity.this));
                                adapter.setClickListener(this);
                            }
                        } catch (Exception e) {
                            layer1.setVisibility(View.GONE);
                            empty.setVisibility(View.VISIBLE);
                            empty.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(response)));
                            recycler.setVisibility(View.GONE);
                        }
                        break;

                    case GET_ORDER_ID:
                        try {
                            JSONObject orderObject = new JSONObject(response);
                            if (CommonUtilities.checkSuccess(response)) {
                                // Payment starts only when order_id is present and non-empty;
                                // otherwise nothing is shown, and a JSON error is only printed.
                                if (orderObject.has("order_id")) {
                                    Order_id = orderObject.getString("order_id");
                                    if (!Order_id.isEmpty()) {
                                        payFees();
                                    }
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                }

            } else {
                empty.setVisibility(View.VISIBLE);
                empty.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(response)));
                recycler.setVisibility(View.GONE);
            }

        } else {
            empty.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
        }

    }

    /**
     * Colours the first occurrence of subtext in fulltext. Setting the text with
     * BufferType.SPANNABLE makes getText return a Spannable, which the cast needs. subtext must
     * occur in fulltext, because indexOf otherwise returns -1 and setSpan rejects the negative
     * start. For example, fulltext "Due: 500" with subtext "500" spans indices 5 to 8.
     */
    private void setColor(TextView textView, String fulltext, String subtext, int color) {
        textView.setText(fulltext, TextView.BufferType.SPANNABLE);
        Spannable str = (Spannable) textView.getText();
        final int i = fulltext.indexOf(subtext);
        str.setSpan(new ForegroundColorSpan(color), i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Stores the tapped row's batch_id and amount for payFees. The order is requested only when
     * both are non-empty, and list must still hold a row at that position.
     */
    @Override
    public void ItemClicked(View v, int position) {
        batch_id = list.get(position).getBatch_id();
        Amount = list.get(position).getAmount();
        if (!batch_id.isEmpty()) {
            if (!Amount.isEmpty()) {
                executeQuery("getOrderId");
            }
        }
    }

    /**
     * Passes the stored order id and amount to the gateway; the callback shows a dialog titled by
     * the paid flag, with the gateway's message.
     */
    private void payFees() {
        PaymentGateway.pay(Order_id, Amount, new PaymentGateway.Callback() {
            @Override
            public void onResult(boolean paid, String message) {
                CommonUtilities.showDialog(FeeActivity.this, paid ? "Payment successful" : "Payment failed", message);
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Retrying the fee request re-runs the connectivity check, so the image stays visible
        // until the network is back.
        if (view.getId() == R.id.no_network) {
            executeQuery("get");
        }
    }
}
