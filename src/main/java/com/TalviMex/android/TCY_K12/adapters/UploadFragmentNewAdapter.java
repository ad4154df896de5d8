/*
 * Shows uploaded sheet images in a drag-and-drop grid built on DNDAdapter, numbering each cell and
 * offering delete, replace and full-screen view. The sheet beans live in list, and each change to
 * it (addData, clearList, a confirmed delete) hands list to the base class through setCustomArray.
 * getView binds one cell at a time: it loads the thumbnail with Glide, writes the one-based sheet
 * number into both the label and the bean, and wires the cell's click handlers to the position it
 * was bound for. Replace requests and an emptied list are reported through ClickListener, which
 * may be null.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.Customviews.TouchImageViewNew2;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.dragdrop.DNDAdapter;
import com.TalviMex.android.TCY_K12.dragdrop.DNDViewHolder;
import com.TalviMex.android.TCY_K12.model.UploadSheetBean;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UploadFragmentNewAdapter extends DNDAdapter {


    /**
     * getView indexes this list by position, so it needs an entry for every position the grid asks
     * for. addData fills it, as do the constructors that take data.
     */
    ArrayList<UploadSheetBean> list = new ArrayList<>();
    /**
     * Glide loads and the dialogs use mContext, and inflater builds the full-screen dialog layout,
     * so every constructor sets both.
     */
    Context mContext;
    ClickListener clickListener;
    LayoutInflater inflater;

    /**
     * Constructors without data leave list empty, so cells only appear after addData.
     */
    public UploadFragmentNewAdapter(Context context, int columns, int rows) {

        super(context, columns, rows);
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);

    }

    public UploadFragmentNewAdapter(Context context, int columns, Object[] data) {

        super(context, columns, data);
        // Arrays.asList wraps the array for fillList, which casts each element, so every element
        // must be an UploadSheetBean or a ClassCastException is thrown.
        fillList(data == null ? null : Arrays.asList(data));
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);

    }

    public UploadFragmentNewAdapter(Context context, int columns, int rows, Object[] data) {

        super(context, columns, rows, data);
        fillList(data == null ? null : Arrays.asList(data));
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);


    }

    public UploadFragmentNewAdapter(Context context, int columns, List<?> mData) {

        super(context, columns, mData);
        fillList(mData);
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);

    }

    public UploadFragmentNewAdapter(Context context, int columns, int rows, List<?> mData) {

        super(context, columns, rows, mData);
        fillList(mData);
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);

    }

    public UploadFragmentNewAdapter(Context context, int columns) {

        super(context, columns);
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);

    }

    /**
     * A recycled convertView keeps the MyViewHolder stored in its tag, so findViewById runs only
     * when a view is first inflated. The sheet number is the zero-based position plus one, so
     * position 0 shows and stores "1". After an item is removed, the cells bound again get new
     * numbers to match.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder holder;
        if (convertView == null) {

            convertView = View.inflate(getContext(), R.layout.upload_grid_item, null);
            holder = new MyViewHolder(position);

            holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            holder.sheetNumber = (TextView) convertView.findViewById(R.id.sheet_number);
            holder.close = (CustomTextviews) convertView.findViewById(R.id.close);
            holder.update_image = (CustomTextviews) convertView.findViewById(R.id.update_image);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        holder.update_image.setCustomTypeface(CommonUtilities.TYPE_FACE.AWESOME, 0);
        holder.close.setCustomTypeface(CommonUtilities.TYPE_FACE.AWESOME, 0);
        holder.sheetNumber.setText(String.valueOf(position + 1));
        list.get(position).setSheetNumber(String.valueOf(position + 1));
        // override(250,250) asks Glide for a 250 by 250 pixel load, and dontTransform turns off
        // Glide's own transformations.
        Glide.with(mContext).load(list.get(position).getImage_url()).dontTransform().override(250,250).into(holder.imageView);

        // The handlers are set again on every bind because a recycled view may now show another
        // position, and each handler keeps the position from this bind.
        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext)
                        .setMessage("Want to delete?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The delete goes by the captured position and then hands the
                                // shorter list to the base class. onAdapterEmpty fires only when
                                // this delete removed the last item and a listener is set.
                                list.remove(position);
                                setCustomArray(list);
                                CommonUtilities._Log(CommonUtilities.logs.e, "Position", "" + position);
                                if (list.size() == 0 && clickListener != null) {
                                    clickListener.onAdapterEmpty();
                                }
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();

            }
        });

        // Without a listener, tapping the replace icon does nothing.
        holder.update_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.clicked(position);

                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showImage(list.get(position).getImage_url());
            }
        });
        CommonUtilities._Log(CommonUtilities.logs.e, "adapter|url", list.get(position).getImage_url());
        // Called last, so the drag-and-drop base class gets the view and position after every
        // handler above is set.
        setUpDragNDrop(position, convertView);
        return convertView;
    }

    /**
     * The item is appended, the grid is notified, and then the updated list is handed to the base
     * class.
     */
    public void addData(UploadSheetBean uploadSheetBean) {

        list.add(uploadSheetBean);
        notifyDataSetChanged();
        setCustomArray(list);

    }

    /**
     * A null source adds nothing, and the items are appended after any already in list.
     */
    private void fillList(List<?> data) {
        if (data == null) {
            return;
        }
        for (Object item : data) {
            list.add((UploadSheetBean) item);
        }
    }

    /**
     * onAdapterEmpty is not called here, so only a delete through the close icon reports an empty
     * list.
     */
    public void clearList() {
        list.clear();
        notifyDataSetChanged();
        setCustomArray(list);
    }

    /**
     * Opens a dialog with no title and a transparent background that fills the window. It is
     * closed by a tap outside or by the cross, and its dismiss listener does nothing.
     */
    public void showImage(String imgUrl) {

        final Dialog imageDialog = new Dialog(mContext);
        // Android requires window features to be requested before any content is added, so this
        // comes before addContentView.
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        imageDialog.setCanceledOnTouchOutside(true);

        imageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        View viewInflated = inflater.inflate(R.layout.full_screen_image_dialog, null);

        TouchImageViewNew2 imageView = (TouchImageViewNew2)
                viewInflated.findViewById(R.id.touch_image_view);

        CustomTextviews cross = (CustomTextviews) viewInflated.findViewById(R.id.tv_cross);
        cross.setCustomTypeface(CommonUtilities.TYPE_FACE.AWESOME, 0);

        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
            }
        });

        Glide.with(mContext).load(imgUrl).into(imageView);
        imageDialog.addContentView(viewInflated, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A dialog window otherwise wraps its content, so setLayout after the content is added
        // stretches it to the full screen.
        imageDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        imageDialog.show();
    }

    /**
     * Holds the views found for one inflated cell and passes the position from its creation on to
     * DNDViewHolder.
     */
    public class MyViewHolder extends DNDViewHolder {

        ImageView imageView;
        TextView sheetNumber;
        CustomTextviews close, update_image;

        public MyViewHolder(int position) {
            super(position);
        }
    }


    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * clicked gets the zero-based position of the cell whose replace icon was tapped, and
     * onAdapterEmpty follows a delete that removed the last sheet.
     */
    public interface ClickListener {
        void clicked(int position);
        void onAdapterEmpty();
    }

}
