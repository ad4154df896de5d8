/*
 * Fills a list with one row per AccountListingHandler, reusing recycled row views through a
 * ViewHolder kept in the view's tag. It inflates and styles each row only once, then rebinds texts
 * and the logo on every getView call. The adapter uses the list it is given and holds no copy of
 * it, so changes to that list appear after the list is refreshed.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.AccountListingHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * One row per linked account of AccountListingSAS: the K12 logo, name, school, class and teacher.
 * getItem returns the AccountListingHandler that the screen switches to or deletes.
 */
public class AccountListingSASAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<AccountListingHandler> data;
    private LayoutInflater inflater;

    public AccountListingSASAdapter(Context context, ArrayList<AccountListingHandler> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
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
        // The id is simply the position, so it does not follow an item that moves.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view. Otherwise the holder saved in
        // its tag supplies the child views without further lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.account_listing_sas_row, parent, false);
            holder = new ViewHolder();
            holder.logo = (ImageView) view.findViewById(R.id.account_logo);
            holder.name = (TextView) view.findViewById(R.id.account_name);
            holder.school = (TextView) view.findViewById(R.id.account_school);
            holder.details = (TextView) view.findViewById(R.id.account_details);
            // Fonts are applied only at inflation, since recycled rows keep them.
            CommonUtilities.setTypeface(context, holder.name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
            CommonUtilities.setTypeface(context, holder.school, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
            CommonUtilities.setTypeface(context, holder.details, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        AccountListingHandler item = data.get(position);
        holder.name.setText(item.getK12_Name());
        holder.school.setText(item.getK12_School_name());
        // For a class of 7 and a teacher named Rao, this reads "Class 7 | Rao".
        holder.details.setText("Class " + item.getK12_Std() + " | " + item.getK12_Teacher_name());
        // The placeholder shows while the logo loads. Loading into the same ImageView replaces any
        // earlier request from a recycled row.
        Glide.with(context).load(item.getK12_Logo()).placeholder(R.drawable.no_image_icon).into(holder.logo);
        return view;
    }

    /**
     * Caches a row's views so that rebinding needs no findViewById calls.
     */
    class ViewHolder {
        ImageView logo;
        TextView name, school, details;
    }
}
