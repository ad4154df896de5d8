/*
 * Shows a RecyclerView list of audio items linked to barcodes, each with a title, a coloured strip
 * and a transcript icon. Click listeners are attached once per holder and report
 * getAdapterPosition, so taps follow the row's current place in the list. Taps on the row or the
 * audio icon go to barcodeAudioItemClicked, and taps on the menu icon go to menuIconClicked.
 * notifyData marks an item as having a transcript, which switches its menu icon from the dull
 * version to the full one.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.AudioBarcodeHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.List;

public class BarcodeAudioListAdapter extends RecyclerView.Adapter<BarcodeAudioListAdapter.MyViewHolder> {

    Context context;
    private ClickListener clickListener;

     public List<AudioBarcodeHandler> list;

    /**
     * Marks the item at pos as transcribed, then redraws all rows so its icon changes. pos must be
     * a valid index.
     */
    public void notifyData(int pos) {
        list.get(pos).setTranscript(true);
        notifyDataSetChanged();
    }

    private Drawable drawableSelector;
    LayoutInflater inflater;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rl;
        View colView;
        TextView quesName;
        ImageButton audioIc,  menuIc;

        public MyViewHolder(View view) {
            super(view);
            rl = (RelativeLayout) itemView.findViewById(R.id.rl);
            colView =itemView.findViewById(R.id.col_view);
            quesName = (TextView) itemView.findViewById(R.id.ques_name);
            audioIc = (ImageButton) itemView.findViewById(R.id.audio_ic);
            menuIc = (ImageButton) itemView.findViewById(R.id.menu_ic);
            // The menu tap calls the listener directly, so setClickListener must be called before
            // any menu tap.
            menuIc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        clickListener.menuIconClicked(v, getAdapterPosition());
                }
            });

            audioIc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the audio icon tap through the row's own click handler, so both lead
                    // to barcodeAudioItemClicked.
                    itemView.performClick();
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row taps before a listener is set are ignored.
                    if (clickListener != null) {
                        clickListener.barcodeAudioItemClicked(v, getAdapterPosition());
                    }
                }
            });

        }
    }

    /**
     * Six strip drawables made from colour resources, created once and shared by all rows.
     */
    private Drawable[] stripColors;

    public BarcodeAudioListAdapter(Context mContext,  List<AudioBarcodeHandler> modelList) {
        this.context = mContext;
        list = modelList;

        inflater = LayoutInflater.from(context);

        stripColors = new Drawable[] {
                ContextCompat.getDrawable(mContext, R.color.strip_color_first),
                ContextCompat.getDrawable(mContext, R.color.strip_color_second),
                ContextCompat.getDrawable(mContext, R.color.strip_color_third),
                ContextCompat.getDrawable(mContext, R.color.strip_color_fourth),
                ContextCompat.getDrawable(mContext, R.color.strip_color_fifth),
                ContextCompat.getDrawable(mContext, R.color.strip_color_sixth)};

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new MyViewHolder(inflater.inflate(R.layout.barcode_audio_row, parent, false));

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.quesName.setText(list.get(position).getQues_title());

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // The strip colour cycles every six rows. For example, row 7 uses the second colour,
            // since 7 % 6 = 1.
            holder.colView.setBackground(stripColors[position % stripColors.length]);
        } else {
            holder.colView.setBackgroundDrawable(stripColors[position % stripColors.length]);
        }


        // The icon is set in both branches so a recycled row does not keep the previous item's
        // transcript state.
        if (list.get(position).getTranscript()) {
            holder.menuIc.setImageResource(R.drawable.ic_barcode_trans);
        } else {
            holder.menuIc.setImageResource(R.drawable.ic_barcode_trans_dull);
        }
        CommonUtilities.setTypeface(context, holder.quesName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        public void barcodeAudioItemClicked(View view, int position);

        public void menuIconClicked(View view, int position);
    }
}
