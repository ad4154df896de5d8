/*
 * Feeds a grid of answer-sheet slots, each backed by an AnswerSheetHandler. A slot with an image
 * path shows the decoded image, and a slot without one shows an add icon. Each cell carries an
 * underlined "Sheet N" label. Tapping the label opens showTestScreensDialog, which decodes the
 * file again, rotates it by its EXIF orientation and shows it full screen with a close control. A
 * per-item loading flag shows or hides the cell's progress bar. The matrix and rotate fields are
 * shared by successive dialogs and are reset on each call.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.loadImages.AdLoader;
import com.TalviMex.android.TCY_K12.model.AnswerSheetHandler;

import java.io.IOException;
import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {

    Context context;
    /**
     * Rotation matrix reused by every preview dialog this adapter opens.
     */
    private Matrix matrix;
    ArrayList<AnswerSheetHandler> data;
    LayoutInflater inflater;

    boolean isenabled = false;
    /**
     * Degrees of the EXIF rotation applied by the most recent preview.
     */
    int rotate = 0;
    AdLoader loader;

    /**
     * Holds the most recently opened dialog; the close handler dismisses whichever dialog this
     * field holds at click time.
     */
    private Dialog showTestScreenDialog;

    public ImageGridAdapter(Context context, ArrayList<AnswerSheetHandler> data) {
        this.context = context;
        this.data = data;

        loader = new AdLoader(context, "TCY_K12_Student/1004");

        matrix = new Matrix();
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
        // Positions serve as ids, so an id belongs to a slot index rather than to a particular
        // sheet.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses convertView when one is given; the ViewHolder stored as its tag avoids repeating
        // the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image_i);
            holder.text = (TextView) convertView.findViewById(R.id.page_txt);
            holder.pro = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.image.setTag(R.id.image_i);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (!data.isEmpty()) {
            if (position < data.size()) {
                // An empty path means no image has been chosen for this slot, so the add icon is
                // shown instead.
                if (!data.get(position).getImage_path().equalsIgnoreCase("")) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 takes two bytes per pixel instead of the four of ARGB_8888, halving
                    // the memory of each decoded sheet.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    final Bitmap bitmap = BitmapFactory.decodeFile(data.get(position).getImage_path(), options);
                    holder.image.setImageBitmap(bitmap);
                }
                else {
                    holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.add));
                }
            } else {
                holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.add));
            }
        } else {
            holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.add));
        }

        // Builds an underlined label from the one-based sheet number. For example, position 2
        // gives " Sheet 3" with a leading space.
        final String newproviderId = "<u>"
                + " Sheet " + (position + 1)
                + "</u>";

        holder.text.setText(Html.fromHtml(newproviderId));

        // The listener captures this bind's position. The same checks as the image branch decide
        // between opening the preview and asking the user to choose an image.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!data.isEmpty()) {
                    if (position < data.size()) {
                        if (!data.get(position).getImage_path().
                                equalsIgnoreCase("")) {
                            showTestScreensDialog(data.get(position).
                                    getImage_path(), (position + 1));
                        } else {
                            Toast.makeText(context, "Choose an image first", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, "Choose an image first", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "Choose an image first", Toast.LENGTH_LONG).show();
                }
            }
        });

        // A showloading value of 0 keeps the progress bar over the image, and any other value
        // hides it; the image stays visible in both cases.
        if (data.get(position).getShowloading() == 0) {
            holder.image.setVisibility(View.VISIBLE);
            holder.pro.setVisibility(View.VISIBLE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            holder.pro.setVisibility(View.GONE);
        }


        return convertView;
    }


    class ViewHolder {
        ImageView image;
        TextView text;
        ProgressBar pro;
    }

    /**
     * page_no arrives already one-based and is shown as "Sheet N" in the dialog header.
     */
    public void showTestScreensDialog(String path, int page_no) {
        showTestScreenDialog = new Dialog(context,
                android.R.style.Theme_Light);


        View view = LayoutInflater
                .from(context).inflate(
                        R.layout.show_singletest_screen, null);
        final ImageView single_image = (ImageView) view
                .findViewById(R.id.single_img);

        TextView sheetno_txt = (TextView) view
                .findViewById(R.id.sheetno_text);

        String newproviderId = "Sheet " + page_no;
        sheetno_txt.setText(newproviderId);

        TextView cross_text = (TextView) view.findViewById(R.id.cross_text);
        cross_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTestScreenDialog.dismiss();
            }
        });

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // decodeFile also fills options.outWidth and options.outHeight. The rotation below uses
        // them as the crop size, so the whole image is kept.
        final Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        Bitmap tempbit;


        try {
            ExifInterface ei = new ExifInterface(path.toString());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            rotate = 0;
            // Only the three plain rotations are mapped, and every other orientation, including
            // flipped ones, leaves rotate at 0. For ORIENTATION_ROTATE_90, a 4000×3000 stored
            // image becomes a 3000×4000 bitmap.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }

            // Start from a fresh matrix so earlier dialogs don't add their rotation
            matrix.reset();
            matrix.postRotate(rotate);
            tempbit = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth,
                    options.outHeight, matrix, true);
            single_image.setImageBitmap(tempbit);

        } catch (IOException e1) {
            e1.printStackTrace();
            // If the EXIF data cannot be read, the unrotated bitmap is shown instead.
            single_image.setImageBitmap(bitmap);
        }

        // Android requires requestWindowFeature before setContentView, so this order must be kept.
        showTestScreenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        showTestScreenDialog.setContentView(view);
        // Set after setContentView so that the dialog window fills the screen in both directions.
        showTestScreenDialog.getWindow().setLayout(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        showTestScreenDialog.show();
    }
}
