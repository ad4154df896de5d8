/*
 * Backs a list of past test reports, where each row shows the test name, a "Score x/y" line, the
 * date and one icon button. Rows arrive one at a time through addItem. The report location is
 * built once in the constructor. Tapping a row's icon either opens the report PDF if it is already
 * on disk, or asks whether to download it and then starts DownloadFileService with the row's PDF
 * link. The fields test_taken, file and alertDialog are overwritten on every tap, so they always
 * hold the most recent row's values. Each tap also writes the ttaken id and file name to shared
 * preferences.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.TestHistorySAS;
import com.TalviMex.android.TCY_K12.model.TestHistorySASHandler;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.DownloadFileService;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.io.File;
import java.util.ArrayList;

public class TestHistorySASAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<TestHistorySASHandler> params;
    private Context mContext;
    /**
     * Holds the dialog built by the latest tap; the Yes, No and cross handlers close whatever this
     * field points to when they run.
     */
    AlertDialog alertDialog;
    String path;
    String test_taken;
    File file;
    File sheet;
    String msg;

    public TestHistorySASAdapter(Context context)
    {
        mContext=context;
        params = new ArrayList<TestHistorySASHandler>();
        inflater = LayoutInflater.from(context);
        // Resolved once from the "linked_id" preference. Each report is stored as path +
        // "/Test-Report_" + ttaken + ".pdf", so ttaken "57" gives path/Test-Report_57.pdf.
        path= CommonUtilities.getPath(context, SharedPrefManager.getPrefVal(context,"linked_id"),"");

    }

    /*adding the data to the list*/
    public void addItem(final TestHistorySASHandler item){
        params.add(item);
        // Refreshes the list after every single add, so adding n rows triggers n refreshes.
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return params.size();
    }

    @Override
    public Object getItem(int position) {
        return params.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions and are not stable across inserts.
        return position;
    }

    class ViewHolder{

        TextView score;
        TextView name;
        TextView date;
        CustomTextviews download;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;

        // A new view is inflated and its holder cached in the tag only when there is no recycled
        // view; recycled views reuse the cached holder.
        if(convertView==null){

            convertView = inflater.inflate(R.layout.test_history_sas_row, null);
            viewHolder = new ViewHolder();

            viewHolder.name = (TextView ) convertView.findViewById(R.id.testname);
            viewHolder.score = (TextView) convertView.findViewById(R.id.score_txt);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date_txt);
            viewHolder.download = (CustomTextviews) convertView.findViewById(R.id.download);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //set text size
        viewHolder.download.setTextSize(30);

        //set text to views
        viewHolder.name.setText(params.get(position).getTest_name());
        // With totScore 7 and totMarks 10 this shows "Score 7/10".
        viewHolder.score.setText("Score "+params.get(position).getTotScore()+"/"+params.get(position).getTotMarks());
        viewHolder.date.setText("Date "+params.get(position).getDate());

        // text icon type
        viewHolder.download.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT,0);

      // if pdf downloaded show eyes icon
        if(params.get(position).getDwnload_status()== 0){
            viewHolder.download.setText(mContext.getResources().getText(R.string.download_icon));
            viewHolder.download.setBackgroundColor(ContextCompat.getColor(mContext,R.color.green_bg));
        }else {
            viewHolder.download.setText(mContext.getResources().getText(R.string.eyes_icon));
            viewHolder.download.setBackgroundColor(ContextCompat.getColor(mContext,R.color.red));
        }


        final ViewHolder finalViewHolder = viewHolder;
        // The listener is replaced on every bind, so it captures this bind's position.
        viewHolder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //get the test taken id of this row
                test_taken = params.get(position).getTtaken();
                // The id and full file name are saved to preferences before the file check, so
                // they are written whether the report is opened or downloaded.
                SharedPrefManager.setPrefVal(mContext,"ttaken",test_taken);

                //get the full path to file store
                file = new File(path+ "/" + "Test-Report" + "_" +test_taken  + ".pdf");
                SharedPrefManager.setPrefVal(mContext,"filename",path+ "/" + "Test-Report" + "_" +test_taken  + ".pdf");

                // if file is already downloaded then open that file
                if(file.exists()){
                    String path = TestHistorySASAdapter.this.path+ "/" + "Test-Report" + "_" +test_taken  + ".pdf";
                    TestHistorySAS.openPdfIntent(mContext,path);
                } else {
                    // otherwise show message asking for downloading
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    // Reuses the shared alert_dialog layout; the title, separator and cross are
                    // hidden below, so only the question and the Yes/No buttons remain.
                    View view1 = LayoutInflater.from(mContext).inflate(R.layout.alert_dialog, null);
                    TextView textView1 = (TextView) view1.findViewById(R.id.title);
                    View v1 = view1.findViewById(R.id.header_separator);
                    textView1.setText("Download");
                    TextView textView2 = (TextView) view1.findViewById(R.id.cross);
                    TextView textView3 = (TextView) view1.findViewById(R.id.text);
                    textView3.setText("Want to download this report?");
                    Button ok = (Button) view1.findViewById(R.id.positive);
                    Button cancel = (Button) view1.findViewById(R.id.negative);
                    ok.setText("Yes");
                    cancel.setText("No");
                    CommonUtilities.setTypeface(mContext, textView2, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT,0);
                    textView1.setVisibility(View.GONE);
                    v1.setVisibility(View.GONE);
                    textView2.setVisibility(View.GONE);

                    builder.setView(view1);
                    alertDialog = builder.create();
                    // Touching outside does not close the dialog; it has to be closed through Yes
                    // or No.
                    alertDialog.setCanceledOnTouchOutside(false);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override

                        public void onClick(View v) {
                            // The row switches to the eye icon before the network check; the
                            // offline branch restores the download icon.
                            alertDialog.cancel();

                            //on Yes clicked
                            //set the icon eye when download clicked
                            finalViewHolder.download.setText(mContext.getResources().getText(R.string.eyes_icon));
                            finalViewHolder.download.setBackgroundColor(ContextCompat.getColor(mContext,R.color.red));

                            //check if device is connected to internet
                            if(NetworkStatus.getInstance(mContext).isConnectedToInternet()) {
                                    // Status 1 makes later binds of this row show the eye icon.
                                    // The file name passed to the service follows the same
                                    // Test-Report_<ttaken>.pdf pattern that the exists() check
                                    // looks for.
                                    params.get(position).setDwnload_status(1);
                                    new DownloadFileService(mContext).execute(params.get(position).getPdf_link(), "Test-Report" + "_" + params.get(position).getTtaken()  + ".pdf");

                            } else{
                                //no internet
                                CommonUtilities.showToast(mContext,"Check your internet connection");

                                //set back the download icon
                                finalViewHolder.download.setText(mContext.getResources().getText(R.string.download_icon));
                                finalViewHolder.download.setBackgroundColor(ContextCompat.getColor(mContext,R.color.green_bg));
                            }

                        }
                    });


                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //on no clicked
                            alertDialog.dismiss();

                        }
                    });

                    textView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //on cross clicked
                            alertDialog.dismiss();

                        }
                    });

                    alertDialog.show();

                }
            }
        });



        /*Font used - Calibri*/
        CommonUtilities.setTypeface(mContext, viewHolder.name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);
        CommonUtilities.setTypeface(mContext, viewHolder.date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);
        CommonUtilities.setTypeface(mContext, viewHolder.score, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,0);

        return convertView;
    }
}
