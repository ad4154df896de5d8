/*
 * Feeds a list view with one row per test section, showing the section name, its question count
 * and its correct-mark value. getView inflates a row once, caches its child views in a ViewHolder
 * kept as the row's tag, and refills them from the SectionInfo at that position on every call.
 * When the list holds more than one section, each row's detail area is hidden and its brief header
 * toggles it open or shut through the shared expand and collapse helpers. With a single section,
 * the header is hidden instead.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.testplatform.SectionInfo;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.ArrayList;

/**
 * This class is used for loading the sections of a test.
 *
 */

public class MultiSectionAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<SectionInfo> sInfo;
    /**
     * Holds the section bound by the latest getView call; it is overwritten on every call, so it
     * only reflects the last row drawn.
     */
    SectionInfo secInfo;
    LayoutInflater inflater;

    public MultiSectionAdapter(Context context, ArrayList<SectionInfo> myList) {
        sInfo = myList;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return sInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return sInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent, the layout params on the XML root are not applied against the
            // list.
            convertView = inflater.inflate(R.layout.multiple_sections, null);
            holder.dropDownIcon = (ImageView) convertView.findViewById(R.id.expand_indicator);
            holder.secBrf = (RelativeLayout) convertView.findViewById(R.id.section_brief);
            holder.secDet = (RelativeLayout) convertView.findViewById(R.id.section_detail);
            holder.secName = (CustomTextviews) convertView.findViewById(R.id.section_name);
            holder.secQuesTitle = (CustomTextviews) convertView.findViewById(R.id.title_col1);
            holder.secCorrTitle = (CustomTextviews) convertView.findViewById(R.id.title_col2);
            holder.secQues = (CustomTextviews) convertView.findViewById(R.id.col_val1);
            holder.secCorr = (CustomTextviews) convertView.findViewById(R.id.col_val2);

            holder.secQuesTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, 0);
            holder.secCorrTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, 0);
            holder.secName.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, 0);
            holder.secQues.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, 0);
            holder.secCorr.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, 0);

            // Keeping the holder as the tag lets a recycled row skip the findViewById lookups in
            // the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        secInfo = sInfo.get(position);

        // These run on every bind, after the BEBAS setup done at creation, so the name and value
        // fields end up in CALIBRI while the two column titles keep BEBAS.
        holder.secName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, 0);
        holder.secQues.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, 0);
        holder.secCorr.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, 0);

        holder.secName.setText(secInfo.getSectionName());
        holder.secQues.setText(secInfo.getQuesCount());
        holder.secCorr.setText(secInfo.getCorrectMark());
        convertView.setBackgroundColor(Color.WHITE);

        // The choice depends on the size of the whole list, not on the row. Two sections give two
        // collapsible rows, while a single section gives a row with its header hidden.
        if (sInfo.size() > 1) {
            holder.secDet.setVisibility(View.GONE);
            holder.dropDownIcon.setVisibility(View.VISIBLE);
            // Each bind replaces the header's listener. The new one captures this call's holder,
            // which is the same object tied to the reused row, so a toggle acts on that row's own
            // views.
            holder.secBrf.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isShown is true only when the detail and all its ancestors are visible. An
                    // open detail is collapsed and the arrow shown, and a closed one is expanded
                    // and the arrow hidden.
                    if (holder.secDet.isShown()) {
                        holder.dropDownIcon.setVisibility(View.VISIBLE);
                        CommonUtilities.collapse(holder.secDet);
                    } else {
                        holder.dropDownIcon.setVisibility(View.GONE);
                        CommonUtilities.expand(holder.secDet);
                    }
                }
            });

        } else {
            holder.secBrf.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        RelativeLayout secBrf, secDet;
        CustomTextviews secName, secQuesTitle, secCorrTitle, secQues, secCorr;
        ImageView dropDownIcon;
    }

}
