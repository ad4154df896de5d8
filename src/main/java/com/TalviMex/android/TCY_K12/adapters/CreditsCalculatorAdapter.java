/*
 * Shows one row per CreditsCalculatorHandler, each with a download seek bar and an evaluation seek
 * bar, plus/minus buttons for each, and a help tooltip. User edits from a finished drag or a
 * button tap are written straight into the shared list item. PerformUpdate then rebinds every row
 * and passes the whole list to the registered CreditsChangeListener. Changing the download value
 * also makes it the evaluation maximum and lowers the current evaluation count to that maximum if
 * needed. Binding copies the list values back into the bars and labels, and also notifies the
 * listener when a recycled bar held a different progress.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.Customviews.SeekBarCompat;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.CreditsCalculatorHandler;
import com.TalviMex.android.TCY_K12.tooltip.Tooltip;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.List;

public class CreditsCalculatorAdapter extends RecyclerView.Adapter<CreditsCalculatorAdapter.MyViewHolder> {

    List<CreditsCalculatorHandler> list;
    LayoutInflater inflater;
    Context context;
    CreditsChangeListener creditsChangeListener;

    /**
     * Accent colors for the filled track and thumb of both bars, picked by position modulo 3, so
     * rows 0, 1, 2, 3 use colors 0, 1, 2, 0.
     */
    int[] colors = new int[]{
            Color.parseColor("#28C2DB"),
            Color.parseColor("#46CB89"),
            Color.parseColor("#FE9253")
    };

    /**
     * Unfilled track color shared by both bars of every row, parsed once in the constructor.
     */
    int seekbar_bg_color;

    /**
     * The list is kept by reference, so edits made by the row controls land in the caller's list,
     * and getList returns that same object.
     */
    public CreditsCalculatorAdapter(Context context, List<CreditsCalculatorHandler> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        seekbar_bg_color = Color.parseColor("#D6D4D6");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_row_credits_calculator, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.title.setText(list.get(position).getPack_title());
        // Each max is set before the matching setProgress below, because a seek bar clamps
        // progress to its current max; a recycled holder's smaller max could otherwise cut the
        // value short.
        holder.seekbar.setMax(list.get(position).getDownload_max_range());
        holder.e_seekbar.setMax(list.get(position).getEvaluation_max_range());

        holder.seekbar.setProgressBackgroundColor(seekbar_bg_color);
        holder.seekbar.setProgressColor(colors[position % colors.length]);
        holder.seekbar.setThumbColor(colors[position % colors.length]);

        holder.e_seekbar.setProgressBackgroundColor(seekbar_bg_color);
        holder.e_seekbar.setProgressColor(colors[position % colors.length]);
        holder.e_seekbar.setThumbColor(colors[position % colors.length]);

        holder.download_credits.setText(String.valueOf(list.get(position).getCurrent_range_downloads()));
        holder.evaluation_credits.setText(String.valueOf(list.get(position).getCurrent_range_evaluations()));

        // Progress is only pushed when the bar disagrees with the model, which mostly happens on
        // recycled holders. A programmatic setProgress reaches only the empty onProgressChanged,
        // not onStopTrackingTouch, so it never writes back to the model.
        if (holder.seekbar.getProgress() != list.get(position).getCurrent_range_downloads()) {
            holder.seekbar.setProgress(list.get(position).getCurrent_range_downloads());
            if (creditsChangeListener != null)
                creditsChangeListener._CreditsChanged(getList());

        }

        if (holder.e_seekbar.getProgress() != list.get(position).getCurrent_range_evaluations()) {
            holder.e_seekbar.setProgress(list.get(position).getCurrent_range_evaluations());
            if (creditsChangeListener != null)
                creditsChangeListener._CreditsChanged(getList());
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Returns the live list held by the adapter, not a copy.
     */
    public List<CreditsCalculatorHandler> getList() {
        return list;
    }

    /**
     * One holder acts as listener for both bars and all five tappable views, and tells them apart
     * by view id. Row data is looked up through getAdapterPosition when each event fires.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

        TextView minus, plus, e_minus, e_plus;
        TextView download, evaluation, title;
        TextView download_credits, evaluation_credits;
        SeekBarCompat seekbar, e_seekbar;
        CustomTextviews help_icon;

        public MyViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            download = (TextView) itemView.findViewById(R.id.download);
            minus = (TextView) itemView.findViewById(R.id.minus);
            download_credits = (TextView) itemView.findViewById(R.id.download_credits);
            plus = (TextView) itemView.findViewById(R.id.plus);

            evaluation = (TextView) itemView.findViewById(R.id.evaluation);
            e_minus = (TextView) itemView.findViewById(R.id.e_minus);
            evaluation_credits = (TextView) itemView.findViewById(R.id.evaluation_credits);
            e_plus = (TextView) itemView.findViewById(R.id.e_plus);

            seekbar = (SeekBarCompat) itemView.findViewById(R.id.seekbar);
            e_seekbar = (SeekBarCompat) itemView.findViewById(R.id.e_seekbar);

            help_icon = (CustomTextviews) itemView.findViewById(R.id.help_icon);


            seekbar.setOnSeekBarChangeListener(this);
            e_seekbar.setOnSeekBarChangeListener(this);

            plus.setOnClickListener(this);
            e_plus.setOnClickListener(this);

            minus.setOnClickListener(this);
            e_minus.setOnClickListener(this);

            help_icon.setOnClickListener(this);

        }

        /**
         * Progress is committed only when the touch is released, so dragging neither rewrites the
         * model nor rebinds rows.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Any exception on this path is logged rather than thrown, including an index failure
            // when getAdapterPosition reports no position.
            try {
                switch (seekBar.getId()) {
                    case R.id.seekbar:
                        list.get(getAdapterPosition()).setCurrent_range_downloads(seekBar.getProgress());
                        // The download value becomes the evaluation ceiling. For example,
                        // downloads lowered from 10 to 4 with evaluations at 7 sets the max to 4
                        // and clamps evaluations to 4.
                        list.get(getAdapterPosition()).setEvaluation_max_range(seekBar.getProgress());

                        if (list.get(getAdapterPosition()).getCurrent_range_evaluations() > list.get(getAdapterPosition()).getEvaluation_max_range()) {
                            list.get(getAdapterPosition()).setCurrent_range_evaluations(list.get(getAdapterPosition()).getEvaluation_max_range());
                        }
                        // The rebind in PerformUpdate is what gives e_seekbar its new max and
                        // clamped progress on screen.
                        PerformUpdate();
                        break;
                    case R.id.e_seekbar:
                        list.get(getAdapterPosition()).setCurrent_range_evaluations(seekBar.getProgress());
                        PerformUpdate();

                        break;
                }
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.plus:
                    // Plus only acts below the bar's max. The bar moves first and the model is
                    // then read back from the bar's progress, so both end with the same value.
                    if (seekbar.getProgress() < seekbar.getMax()) {
                        seekbar.setProgress(seekbar.getProgress() + 1);
                        list.get(getAdapterPosition()).setCurrent_range_downloads(seekbar.getProgress());
                        list.get(getAdapterPosition()).setEvaluation_max_range(seekbar.getProgress());
                        if (list.get(getAdapterPosition()).getCurrent_range_evaluations() > list.get(getAdapterPosition()).getEvaluation_max_range()) {
                            list.get(getAdapterPosition()).setCurrent_range_evaluations(list.get(getAdapterPosition()).getEvaluation_max_range());
                        }
                        PerformUpdate();
                    }
                    break;
                case R.id.e_plus:
                    if (e_seekbar.getProgress() < e_seekbar.getMax()) {
                        e_seekbar.setProgress(e_seekbar.getProgress() + 1);
                        list.get(getAdapterPosition()).setCurrent_range_evaluations(e_seekbar.getProgress());
                        PerformUpdate();
                    }
                    break;
                case R.id.minus:
                    // Minus stops at 0; once progress is 0 a tap does nothing.
                    if (seekbar.getProgress() >= 1) {
                        seekbar.setProgress(seekbar.getProgress() - 1);
                        list.get(getAdapterPosition()).setCurrent_range_downloads(seekbar.getProgress());
                        list.get(getAdapterPosition()).setEvaluation_max_range(seekbar.getProgress());
                        if (list.get(getAdapterPosition()).getCurrent_range_evaluations() > list.get(getAdapterPosition()).getEvaluation_max_range()) {
                            list.get(getAdapterPosition()).setCurrent_range_evaluations(list.get(getAdapterPosition()).getEvaluation_max_range());
                        }
                        PerformUpdate();
                    }
                    break;
                case R.id.e_minus:
                    if (e_seekbar.getProgress() >= 1) {
                        e_seekbar.setProgress(e_seekbar.getProgress() - 1);
                        list.get(getAdapterPosition()).setCurrent_range_evaluations(e_seekbar.getProgress());
                        PerformUpdate();
                    }
                    break;
                case R.id.help_icon:
                    // The tooltip shows the per-unit credit costs of this row's item.
                    showHelp(v, list.get(getAdapterPosition()).getDownload_credits_unit(), list.get(getAdapterPosition()).getValuation_credits_unit());
                    break;
            }
        }
    }

    /**
     * The message combines a heading with the two unit costs. For example, units 2 and 5 produce
     * lines reading "Download = 2 Credit(S)" and " Evaluation = 5 Credit(S)".
     */
    private void showHelp(View v, int download_credits_unit, int valuation_credits_unit) {
        String finalString1 = "\nDownload = " + download_credits_unit + " Credit(S)";
        String finalString2 = "\n Evaluation = " + valuation_credits_unit + " Credit(S)";
        Tooltip.make(context,
                new Tooltip.Builder(101)
                        .anchor(v, Tooltip.Gravity.BOTTOM)
                        .closePolicy(new Tooltip.ClosePolicy()
                                .insidePolicy(true, false)
                                .outsidePolicy(true, false), 3000L)
                        .activateDelay(800L)
                        .showDelay(300L)
                        .text("Credits used per Download & Evaluation" + finalString1 + finalString2)
                        .maxWidth(500)
                        .withArrow(true)
                        .withOverlay(true)
                        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                        .build()
        ).show();
    }


    public void setCreditsChangeListener(CreditsChangeListener creditsChangeListener) {
        this.creditsChangeListener = creditsChangeListener;
    }

    /**
     * Called after every user edit. notifyDataSetChanged rebinds all rows so that dependent
     * values, such as the evaluation max, are shown. The listener is optional; without one, only
     * the rebind happens.
     */
    void PerformUpdate() {
        notifyDataSetChanged();
        if (creditsChangeListener != null)
            creditsChangeListener._CreditsChanged(list);
    }

    /**
     * Receives the entire list after each change, not just the edited item.
     */
    public interface CreditsChangeListener {
        void _CreditsChanged(List<CreditsCalculatorHandler> list);
    }
}
