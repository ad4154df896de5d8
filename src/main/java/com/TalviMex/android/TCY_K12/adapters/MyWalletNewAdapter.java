/*
 * Shows wallet products as rows, each with a coloured circle, a matching bottom border, a product
 * name, an optional test count and an icon-font arrow. Colours cycle through four values by row
 * position. A tap on a row is passed to the registered ClickListener with its layout position.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.MyWalletNewHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class MyWalletNewAdapter extends RecyclerView.Adapter<MyWalletNewAdapter.MyViewHolder> {

    ClickListener clickListener;
    List<MyWalletNewHandler> list;
    private LayoutInflater inflater;
    Context context;
    /**
     * Scratch fields overwritten on every bind; after binding they hold the values of the row
     * bound last.
     */
    String title, description;
    int[] colors;

    public MyWalletNewAdapter(Context context, List<MyWalletNewHandler> list) {
        this.context = context;
        // Copies the given list, so later changes to the caller's list are not seen here.
        this.list = new ArrayList<>(list);
        this.inflater = LayoutInflater.from(context);
        colors = new int[]{
                Color.parseColor("#FA6B6C"), Color.parseColor("#FF9152"), Color.parseColor("#27C1DA"), Color.parseColor("#46CB89")
        };
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_row_wallet_new, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The circle's background must be a LayerDrawable containing a GradientDrawable layer with
        // id R.id.circle; the fill colour is set on that layer. Example: position 6 gives 6 % 4 =
        // 2, so #27C1DA.
        GradientDrawable ll = (GradientDrawable) ((LayerDrawable) holder.circle.getBackground()).findDrawableByLayerId(R.id.circle);
        ll.setColor(colors[position % colors.length]);
        title = list.get(position).getProduct_name();
        description = list.get(position).getTest_count();
        holder.bottomborder.setBackgroundColor(colors[position % colors.length]);
        holder.title.setText(title);
        // An empty test count hides the description view; a non-empty one is set and made visible
        // again, because recycled rows may have been hidden earlier.
        if (!description.isEmpty()) {
            holder.description.setText(description);
            holder.description.setVisibility(View.VISIBLE);
        } else
            holder.description.setVisibility(View.GONE);

        // The arrow text view is switched to the AWESOME icon typeface at normal style.
        holder.right_arrow.setCustomTypeface(CommonUtilities.TYPE_FACE.AWESOME, Typeface.NORMAL);

        holder.title.setTypeface(CommonUtilities.getTypeface(context, CommonUtilities.TYPE_FACE.CALIBRI));
        holder.description.setTypeface(CommonUtilities.getTypeface(context, CommonUtilities.TYPE_FACE.CALIBRI));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title, description;
        CustomTextviews right_arrow;
        View bottomborder;
        ImageView circle;

        public MyViewHolder(View itemView) {
            super(itemView);

            bottomborder = itemView.findViewById(R.id.bottomborder);
            circle = (ImageView) itemView.findViewById(R.id.circle);
            right_arrow = (CustomTextviews) itemView.findViewById(R.id.right_arrow);
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);

            // Attach a click listener to the view we are configuring
            itemView.setOnClickListener(this);
        }

        // Handles the row being clicked
        @Override
        public void onClick(View v) {
            // Nothing happens until setClickListener has been called.
            if (clickListener != null) {
                clickListener.itemClicked(v, getLayoutPosition());
            }
        }
    }

}
