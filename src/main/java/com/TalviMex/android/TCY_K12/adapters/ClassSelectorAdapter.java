/*
 * Shows a RecyclerView of radio rows, one per ClassSelectorHandler, each tinted with the item's
 * own color string and checked according to the item's isChecked flag. Taps on the radio or on the
 * surrounding linear layout are passed to a clickListener along with the row position. The adapter
 * never changes a checked flag itself, so a new selection appears only after the caller updates
 * the models and notifies the adapter.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.ClassSelectorHandler;

import java.util.ArrayList;
import java.util.List;

public class ClassSelectorAdapter extends RecyclerView.Adapter<ClassSelectorAdapter.viewHolder> {


    /**
     * The empty list set here is replaced by the list reference passed to the constructor.
     */
    List<ClassSelectorHandler> models = new ArrayList<>();
    Context context;
    clickListener listener;

    public ClassSelectorAdapter(Context context, List<ClassSelectorHandler> models) {
        this.context = context;
        this.models = models;
    }

    public void setListener(clickListener listener) {
        this.listener = listener;
    }

    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_selector_custom_row, parent, false);
        viewHolder holder = new viewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(viewHolder holder, final int position) {
        holder.radio.setText(models.get(position).getText());


        // Two-state tint: unchecked radios are gray (#666666), checked ones use the item's color.
        // Color.parseColor throws IllegalArgumentException for a malformed string such as
        // "#GG0000".
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked}  // checked
                },
                new int[]{

                        Color.parseColor("#666666"),
                        Color.parseColor(models.get(position).getColor())
                }
        );

        holder.radio.setSupportButtonTintList(colorStateList);

        // On Lollipop and later, this second call replaces the two-state list above with one color
        // for both the checked and unchecked states.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            holder.radio.setSupportButtonTintList(ColorStateList.valueOf(Color.parseColor(models.get(position).getColor())));
        }

        holder.bottomLine.setBackgroundColor(Color.parseColor(models.get(position).getColor()));
        // The checked state comes entirely from the model on every bind, so a recycled radio
        // cannot keep a stale check.
        holder.radio.setChecked(models.get(position).isChecked());

        // Uses the position captured at bind time, while the row listener in the holder reads
        // getAdapterPosition at tap time; the two can differ if items move without a rebind.
        holder.radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.itemClicked(v, position);

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    class viewHolder extends RecyclerView.ViewHolder {

        LinearLayout linear;
        AppCompatRadioButton radio;
        View bottomLine;

        public viewHolder(View itemView) {
            super(itemView);

            linear = (LinearLayout) itemView.findViewById(R.id.linear);
            radio = (AppCompatRadioButton) itemView.findViewById(R.id.radio);
            bottomLine = itemView.findViewById(R.id.bottom_line);


            // Attached once, when the holder is created. The position is looked up at tap time, so
            // the listener stays correct when the holder is reused.
            linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.itemClicked(v, getAdapterPosition());

                    }
                }
            });

        }
    }

    public interface clickListener {
        void itemClicked(View view, int position);
    }
}
