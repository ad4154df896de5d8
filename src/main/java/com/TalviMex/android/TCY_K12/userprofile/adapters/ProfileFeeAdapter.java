/*
 * Lists fee entries, each with a date, an amount and a status button whose background, text colors
 * and date prefix depend on whether the entry reads "Pay" or "Paid". onBindViewHolder fills the
 * texts, hides the divider under the last row, styles the entry and attaches a handler to the
 * status button that opens PaymentWebView with the entry's payment link. Taps elsewhere on the row
 * go to the optional ClickListener, so the button and the row have separate click paths.
 */
package com.TalviMex.android.TCY_K12.userprofile.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.PaymentWebView;
import com.TalviMex.android.TCY_K12.userprofile.bean.ProfileFeeHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.List;

public class ProfileFeeAdapter extends RecyclerView.Adapter<ProfileFeeAdapter.MyViewHolder> {
    Context context;
    public List<ProfileFeeHandler> list;
    LayoutInflater inflater;
    private ClickListener clickListener;
    /**
     * Assigned in onBindViewHolder for "Pay" and "Paid" entries, then applied as the status
     * background in the same call.
     */
    private Drawable drawable;

    public ProfileFeeAdapter(Context context, List<ProfileFeeHandler> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.profile_fee_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The amount is shown with a fixed "Amount: " prefix, and the status view shows the
        // entry's button text as given.
        holder.amount.setText("Amount: " + list.get(position).getAmount());
        holder.status.setText(list.get(position).getButton_text());
        // The divider separates rows, so it shows under every row except the last; with three
        // entries, positions 0 and 1 show it and position 2 hides it. Both branches are needed
        // because holders are recycled.
        if(position != (list.size() - 1)) {
            holder.dividerEnd.setVisibility(View.VISIBLE);
        }else {
            holder.dividerEnd.setVisibility(View.GONE);
        }
        // Button text is compared ignoring case: "Pay" gets the red rounded background and a "Due
        // Date: " prefix, while "Paid" gets the green background, lighter text and a plain "Date:
        // " prefix.
        if(list.get(position).getButton_text().equalsIgnoreCase("Pay")) {
            drawable = ContextCompat.getDrawable(context, R.drawable.profile_round_cornor_red);
            holder.date.setTextColor(Color.parseColor("#757575"));
            holder.amount.setTextColor(Color.parseColor("#757575"));
            holder.date.setText("Due Date: " + list.get(position).getDate());
        }else if(list.get(position).getButton_text().equalsIgnoreCase("Paid")) {
            drawable = ContextCompat.getDrawable(context, R.drawable.profile_round_cornor_green_fee);
            holder.date.setTextColor(Color.parseColor("#999999"));
            holder.amount.setTextColor(Color.parseColor("#999999"));
            holder.date.setText("Date: " + list.get(position).getDate());
        }

        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.status.setBackground(drawable);
        }else{
            holder.status.setBackgroundDrawable(drawable);
        }

        CommonUtilities.setTypeface(context,holder.date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context,holder.amount, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context,holder.status, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);

       // Each bind replaces the button's previous listener, and the pay link is read only when the
       // button is tapped.
       holder.status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inLinkValue = list.get(position).getPay_link();
                // Only a non-empty link starts PaymentWebView, passed under the "url" extra; an
                // empty link is logged under the "Pay_Link" tag instead.
                if (!inLinkValue.isEmpty() && !inLinkValue.equalsIgnoreCase("")) {
                    Intent intent = new Intent(context, PaymentWebView.class);
                    intent.putExtra("url", inLinkValue);
                    context.startActivity(intent);
                }else{
                    CommonUtilities._Log(CommonUtilities.logs.e,"Pay_Link","No Link"+list.get(position).getPay_link());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        View dividerEnd;
        RelativeLayout row_parent;
        TextView date;
        TextView amount;
        TextView status;


        public MyViewHolder(View itemView) {
            super(itemView);

            row_parent = (RelativeLayout)itemView.findViewById(R.id.row_parent);
            dividerEnd = itemView.findViewById(R.id.divider_end);
            date = (TextView) itemView.findViewById(R.id.date);
            amount = (TextView) itemView.findViewById(R.id.amount);
            status = (TextView) itemView.findViewById(R.id.status);


            // Row taps are forwarded with the position read at click time; taps on the status
            // button are handled by that button's own listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) clickListener.feeItemClicked(v, getAdapterPosition());
                }
            });

        }
    }

    public interface ClickListener {
        void feeItemClicked(View batchView, int position);
    }
}
