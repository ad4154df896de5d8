/*
 * Backs a ListView-style widget with one row per subject, showing its name, its subjective
 * (chapter-wise) count and its objective count. getView reuses convert views, keeping a ViewHolder
 * in each view's tag so the child views are looked up only once. A count of zero hides its line,
 * and a non-zero count is drawn in bold before its label.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.PackDetailHandler;

import java.util.ArrayList;

public class PackDetailAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<PackDetailHandler> data;

    public PackDetailAdapter(Context context, ArrayList<PackDetailHandler> data) {
        this.context = context;
        // Keeps the caller's list itself; the caller must call notifyDataSetChanged after changing
        // it.
        this.data = data;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item id is just the position, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its holder stored in the tag only when there is no view to
        // reuse; reused views get their holder back from the tag.
        if (convertView == null) {
            // Inflated with a null parent, so layout parameters from the row's root in subject_lay
            // are not applied against the list.
            convertView = inflater.inflate(R.layout.subject_lay, null);
            holder = new ViewHolder();
            holder.sub_name = (TextView) convertView.findViewById(R.id.sub_name);
            holder.chapterwise = (TextView) convertView.findViewById(R.id.chapter_wise_text);
            holder.objective = (TextView) convertView.findViewById(R.id.objective_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.sub_name.setText(data.get(position).getSubject_name());

        // Zero hides the subjective line; the else branch makes it visible again for recycled
        // views that were hidden.
        if (data.get(position).getChapterwise() == 0) {
            holder.chapterwise.setVisibility(View.GONE);
        } else {
            // Example: a chapter-wise count of 3 shows as "3 Subjective |", with only the "3" in
            // bold; RelativeSizeSpan(1f) leaves the size unchanged.
            String val = data.get(position).getChapterwise() + "";

            SpannableString text = new SpannableString(val);
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, val.length(), 0);
            text.setSpan(new RelativeSizeSpan(1f), 0, val.length(), 0);

            holder.chapterwise.setText(TextUtils.concat(text, " Subjective "+"|"));
            holder.chapterwise.setVisibility(View.VISIBLE);
        }

        if (data.get(position).getObjective() == 0) {
            holder.objective.setVisibility(View.GONE);
        } else {
            // Example: an objective count of 5 shows as "5 Objective ", with the "5" in bold.
            String val = data.get(position).getObjective() + "";

            SpannableString text = new SpannableString(val);
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, val.length(), 0);
            text.setSpan(new RelativeSizeSpan(1f), 0, val.length(), 0);

            holder.objective.setText(TextUtils.concat(text, " Objective "));
            holder.objective.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the three text views of one row so getView can reuse them without calling
     * findViewById again.
     */
    class ViewHolder {
        TextView sub_name, chapterwise, objective;
    }
}
