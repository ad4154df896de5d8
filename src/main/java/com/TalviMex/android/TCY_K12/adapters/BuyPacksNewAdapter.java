/*
 * Feeds a RecyclerView with pack cards built from a list of BuyPacksNewHandler items, binding each
 * pack's credits and banner text and painting the card red when the item is flagged as suggested.
 * Taps on the banner or the help icon go from the holder to an optional ClickListener, along with
 * the row's adapter position. highLightPosition changes the shared list in place and then forces a
 * full rebind, which is how a card's color gets updated.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.BuyPacksNewHandler;

import java.util.List;

public class BuyPacksNewAdapter extends RecyclerView.Adapter<BuyPacksNewAdapter.MyViewHolder>{

    /**
     * Held by reference, not copied, so changes made by the caller or by highLightPosition appear
     * on the next bind.
     */
    List<BuyPacksNewHandler> list;
    Context context;
    LayoutInflater inflater;
    /**
     * Stays null until setClickListener is called; taps before then are dropped by the null checks
     * in onClick.
     */
    ClickListener clickListener;

    public BuyPacksNewAdapter(List<BuyPacksNewHandler> list, Context context) {
        this.list = list;
        this.context = context;
        inflater= LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= inflater.inflate(R.layout.custom_row_buy_packs,parent,false);
        MyViewHolder holder= new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.no_of_credits.setText(list.get(position).getPack_credits());
        holder.banner.setText(list.get(position).getPack_banner());
        // Both branches set a color because holders are recycled; without the else branch, a
        // reused card would keep the red background from an earlier suggested row.
        if(list.get(position).isSuggested()){
            holder.card_view.setCardBackgroundColor(Color.RED);
        }else {
            holder.card_view.setCardBackgroundColor(Color.WHITE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView no_of_credits;
        TextView banner;
        CustomTextviews help_icon;

        CardView card_view;

        public MyViewHolder(View itemView) {
            super(itemView);

            no_of_credits=(TextView)itemView.findViewById(R.id.no_of_credits);
            banner=(TextView)itemView.findViewById(R.id.banner);
            help_icon=(CustomTextviews)itemView.findViewById(R.id.help_icon);


            // Only the help icon and the banner get this listener, so tapping elsewhere on the
            // card does nothing.
            help_icon.setOnClickListener(this);
            banner.setOnClickListener(this);

            card_view=(CardView)itemView.findViewById(R.id.card_view);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.banner:
                    if(clickListener!=null){
                        // The position is read at tap time; RecyclerView reports NO_POSITION (-1)
                        // if the row is no longer bound to an item.
                        clickListener.bannerClicked(v,getAdapterPosition());
                    }
                    break;
                case R.id.help_icon:
                    if(clickListener!=null){
                        clickListener.helpIconClicked(v,getAdapterPosition());
                    }
                    break;
            }
        }
    }

    public interface ClickListener{
        void helpIconClicked(View view,int position);
        void bannerClicked(View view,int position);
    }

    /**
     * Sets the flag on one item and leaves the flags of earlier highlighted items untouched. A
     * position outside the list makes list.get throw IndexOutOfBoundsException.
     */
    public void highLightPosition(int position){
        list.get(position).setIsSuggested(true);
        // Rebinds every visible row, not just the changed one, so the new red card is drawn.
        notifyDataSetChanged();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
