/*
 * Shows product packages as list rows, laid out by each package's product type: type 0 shows one
 * price with a buy button and, when its try flag is 1, a try button; type 1 shows the full price
 * struck through beside the discounted price; type 2 shows cash and online radio options with a
 * register button. Buy and register open PaymentWebview with the product id and a payment mode.
 * Try asks for confirmation and then posts a product_demo request through CallAddr, with the
 * adapter itself as the callback. getWebResponse handles that reply, and on success it clears the
 * try flag on every package and opens MyWallet.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.MyWallet;
import com.TalviMex.android.TCY_K12.classes.PaymentWebview;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.SelectPackageHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONObject;

public class PackageAdapter extends BaseAdapter implements OnWebServiceResult {

    Context context;

    ArrayList<SelectPackageHandler> data;

    LayoutInflater inflater;

    /**
     * Holds the id of the checked radio button, read when register is tapped.
     */
    int selectedId;

    String Product_Id;

    /**
     * Full price and discounted price. getView writes them for each bound row, and the register
     * listener reads them back when tapped.
     */
    String cash_amt;

    String online_amt;

    /**
     * One span instance is attached to every struck-through price.
     */
    private static final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();

    /**
     * The dialog shown by the try button. The dialog's button listeners reach it through this
     * field so they can dismiss it.
     */
    AlertDialog alertDialog;

    /**
     * The trial request currently in flight. It is passed to showLoading along with the loading
     * message.
     */
    CallAddr service;

    public PackageAdapter(Context context, ArrayList<SelectPackageHandler> arraylist) {

        this.context = context;
        this.data = arraylist;
        // The inflater is fetched once here and reused for every row that getView inflates.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are only stable while the list order stays the
        // same.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // Row views are recycled: a new view is inflated only when none is passed in, and
        // otherwise the ViewHolder saved in its tag avoids repeating the findViewById lookups.
        ViewHolder holder = null;
        final ViewHolder _holder;
        if (view == null) {

            view = inflater.inflate(R.layout.classpackageselect, null);
            holder = new ViewHolder();

            holder.radiogrp = (RadioGroup) view.findViewById(R.id.radiogroupbtn);
            holder.cash = (RadioButton) view.findViewById(R.id.radiobtncash);
            holder.online = (RadioButton) view.findViewById(R.id.radiobtnonline);
            holder.register = (Button) view.findViewById(R.id.btnreg);
            holder.txt_desc = (CustomTextviews) view.findViewById(R.id.txt_desc);
            holder.txt_heading = (CustomTextviews) view.findViewById(R.id.txt_heading);
            holder.simple_txt = (TextView) view.findViewById(R.id.simple_text);
            holder.secnd_case = (RelativeLayout) view.findViewById(R.id.secnd_case);
            holder.buy_nw = (Button) view.findViewById(R.id.buy_now);
            holder.try_now = (Button) view.findViewById(R.id.try_now);
            view.setTag(holder);

        } else {

            holder = (ViewHolder) view.getTag();
        }

        // A final copy of the holder, so the anonymous register listener can read this row's radio
        // group.
        _holder = holder;

        Product_Id = data.get(position).getId();

        holder.txt_heading.setText(data.get(position).getProductname());

        holder.txt_desc.setText(Html.fromHtml(data.get(position).getDescription()));

        // Each product type sets the visibility of the price area, the radio group and the
        // register button itself, because a recycled view may still show the layout of a different
        // type.
        if (data.get(position).getProduct_type() == 0) {

            cash_amt = data.get(position).getAmount();

            holder.simple_txt.setText("Rs. " + data.get(position).getAmount());

            holder.secnd_case.setVisibility(View.VISIBLE);

            holder.radiogrp.setVisibility(View.GONE);

            holder.register.setVisibility(View.GONE);

            // getWebResponse sets this flag to 0 on success, which hides the try button on the
            // next bind.
            if (data.get(position).getTryNow() == 1) {
                holder.try_now.setVisibility(View.VISIBLE);
            } else {
                holder.try_now.setVisibility(View.GONE);
            }

        } else if (data.get(position).getProduct_type() == 1) {

            online_amt = data.get(position).getDiscountamount();

            cash_amt = data.get(position).getAmount();

            // For example, amounts 500 and 400 give "Rs. 500   Rs. 400", and the span from 0 to
            // the length of "Rs. 500" (7) strikes only the first price.
            String string = "Rs. " + cash_amt + "   Rs. " + online_amt;

            holder.simple_txt.setText(string, TextView.BufferType.SPANNABLE);

            Spannable spannable = (Spannable) holder.simple_txt.getText();

            // strike through the full (non-discounted) price
            spannable.setSpan(STRIKE_THROUGH_SPAN, 0, ("Rs. " + cash_amt).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.secnd_case.setVisibility(View.VISIBLE);

            holder.radiogrp.setVisibility(View.GONE);

            holder.register.setVisibility(View.GONE);

        } else if (data.get(position).getProduct_type() == 2) {

            holder.secnd_case.setVisibility(View.GONE);

            holder.register.setVisibility(View.VISIBLE);

            holder.radiogrp.setVisibility(View.VISIBLE);

            online_amt = data.get(position).getDiscountamount();

            cash_amt = data.get(position).getAmount();

            holder.cash.setText("Rs. " + cash_amt + " (Cash Payment)");

            holder.cash.setText("Rs. " + cash_amt + " (Cash Payment)");

            // Same layout as the type 1 price text, followed by a label. Only the leading full
            // price is struck out.
            String string2 = "Rs. " + cash_amt + "   Rs. " + online_amt + " (Online Payment)";

            holder.online.setText(string2, TextView.BufferType.SPANNABLE);

            Spannable spannable2 = (Spannable) holder.online.getText();

            spannable2.setSpan(STRIKE_THROUGH_SPAN, 0, ("Rs. " + cash_amt).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        // Listeners are set again on every bind, replacing those from the view's previous row so
        // that they capture the current position.
        holder.register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getCheckedRadioButtonId returns -1 when nothing is checked, which falls into the
                // online branch below.
                selectedId = _holder.radiogrp.getCheckedRadioButtonId();

                Intent intent = new Intent(context, PaymentWebview.class);

                // The context must be an Activity whose launching intent carries extras. Class_Id
                // and Class_name are passed through from those extras.
                intent.putExtra("Class_Id", ((Activity) context).getIntent().getExtras().getString("Class_Id"));

                intent.putExtra("Class_name", ((Activity) context).getIntent().getExtras().getString("Class_name"));

                if (selectedId == R.id.radiobtncash) {

                    intent.putExtra("Amount", cash_amt);

                    intent.putExtra("mode", "cash");
                } else {

                    intent.putExtra("Amount", online_amt);

                    intent.putExtra("mode", "online");

                }

                intent.putExtra("Product_Id", data.get(position).getId());

                context.startActivity(intent);

            }
        });

        holder.buy_nw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Buy sends no amount. It sends the product id, the online mode and the user_type
                // stored in shared preferences.
                Intent intent = new Intent(context, PaymentWebview.class);

                intent.putExtra("Product_Id", data.get(position).getId());

                intent.putExtra("mode", "online");

                intent.putExtra("user_type", SharedPrefManager.getIntPrefVal(context,"user_type"));

                context.startActivity(intent);
            }
        });

        holder.try_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder obj = new AlertDialog.Builder(context);

                View view1 = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);

                TextView title = (TextView) view1.findViewById(R.id.title);

                View line_header = view1.findViewById(R.id.header_separator);

                title.setText("Try Pack");

                TextView msg = (TextView) view1.findViewById(R.id.text);

                msg.setText("You can try a few tests from any one of the given packs.  Would you like to proceed with this pack?");

                TextView cross = (TextView) view1.findViewById(R.id.cross);

                CommonUtilities.setTypeface(context, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);

                TextView positive_btn = (TextView) view1.findViewById(R.id.positive);

                TextView negative_btn = (TextView) view1.findViewById(R.id.negative);

                // The title, close icon and header line are hidden, so the dialog shows only the
                // message and the two buttons.
                title.setVisibility(View.GONE);

                cross.setVisibility(View.GONE);

                line_header.setVisibility(View.GONE);

                obj.setView(view1);

                alertDialog = obj.create();

                // Touching outside the dialog does not close it, so the positive or negative
                // button closes it.
                alertDialog.setCanceledOnTouchOutside(false);

                positive_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The dialog is dismissed before the request starts, so only the loading
                        // indicator stays on screen.
                        alertDialog.dismiss();

                        FormBody.Builder builder = new FormBody.Builder();

                        builder.add("action", "product_demo");

                        builder.add("product_id", data.get(position).getId());

                        // The user id is the linked id kept in shared preferences under
                        // k12_linked_id.
                        builder.add("user_id", SharedPrefManager.getPrefVal(context, "k12_linked_id"));

                        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {

                            // Passing TRIAL_PRODUCT and this adapter means the reply comes back to
                            // getWebResponse under that type.
                            service = new CallAddr(context, CommonUtilities.getDomainTwoUrl(context) + "/app/sas_ wts_Services/k12_student_services.php",
                                    builder, CommonUtilities.SERVICE_TYPE.TRIAL_PRODUCT, PackageAdapter.this);

                            CommonUtilities.showLoading(context, service, "Please wait...", false, false);

                            // showLoading is called first, so the indicator is up before the
                            // request runs, and getWebResponse hides it.
                            service.execute();
                        } else {

                            CommonUtilities.showToast(context, "Check your internet connection");
                        }

                    }
                });

                negative_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        alertDialog.dismiss();
                    }
                });

                cross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        alertDialog.dismiss();
                    }
                });

                alertDialog.show();
            }
        });

        return view;
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE type) {

        // The loading indicator is hidden before the response type is checked, so it closes for
        // every reply.
        CommonUtilities.hideLoading();

        switch (type) {

            case TRIAL_PRODUCT:

                try {

                    JSONObject jsonobj = new JSONObject(response);

                    // A success value of 0 means the trial was refused, and the server's message
                    // is shown in a dialog.
                    if (jsonobj.getInt("success") == 0) {

                        CommonUtilities.showDialog(context, "", jsonobj.getString("message"));

                    } else {

                        // Every package loses its try flag, not only the one tried, so no try
                        // button appears once any trial is granted.
                        for (int i = 0; i < data.size(); i++) {

                            data.get(i).setTryNow(0);
                        }

                        notifyDataSetChanged();

                        context.startActivity(new Intent(context, MyWallet.class));
                    }

                } catch (Exception e) {

                }

                break;
        }
    }

    /**
     * Caches the row's child views so that recycled rows skip the findViewById lookups.
     */
    class ViewHolder {

        RadioGroup radiogrp;

        RadioButton online, cash;

        Button register;

        CustomTextviews txt_heading, txt_desc;

        TextView simple_txt;

        RelativeLayout secnd_case;

        Button buy_nw, try_now;
    }
}
