/*
 * Shows a package's topics in a RecyclerView, each row with a colour stripe from a six-tint cycle,
 * the topic name, and an extra text line that is hidden when empty. onCreateViewHolder inflates
 * the rows and onBindViewHolder fills them by position from the list passed in. Each holder
 * listens for its own clicks and passes the tapped position and its bean to the registered
 * ClickListener.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.MyPacksTopicsBean;

import java.util.List;

public class MyPacksFragmentAdapter extends RecyclerView.Adapter<MyPacksFragmentAdapter.MyViewHolder> {

    List<MyPacksTopicsBean> list;
    Context context;
    LayoutInflater inflater;
    ClickListener clickListener;
    /**
     * Six tints, read once in the constructor and picked in onBindViewHolder by position % 6.
     */
    private final int[] colors;
    private final Typeface calibri;
    private final Typeface bebas;

    public MyPacksFragmentAdapter(List<MyPacksTopicsBean> list, Context context) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        colors = new int[]{
                ContextCompat.getColor(context, R.color.col1),
                ContextCompat.getColor(context, R.color.col2),
                ContextCompat.getColor(context, R.color.col3),
                ContextCompat.getColor(context, R.color.col4),
                ContextCompat.getColor(context, R.color.col5),
                ContextCompat.getColor(context, R.color.col6),
        };
        // Both fonts are loaded from app assets once per adapter, and createFromAsset throws if
        // the font file is absent.
        calibri = Typeface.createFromAsset(context.getAssets(),"fonts/calibri.ttf");
        bebas = Typeface.createFromAsset(context.getAssets(),"fonts/bebas_o.ttf");

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.pack_test_list_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Position 7 gives 7 % 6 = 1, the second tint, so the stripe pattern repeats every six
        // rows.
        holder.color_stripe.setBackgroundColor(colors[position % 6]);
        holder.testname.setText(list.get(position).getTopic_name());
        // Visibility is set in both branches because a recycled holder may still carry the
        // previous row's state; getText_line must return a non-null string.
        if (list.get(position).getText_line().isEmpty()) {
            holder.online.setVisibility(View.GONE);
        } else {
            holder.online.setVisibility(View.VISIBLE);
            holder.online.setText(list.get(position).getText_line());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        public void itemClicked(View v, int pos, MyPacksTopicsBean bean);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View color_stripe;
        TextView testname;
        TextView online;
        ImageView move;

        public MyViewHolder(View view) {
            super(view);
            color_stripe = view.findViewById(R.id.color_stripe);
            move = (ImageView) view.findViewById(R.id.move);
            testname = (TextView) view.findViewById(R.id.testname);
            online = (TextView) view.findViewById(R.id.online);
            // The holder registers itself once, when it is created, rather than on every bind.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION while the item is removed or waiting for
            // layout, and this check keeps list.get from being called with it. The bean is read at
            // click time, so it matches the current list.
            if (clickListener != null && pos != RecyclerView.NO_POSITION) {
                clickListener.itemClicked(v, pos, list.get(pos));
            }
        }
    }
}
