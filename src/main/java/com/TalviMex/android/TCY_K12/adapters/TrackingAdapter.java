/*
 * Lists SaveCurrentState entries in the tracking dialog shown during a test. Each row shows the
 * section name parsed as HTML and the attempt text parsed as HTML, with inline images loaded from
 * drawable resources by name. A mark image, or a white background when there is none, completes
 * the row. Views are recycled through a static holder kept in the view tag.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.testplatform.SaveCurrentState;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.ArrayList;

/*adapter for tracking diag in while taking test
* */
public class TrackingAdapter extends BaseAdapter {
    public static final String TAG = "TrackingAdapter";

    Context c;
    private ArrayList<SaveCurrentState> searchAttemptedTests;
    private LayoutInflater inflater;
    public TrackingAdapter(Context context, ArrayList<SaveCurrentState> results) {
        searchAttemptedTests = results;
        inflater = LayoutInflater.from(context);
        c = context;

    }

    /**
     * Static, so it holds no reference to the adapter; it caches the three row views.
     */
    static class  ViewHolder
    {
        TextView section;
        TextView attempt;
        ImageView image;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if(v == null)
        {
            v = inflater.inflate(R.layout.rowdialog, null);
            holder = new ViewHolder();
            holder.section = (TextView) v.findViewById(R.id.diagtext1);
            holder.attempt = (TextView) v.findViewById(R.id.diagtext2);
            holder.image = (ImageView)v.findViewById(R.id.markview);
            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }
        /*Font used - Calibri*/
        CommonUtilities.setTypeface(c, holder.section, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);
        CommonUtilities.setTypeface(c, holder.attempt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);

        //bind data to the views
        holder.section.setText(Html.fromHtml(searchAttemptedTests.get(position).getSectionName()));
        // Html ImageGetter created here-
        Spanned span = Html.fromHtml(searchAttemptedTests.get(position).getAttempt(), new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int id = c.getResources().getIdentifier(source, "drawable",c.getPackageName());
                Drawable d = ContextCompat.getDrawable(c,id);

                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

                return d;
            }
        }, null);
        holder.attempt.setText(span);

        // An image of 0 means no mark, so the background is painted white; setting it in both
        // branches clears what a recycled row showed.
        if(searchAttemptedTests.get(position).getImage()!=0) {
            holder.image.setBackgroundResource(searchAttemptedTests.get(position).getImage());
        }
        else{
            holder.image.setBackgroundColor(Color.WHITE);
        }
        return v;
    }
    @Override
    public int getCount() {
        return searchAttemptedTests.size();
    }
    @Override
    public Object getItem(int pos) {
        // Unlike the spinner adapter, this returns the actual state object.
        return searchAttemptedTests.get(pos);
    }
    @Override
    public long getItemId(int pos) {
        return pos;
    }

}
