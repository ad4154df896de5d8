/*
 * Lists the user's purchased packages, showing each one's product name, its test type and an order
 * date prefixed with "Valid till". getView inflates a row the first time, keeps its child views in
 * a tag-held ViewHolder for reuse, and then sets CALIBRI fonts and text from the MyPacksHandler at
 * that position. A static helper decodes a byte array into a Bitmap.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.loadImages.Loader;
import com.TalviMex.android.TCY_K12.model.MyPacksHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.ArrayList;

/**
 * This Adapter class displayed packages to user.
 *
 */

public class MyPacksAdapter extends BaseAdapter {

    Context context;
    ArrayList<MyPacksHandler> data;
    LayoutInflater inflater;
    DBHelper dbhelper;
    Loader loader;

    public MyPacksAdapter(Context context, ArrayList<MyPacksHandler> data) {
        this.context = context;
        this.data = data;
        // Getting the inflater from the system service gives the same result as
        // LayoutInflater.from.
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loader = new Loader(this.context);
        dbhelper = CommonUtilities.getDBObject(this.context);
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
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        if (view == null) {

            // With a null parent, the root's layout params from the XML are not applied against
            // the list.
            view = inflater.inflate(R.layout.my_pack_list_row, null);

            /*
             * Extracting xml components
             */
            holder = new ViewHolder();
            holder.product_name = (TextView) view.findViewById(R.id.product_name);
            holder.tests = (TextView) view.findViewById(R.id.no_of_test);
            holder.icon = (ImageView) view.findViewById(R.id.pack_icon);
            holder.new_product = (TextView) view.findViewById(R.id.new_product);
            holder.order_date = (TextView) view.findViewById(R.id.buy_date);

            /*
             * set tag to view for reuse
             */
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Fonts are set on every call, so recycled rows receive them as well as new ones.
        CommonUtilities.setTypeface(context, holder.product_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, holder.new_product, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, holder.tests, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, holder.order_date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);

		/*
		 * Setting Values
		 */
        holder.product_name.setText(data.get(position).getProductName());
        holder.tests.setText(data.get(position).getTestType());

        // The order date string is shown exactly as the model returns it, after the "Valid till "
        // prefix.
        holder.order_date.setText("Valid till " + data.get(position).getOrderDate());
        return view;
    }


    /*
     * ViewHolder
     */
    class ViewHolder {
        TextView tutor_name;
        TextView product_name;
        TextView tests;
        TextView new_product;
        TextView order_date;
        ImageView icon;

    }

    /**
     * Decodes the whole array from offset 0. BitmapFactory returns null when the bytes are not a
     * decodable image, and a null array throws at blob.length.
     */
    public static Bitmap getImageFromBLOB(byte[] blob) {

        return BitmapFactory.decodeByteArray(blob, 0, blob.length);
    }

}
