/*
 * Lists downloaded tests, each row with a tinted circle holding the test name's first letter, the
 * download date, a "topic (test)" title and two actions. The view action looks for the test's
 * question-paper PDF under the user's storage path and opens it, or shows a dialog when the file
 * is missing. The upload action copies the test's fields into intent extras and shared
 * preferences, finishes the hosting activity and starts TestPhasesTabs in the Downloaded phase.
 * Rows are recycled through a tag-held ViewHolder, and both listeners are rebuilt on each bind so
 * they refer to the current position.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.TestHistorySAS;
import com.TalviMex.android.TCY_K12.classes.TestPhasesTabs;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.model.MyTestsHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.io.File;
import java.util.ArrayList;

public class MyDownloadedTestsAdapter extends BaseAdapter {
    Context context;
    ArrayList<MyTestsHandler> data;
    LayoutInflater inflater;
    /**
     * Four row tints, resolved once from resources in the constructor and picked by position % 4.
     */
    int[] colors;
    /**
     * path and file are assigned on each view-action click and shared by all rows, so they hold
     * only the values from the latest click.
     */
    String path;
    File file;
    private DBHelper dbHelper;

    public MyDownloadedTestsAdapter(Context c, ArrayList<MyTestsHandler> d) {
        context = c;
        data = d;
        inflater = LayoutInflater.from(context);
        colors = new int[]{ContextCompat.getColor(c, R.color.col1),
                ContextCompat.getColor(c, R.color.col2),
                ContextCompat.getColor(c, R.color.col3),
                ContextCompat.getColor(c, R.color.col4)
        };
        dbHelper = CommonUtilities.getDBObject(c);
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
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.my_downoaded_tests_row, null);
            holder = new ViewHolder();
            holder.first_letter = view.findViewById(R.id.first_letter);
            holder.downloaded_date = view.findViewById(R.id.downloaded_date);
            holder.test_name = view.findViewById(R.id.test_name);
            holder.upload_sheets = view.findViewById(R.id.upload_sheets);
            holder.view_test = view.findViewById(R.id.view_test);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The circle view's background must be a LayerDrawable whose layer with id circle is a
        // GradientDrawable, or these casts throw.
        GradientDrawable drawable = (GradientDrawable) ((LayerDrawable) holder.first_letter.getBackground()).findDrawableByLayerId(R.id.circle);
        // Position 5 gives 5 % 4 = 1, the second tint, so the colours repeat every four rows.
        drawable.setColor(colors[position % 4]);
        // charAt(0) takes the first character, so the test name has to be non-empty.
        holder.first_letter.setText(data.get(position).getTestName().charAt(0) + "");
        holder.downloaded_date.setText(data.get(position).getDownloaded_date());
        // A topic "Algebra" with test "Unit 1" shows as "Algebra (Unit 1) ", trailing space
        // included.
        holder.test_name.setText(data.get(position).getTopicName() + " (" + data.get(position).getTestName() + ") ");

        // position is final so the listener can capture it. A new listener on each bind keeps a
        // recycled row pointing at the test it now shows.
        holder.view_test.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                path = CommonUtilities.getPath(context, SharedPrefManager.getPrefVal(context, "user_id"), "");
                // For test id 42 this resolves to <path>/TestUpload/QuePapers/Ques_Paper_42.pdf,
                // and the same string is built again below for the PDF intent.
                file = new File(path + "/TestUpload/QuePapers/" + "Ques_Paper_" + data.get(position).getTest_id() + ".pdf");
                if (file.exists()) {
                    String pathForIntent = path + "/TestUpload/QuePapers/" + "Ques_Paper_" + data.get(position).getTest_id() + ".pdf";
                    TestHistorySAS.openPdfIntent(context, pathForIntent);
                } else {
                    CommonUtilities.showDialog(context, "", "Ooops! File not Found. You need to download it again.");
                }
            }
        });
        holder.upload_sheets.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The next screen gets the test's name, id, question count, lot id, topic id and
                // topic name as extras, with the phase fixed to "Downloaded".
                Intent i = new Intent(context, TestPhasesTabs.class);
                i.putExtra("test_name", data.get(position).getTestName());
                i.putExtra("test_id", data.get(position).getTest_id());
                i.putExtra("que_count", data.get(position).getTab_que_count());
                CommonUtilities._Log(CommonUtilities.logs.e, "adapter ", "adapter lot id " + data.get(position).getTab_lot_id());
                i.putExtra("lot_id", data.get(position).getTab_lot_id());
                i.putExtra("phase", "Downloaded");
                i.putExtra("topic_id", data.get(position).getToic_id());
                i.putExtra("topic_name", data.get(position).getTopicName());
                // Package, product, order, topic and subject are also written to shared
                // preferences, so they persist beyond this one intent.
                SharedPrefManager.setPrefVal(context, "selected_package", data.get(position).getSelectedPackage());
                SharedPrefManager.setPrefVal(context, "product_id", data.get(position).getProductId());
                SharedPrefManager.setPrefVal(context, "order_id", data.get(position).getOrderId());
                // The topic id is turned into a string and parsed as a long, so it must read as a
                // whole number or parseLong throws NumberFormatException.
                SharedPrefManager.setLongPrefVal(context, "topic_id", Long.parseLong(data.get(position).getToic_id() + ""));
                SharedPrefManager.setPrefVal(context, "topic_name", data.get(position).getTopicName());
                SharedPrefManager.setPrefVal(context, "selected_subject", data.get(position).getSubjectName());
                ((Activity) context).finish();

                // context must be an Activity because of the cast above. The current activity is
                // finished first, and the new one is then started from it, so Back does not return
                // to this list.
                context.startActivity(i);
            }
        });
        // Fonts are applied on every bind, whether the row is new or recycled.
        holder.test_name.setTypeface(CommonUtilities.getTypeface(context, CommonUtilities.TYPE_FACE.CALIBRI));
        holder.upload_sheets.setTypeface(CommonUtilities.getTypeface(context, CommonUtilities.TYPE_FACE.CALIBRI));
        holder.downloaded_date.setTypeface(CommonUtilities.getTypeface(context, CommonUtilities.TYPE_FACE.CALIBRI));
        holder.view_test.setTypeface(CommonUtilities.getTypeface(context, CommonUtilities.TYPE_FACE.CALIBRI));
        return view;
    }

    class ViewHolder {
        CustomTextviews first_letter;
        TextView downloaded_date;
        TextView test_name;
        TextView upload_sheets;
        TextView view_test;
    }

}
