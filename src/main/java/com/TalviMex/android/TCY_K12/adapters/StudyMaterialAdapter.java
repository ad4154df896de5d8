/*
 * Lists study materials, each with a title, a coloured first-letter badge, a date and an icon that
 * either downloads the file or opens it. A click builds the local file name from path, title, id
 * and extension, rejects names that resolve outside path, and stores the location in shared
 * preferences under 'file'. It then opens the file if it exists, or starts a
 * DownloadFileServiceNew when online. The download's callback records the clicked row in
 * currentPosition and then calls changeIcon, which marks that row as downloaded and refreshes the
 * list so its icon changes to the viewing one.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.StudyMaterial;
import com.TalviMex.android.TCY_K12.model.StudyMaterialHandler;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.DownloadFileServiceNew;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class StudyMaterialAdapter extends BaseAdapter implements DownloadFileServiceNew
        .DownloadComplete{

    Context context;
    ArrayList<StudyMaterialHandler> handler;
    LayoutInflater inflater;
    AlertDialog alertDialog;
    /**
     * Four badge colours, cycled by row position.
     */
    int[] colors;
    DownloadFileServiceNew downloadFile;
    File file;
    String path;
    /**
     * This stays -1 until a download completes. changeIcon needs a real index.
     */
    int currentPosition = -1;

    /**
     * Starts with an empty list. Both constructors set path, which is used to build every
     * file location.
     */
    public StudyMaterialAdapter(Context context){

        this.context = context;
        // Items are added later through addItem, and each call refreshes the list.
        handler = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        path = CommonUtilities.getPath(context,SharedPrefManager.getPrefVal(context,
                        "linked_id"),"");
        colors = new int[] { ContextCompat.getColor(context,R.color.col1),
                ContextCompat.getColor(context,R.color.col2), ContextCompat.getColor(context,R.color.col3)
                , ContextCompat.getColor(context,R.color.col4) };
    }

    public StudyMaterialAdapter(Context context,ArrayList<StudyMaterialHandler> data){
        this.context = context;
        this.handler = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        path = CommonUtilities.getPath(context,SharedPrefManager.getPrefVal(context,
                        "linked_id"),"");
        colors = new int[] { ContextCompat.getColor(context, R.color.col1),
                ContextCompat.getColor(context,R.color.col2), ContextCompat.getColor(context,R.color.col3)
                , ContextCompat.getColor(context,
                R.color.col4) };
        // Registers the adapter itself as the callback; a click replaces this service with one
        // whose callback sets currentPosition first.
        downloadFile = new DownloadFileServiceNew(context);
        downloadFile.setDownloadComplete(this);
    }

    public void addItem(StudyMaterialHandler mytests){

        handler.add(mytests);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return handler.size();
    }

    @Override
    public Object getItem(int position) {
        return handler.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup v) {

        final ViewHolder holder;
        if(view == null){
            view = inflater.inflate(R.layout.assigned_test_row, null);
            holder = new ViewHolder();
            holder.name = (TextView)view.findViewById(R.id.test_name);
            holder.first_letter = (TextView)view.findViewById(R.id.first_letter);
            holder.date = (TextView)view.findViewById(R.id.test_date);
            holder.score = (TextView)view.findViewById(R.id.score);
            holder.dwnload_icon = (CustomTextviews)view.findViewById(R.id.download_icon);
            holder.take_test = (TextView)view.findViewById(R.id.upcoming);
            view.setTag(holder);
        }
        else{
            holder = (ViewHolder)view.getTag();
        }
        // The row layout is shared with test rows, so each bind hides the score and take-test
        // views and shows the icon, including on recycled rows.
        holder.score.setVisibility(View.GONE);
        holder.date.setPadding(10, 0, 0, 30);
        holder.dwnload_icon.setVisibility(View.VISIBLE);
        holder.take_test.setVisibility(View.GONE);

        holder.name.setText(handler.get(position).getTitle());
        // The badge shows the first character of the title; charAt throws on an empty title.
        holder.first_letter.setText(handler.get(position).getTitle().charAt(0) + "");
        // position % 4 cycles the colours: row 5 gets index 1, which is col2.
        holder.first_letter.setBackgroundColor(colors
                [position%4]);
        holder.date.setText(handler.get(position).getDate());

        holder.dwnload_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT,0);

        /**
         * to set download status icon according to download status
         */
        if(handler.get(position).getDwnload_status() == 0){
            holder.dwnload_icon.setText(context.getResources().getText(R.string
                    .download_dialog_icon));
        }
        else{
            holder.dwnload_icon.setText(context.getResources().getText(R.string.eyes_icon));
        }

        holder.dwnload_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = handler.get(position).getLink();
                String title = handler.get(position).getTitle();
                String id = handler.get(position).getId();
                // Each click overwrites this static field with the clicked item's extension, for
                // example '.pdf' for ext 'pdf'.
                StudyMaterial.extension = "."+handler.get(position).getExt();

                if (!isInsideFolder(new File(path + "/" + title + "_"+id+StudyMaterial.extension))) {
                    return;
                }

                // to set document path in shared pref
                SharedPrefManager.setPrefVal(context,"file",path + "/" +
                        "" +
                        title + "_"+id+StudyMaterial.extension);

                // This is the same name as the path checked and stored above, for example
                // path/Notes_12.pdf for title Notes, id 12 and ext pdf.
                file = new File(path + "/" + title + "_"+id+StudyMaterial.extension);
                if(file.exists()){
                    // Opens the location just stored rather than the file variable, so both must
                    // name the same file.
                    StudyMaterial.openFile(context,SharedPrefManager.getPrefVal(context,
                            "file"));
                }
                else{
                    if(NetworkStatus.getInstance(context).isConnectedToInternet()){

                        // to start the download of study material
                        downloadFile = new DownloadFileServiceNew(context);
                        // Each download's callback marks the row that started it.
                        downloadFile.setDownloadComplete(new DownloadFileServiceNew
                                .DownloadComplete() {
                            @Override
                            public void changeIcon(boolean status) {
                                // This must be set before the call, because changeIcon reads
                                // currentPosition to find the row to mark.
                                currentPosition = position;
                                StudyMaterialAdapter.this.changeIcon(status);
                            }
                        });
                        // The arguments are the remote link and the file name title_id.ext, which
                        // matches the name checked above.
                        downloadFile.execute(url,handler.get(position)
                                .getTitle()
                                + "_" + handler.get(position).getId()+ StudyMaterial.extension);
                    }
                    else{
                        // An offline click on a missing file resets the row to the not-downloaded
                        // state and its icon.
                        handler.get(position).setDwnload_status(0);
                        holder.dwnload_icon.setText(context.getResources().getText(R.string
                                .download_dialog_icon));
                        CommonUtilities.showToast(context,"Check your internet connection");
                    }
                }
            }
        });

        CommonUtilities.setTypeface(context, holder.take_test, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI,Typeface.NORMAL);
        CommonUtilities.setTypeface(context, holder.date, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI,Typeface.NORMAL);
        CommonUtilities.setTypeface(context, holder.name, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI,Typeface.NORMAL);
        return view;
    }

    /**
     * Compares canonical paths, so '..' segments and links are resolved first. A separator is
     * added to the base so that a sibling folder sharing its prefix, such as path2 beside path,
     * does not count as inside; any IOException counts as outside.
     */
    private boolean isInsideFolder(File target) {
        try {
            String base = new File(path + "/").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    class ViewHolder{

        LinearLayout details;
        TextView score;
        TextView date;
        TextView first_letter;
        TextView name;
        CustomTextviews dwnload_icon;
        TextView take_test;
    }

    /**
     * to change the icon of download
     */
    @Override
    public void changeIcon(boolean status) {
        // The status argument is not used. The row in currentPosition is marked, so this must
        // only run after a download has started.
        handler.get(currentPosition).setDwnload_status(1);
        // Redraws the rows, so getView now picks the viewing icon for the marked row.
        notifyDataSetChanged();
    }

}
