/*
 * Lists fee entries as rows showing an amount, a date and a status label, with a pay-now button on
 * each row. Binding formats the amount and chooses the date and status text from the entry's fee
 * status. Pay-now taps go to the optional ClickListener along with the row position.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.FeeBean;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.List;

public class FeeAdapter extends RecyclerView.Adapter<FeeAdapter.MyViewHolder> {

    LayoutInflater inflater;
    List<FeeBean> list;
    Context context;
    ClickListener clickListener;

    public FeeAdapter(Context context, List<FeeBean> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.context=context;
    }

    @Override
    public FeeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_row_fee, parent, false);
        MyViewHolder holder = new FeeAdapter.MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(FeeAdapter.MyViewHolder holder, int position) {
        // Appends "/-" unless it already appears anywhere in the amount, so "500" becomes "500/-"
        // while "500/-" is left unchanged.
        String amount=list.get(position).getAmount();
        if(!amount.contains("/-"))
        {
            amount=amount+"/-";
        }
        holder.Amount.setText(amount);

        // A status of "due", in any letter case, shows the due date. Every other status, including
        // unknown ones, shows the paid date.
        if(list.get(position).getFee_status().equalsIgnoreCase("due"))
        {
            holder.AmountDate.setText(list.get(position).getDue_date());
        }
        else
        {
            holder.AmountDate.setText(list.get(position).getPaid_date());
        }

        // Only "paid", in any letter case, is labeled Paid with the fixed color. Every other
        // status, "due" or otherwise, is labeled Due in R.color.red.
        if(list.get(position).getFee_status().equalsIgnoreCase("paid"))
        {
            holder.Status.setText("Paid");
            holder.Status.setTextColor(Color.parseColor("#39a349"));
        }
        else
        {
            holder.Status.setText("Due");
            holder.Status.setTextColor(ContextCompat.getColor(context,R.color.red));
        }

        holder.Amount.setTypeface(CommonUtilities.getTypeface(context, CommonUtilities.TYPE_FACE.CALIBRI));

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * Of the row's views, only pay_now gets a click listener, so taps elsewhere in the row are not
     * reported.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView Amount;
        TextView AmountDate;
        TextView Status;
        View strip;
        Button pay_now;
        CustomTextviews icon;

        public MyViewHolder(View itemView) {
            super(itemView);
            Status = (TextView) itemView.findViewById(R.id.Status);
            Amount = (TextView) itemView.findViewById(R.id.Amount);
            AmountDate = (TextView) itemView.findViewById(R.id.AmountDate);
            pay_now = (Button) itemView.findViewById(R.id.pay_now);
            pay_now.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap without a registered listener is ignored. The position is read at click time,
            // so it reflects the row's current place in the adapter.
            if (clickListener != null) {
                clickListener.ItemClicked(view, getAdapterPosition());
            }
        }
    }

    public interface ClickListener {
        void ItemClicked(View view, int position);
    }
}
