/*
 * Shows a list of trainer suggestions, one row per MyTrainerHandler, with weak area, exercise
 * suggestion, video links, note links and a completion checkbox. onBindViewHolder hands each row
 * to bindData. bindData parses the item's video and note JSON strings into two shared scratch
 * lists, then rebuilds the link views from them. Tapping the checkbox reports the row position to
 * the registered ClickListener. The owner can then call setChecked, which writes the new state
 * into the list and redraws every row.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.MyTrainerHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTrainerAdapterNew extends RecyclerView.Adapter<MyTrainerAdapterNew.MyViewHolder> {

    /**
     * Scratch buffers shared by all rows; bindData clears and refills them on every bind, so they
     * only hold the data of the row bound last.
     */
    ArrayList<String> videos_arr = new ArrayList<>();
    ArrayList<String> notes_arr = new ArrayList<>();

    ClickListener clickListener;
    List<MyTrainerHandler> list;
    LayoutInflater inflater;
    Context context;
    /**
     * Three resource colours, picked per row by position modulo three.
     */
    int[] colors;

    public MyTrainerAdapterNew(List<MyTrainerHandler> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
        colors = new int[]{
                ContextCompat.getColor(context, R.color.trainer_color1), ContextCompat.getColor(context, R.color.trainer_color2), ContextCompat.getColor(context, R.color.trainer_color3),
        };
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.my_trainer_list_row, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        bindData(holder, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface ClickListener {
        public abstract void itemClicked(View view, int position);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Only the checkbox gets this holder as its click listener, so taps elsewhere on the row are
     * not reported.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout Root, video_link_layer, notes_link_layer;
        LinearLayout layer2, layer3, layer4, layer5;
        View strip, view3, view4, view5, last_line;
        CheckBox tick;
        TextView weak_area, exercise_suggestion, video_txt, ex_txt, suggestion_txt;

        public MyViewHolder(View itemView) {
            super(itemView);

            Root = (LinearLayout) itemView.findViewById(R.id.root);
            strip = itemView.findViewById(R.id.strip);
            tick = (CheckBox) itemView.findViewById(R.id.tick);
            weak_area = (TextView) itemView.findViewById(R.id.weak_area_txt);
            notes_link_layer = (LinearLayout) itemView.findViewById(R.id.notes_links_layer);
            video_link_layer = (LinearLayout) itemView.findViewById(R.id.video_links_layer);
            exercise_suggestion = (TextView) itemView.findViewById(R.id.exercise_txt_value);
            video_txt = (TextView) itemView.findViewById(R.id.video_suggestion);
            ex_txt = (TextView) itemView.findViewById(R.id.exercise_txt);
            suggestion_txt = (TextView) itemView.findViewById(R.id.notes);

            layer2 = (LinearLayout) itemView.findViewById(R.id.layer2);
            layer4 = (LinearLayout) itemView.findViewById(R.id.layer4);
            layer3 = (LinearLayout) itemView.findViewById(R.id.layer3);
            // last_line and view5 both look up R.id.view5, so they refer to the same view.
            last_line = itemView.findViewById(R.id.view5);
            view4 = itemView.findViewById(R.id.view4);
            view3 = itemView.findViewById(R.id.view3);
            view5 = itemView.findViewById(R.id.view5);
            // Attach a click listener to the view we are configuring
            tick.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Does nothing until setClickListener has been called; the position passed on is the
            // row's current layout position.
            if (clickListener != null) {
                clickListener.itemClicked(v, getLayoutPosition());
            }
        }
    }

    /**
     * Fills one recycled row from list item i. Each optional section and its divider is shown or
     * hidden explicitly on every bind so that state left over from the row's previous item is
     * overwritten.
     */
    void bindData(MyViewHolder holder, int i) {
        // Colour index cycles through the three colours: for example i = 4 gives 4 % 3 = 1, so
        // trainer_color2 colours both the strip and the weak-area text.
        holder.strip.setBackgroundColor(colors[i % colors.length]);
        CommonUtilities._Log(CommonUtilities.logs.e, "Position", i + " color int " + " " + colors[i % colors.length]);
        holder.weak_area.setTextColor(colors[i % colors.length]);

        CommonUtilities.setTypeface(context, holder.weak_area, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, holder.exercise_suggestion, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, holder.ex_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, holder.suggestion_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        // Must be cleared first, because the list is a field and still holds the previous row's
        // links.
        videos_arr.clear();
        String video_link = list.get(i).getVideo_link();
        // Expects a JSON array of objects, each with a "videos" string. If parsing fails part-way,
        // the stack trace is printed and any links parsed before the failure are still used.
        try {
            JSONArray array = new JSONArray(video_link);
            for (int j = 0; j < array.length(); j++) {
                JSONObject object = array.getJSONObject(j);
                videos_arr.add(object.getString("videos"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Recycled rows still hold the TextViews added for an earlier item, so old links are
        // dropped before new ones are added.
        holder.video_link_layer.removeAllViews();

        // With no parsed videos, the video section (layer3) and its divider (view4) are hidden.
        if (videos_arr.size() == 0) {
            holder.layer3.setVisibility(View.GONE);
            holder.view4.setVisibility(View.GONE);

        } else {
            for (int k = 0; k < videos_arr.size(); k++) {
                TextView textView = new TextView(context);
                ViewGroup.LayoutParams lParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((ActionBar.LayoutParams) lParams).setMargins(5, 5, 10, 5);
                textView.setLayoutParams(lParams);
                // Each URL becomes an HTML anchor labelled by its 1-based index, e.g. the second
                // entry reads " Video 2". LinkMovementMethod makes the anchor open when tapped.
                textView.setText(Html.fromHtml("<a href='" + videos_arr.get(k) + "'>" + " Video " + (k + 1) + "\t\t" + "</a>"));
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setHighlightColor(Color.TRANSPARENT);
                textView.setClickable(true);
                holder.video_link_layer.addView(textView);
                holder.layer3.setVisibility(View.VISIBLE);
                holder.view4.setVisibility(View.VISIBLE);
            }
        }

        notes_arr.clear();
        String note_link = list.get(i).getNote_link();
        // Only the exact text "[]" (any letter case) hides the notes section. Any other text, even
        // malformed JSON, keeps the section visible and falls through to parsing.
        if (note_link.equalsIgnoreCase("[]")) {
            holder.layer4.setVisibility(View.GONE);
            holder.view5.setVisibility(View.GONE);
        } else {
            holder.layer4.setVisibility(View.VISIBLE);
            holder.view5.setVisibility(View.VISIBLE);

            // Same parsing as for videos, but reading the "notes" key of each object.
            try {
                JSONArray array = new JSONArray(note_link);
                for (int j = 0; j < array.length(); j++) {
                    JSONObject object = array.getJSONObject(j);
                    notes_arr.add(object.getString("notes"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            holder.notes_link_layer.removeAllViews();

            // When the note text was not "[]" but yielded no entries, a single "-" placeholder
            // fills the section instead of links.
            if (notes_arr.size() == 0) {
                TextView textView = new TextView(context);
                ViewGroup.LayoutParams lParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((ActionBar.LayoutParams) lParams).setMargins(5, 5, 10, 5);
                textView.setLayoutParams(lParams);
                textView.setText("-");
                holder.notes_link_layer.addView(textView);
            } else {
                for (int k = 0; k < notes_arr.size(); k++) {
                    TextView textView = new TextView(context);
                    ViewGroup.LayoutParams lParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((ActionBar.LayoutParams) lParams).setMargins(5, 5, 10, 5);
                    textView.setLayoutParams(lParams);
                    textView.setText(Html.fromHtml("<a href='" + notes_arr.get(k) + "'>" + " Note " + (k + 1) + "\t\t" + "</a>"));
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setHighlightColor(Color.TRANSPARENT);
                    textView.setClickable(true);
                    holder.notes_link_layer.addView(textView);
                }
            }
        }
        holder.weak_area.setText(list.get(i).getWeak_area());
        // The exercise section (layer2) and its divider (view3) are shown only when the suggestion
        // text is non-empty.
        if (!list.get(i).getEx_suggestion().equalsIgnoreCase("") && !list.get(i).getEx_suggestion().equalsIgnoreCase(null)) {
            holder.exercise_suggestion.setText(list.get(i).getEx_suggestion());
            holder.layer2.setVisibility(View.VISIBLE);
            holder.view3.setVisibility(View.VISIBLE);
        } else {
            holder.layer2.setVisibility(View.GONE);
            holder.view3.setVisibility(View.GONE);
        }

        // Completion state picks the checkbox look: 0 means unchecked and tappable on white; 1
        // means done, with the box hidden; -1 means checked but still tappable, on a light grey
        // background.
        if (list.get(i).getTaskCompleted() == 0) {
            holder.tick.setChecked(false);
            holder.tick.setEnabled(true);
            holder.Root.setBackgroundColor(Color.WHITE);
            holder.tick.setVisibility(View.VISIBLE);
        } else if (list.get(i).getTaskCompleted() == 1) {
            holder.tick.setChecked(true);
            holder.tick.setEnabled(false);
            holder.tick.setVisibility(View.GONE);
            holder.Root.setBackgroundColor(Color.WHITE);
        } else if (list.get(i).getTaskCompleted() == -1) {
            holder.tick.setChecked(true);
            holder.tick.setEnabled(true);
            holder.Root.setBackgroundColor(Color.parseColor("#e9e9e9"));
            holder.tick.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes val into the item at pos and redraws every row. The list is the one passed to the
     * constructor, so the caller's list changes too.
     */
    public void setChecked(int val, int pos) {
        list.get(pos).setTaskCompleted(val);
        notifyDataSetChanged();
    }

    /**
     * Returns the same list object the adapter reads from, not a copy.
     */
    public List<MyTrainerHandler> getList() {
        return list;
    }

}
