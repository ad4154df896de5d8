/*
 * Shows a paged list of test reports for the student stored under the sas_ preference keys and
 * opens downloaded report PDFs. onCreate builds the toolbar and the list, then asks for page 1.
 * getTestHistory posts a form request through CallAddr and names this activity as the listener, so
 * the reply arrives in getWebResponse. That method parses the JSON rows, marks each as downloaded
 * or not by checking for a local PDF file, and appends it to the adapter. onScroll asks for the
 * next page when the list bottom is reached, and the loadmore flag stops a second request from
 * starting while one is running.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.TestHistorySASAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.TestHistorySASHandler;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.io.File;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestHistorySAS extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, AbsListView.OnScrollListener {
    TextView text_header;
    Toolbar header;
    TextView stud_name;
    TextView no_item_txt;
    ListView test_list;
    TestHistorySASAdapter adapter;
    CallAddr history;
    ImageView home;
    /**
     * Both are filled from the last successful reply; before any reply both are 0, so onScroll
     * requests nothing further.
     */
    int total_page,current_page;
    View progress_footer;
    /**
     * True from the moment a request is sent until getWebResponse runs or the offline branch
     * resets it.
     */
    Boolean loadmore=false;
    int page_no=1;
    Boolean error=false;
    /**
     * Reused for each row while a page is parsed; it only holds the last report file checked.
     */
    File file;
    /**
     * Folder checked for downloaded reports; it is set in onCreate and read by getWebResponse when
     * building each report file name.
     */
    String path;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
        setSupportActionBar((Toolbar) findViewById(R.id.common_header));
        ViewGroup actionBar = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The stock back arrow is tinted white with SRC_ATOP before it becomes the up indicator.
        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setCustomView(actionBar);
        text_header = ((TextView) actionBar.findViewById(R.id.header_txt));
        text_header.setText("Test History");
        stud_name = (TextView) findViewById(R.id.stud_name);
        // Shows the stored name and standard joined by " - ", for example "Asha - 7".
        stud_name.setText(SharedPrefManager.getPrefVal(this,"sas_name")+" - "+SharedPrefManager.getPrefVal(this,"sas_std"));
        stud_name.setVisibility(View.VISIBLE);
        home = (ImageView) actionBar.findViewById(R.id.home);
        text_header.setOnClickListener(this);
        home.setOnClickListener(this);
        test_list=(ListView)findViewById(R.id.common_list);
        no_item_txt=(TextView)findViewById(R.id.no_itm_txt);
        // The footer spinner is added before setAdapter, since older ListView versions accept
        // footers only before an adapter is set.
        progress_footer=LayoutInflater.from(this).inflate(R.layout.list_footer,null);
        test_list.addFooterView(progress_footer);
        adapter=new TestHistorySASAdapter(this);
        test_list.setAdapter(adapter);
        // The first request goes out before the scroll listener is attached, and before path is
        // assigned on the next lines.
        getTestHistory(page_no);
        test_list.setOnScrollListener(this);
        path = CommonUtilities.getPath(this, SharedPrefManager.getPrefVal(this,"linked_id"),"");
        CommonUtilities.changeStatusbar(this);

        CommonUtilities.setTypeface(this, text_header, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(this, stud_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(this, no_item_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
    }

    public void getTestHistory(int page){
        // onScroll fires many times while the bottom is visible, so this guard drops calls made
        // while a page is still loading.
        if(loadmore)
            return;
        loadmore=true;
        progress_footer.setVisibility(View.VISIBLE);
        FormBody.Builder builder =new FormBody.Builder();
        builder.add("action","test_history");
        builder.add("student_id",SharedPrefManager.getPrefVal(this,"sas_linked_id"));
        // page is sent as text, so page 2 is posted as current_page=2.
        builder.add("user_type","1");
        builder.add("current_page",""+page);
        // With no connection nothing is sent: the flag and the spinner are reset so a later scroll
        // can try again, and a toast explains why.
        if(NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // The reply is routed back to getWebResponse with the TEST_HISTORY type, which picks
            // the parsing branch.
            history = new CallAddr(this, CommonUtilities.getDomainOneUrl(this)+"/app/sas_wts_Services/k12_app_services_20.php", builder, CommonUtilities.SERVICE_TYPE.TEST_HISTORY, this);
            history.execute();
        }
        else {
            loadmore=false;
            progress_footer.setVisibility(View.GONE);
            CommonUtilities.showToast(this,"Check your internet connection");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mItem)
    {
        // The up arrow behaves like the system back key, and the item is still passed on to the
        // base class.
        if(mItem.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(mItem);//executes when clicked on back button
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE urls) {
        // The spinner and the in-flight flag are cleared before parsing, so a bad reply still lets
        // the next scroll send a new request.
        progress_footer.setVisibility(View.GONE);
        loadmore=false;
        switch (urls)
        {
            case TEST_HISTORY:
                try{
                    JSONObject obj=new JSONObject(response);
                    // A success value of 0 replaces the list with the server's message and adds no
                    // rows.
                    if(obj.getInt("success")==0)
                    {
                        no_item_txt.setText(obj.getString("message"));
                        no_item_txt.setVisibility(View.VISIBLE);
                        test_list.setVisibility(View.GONE);
                        return;
                    }
                    // These page counters drive onScroll; for example, current_page 1 with
                    // total_pages 3 lets the next scroll request page 2.
                    current_page = obj.getInt("current_page");
                    total_page = obj.getInt("total_pages");
                    JSONArray array=obj.getJSONArray("test_history");
                    for(int i=0;i<array.length();i++)
                    {
                        JSONObject test=array.getJSONObject(i);
                        TestHistorySASHandler test_history=new TestHistorySASHandler();
                        test_history.setDate(test.getString("added_date"));
                        test_history.setPdf_link(test.getString("pdf_link"));
                        test_history.setTest_name(test.getString("s_name"));
                        test_history.setTotMarks(test.getString("total_marks"));
                        test_history.setId(test.getString("test_id"));
                        test_history.setTotScore(test.getInt("total_score"));
                        test_history.setTtaken(test.getString("ttakenid"));
                        // A row counts as downloaded when path/Test-Report_<ttakenid>.pdf already
                        // exists, for example Test-Report_512.pdf for ttakenid 512.
                        file= new File(path + "/Test-Report_"+test.getString("ttakenid")+".pdf");
                        if(file.exists()){
                            test_history.setDwnload_status(1);
                        }else {
                            test_history.setDwnload_status(0);
                        }
                        // Rows are appended, so each page adds to the rows of earlier pages.
                        adapter.addItem(test_history);
                    }

                }catch(Exception e){

                }
                break;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer, so the test is met when the spinner row is on
        // screen; for example, 10 rows plus the footer give 11, and first 5 with 6 visible makes
        // 11.
        if (totalItemCount == firstVisibleItem + visibleItemCount) {
            if (current_page < total_page) {
                // page_no always follows the server's current_page rather than a local counter.
                page_no=current_page+1;
                getTestHistory(page_no);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.home:
                // CLEAR_TOP with SINGLE_TOP returns to an SASHomepage already in the back stack
                // and closes the screens above it.
                Intent home_intent = new Intent(TestHistorySAS.this, SASHomepage.class);
                home_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(home_intent);
                break;

            case R.id.header_txt:
                // Tapping the header title closes only this screen.
                finish();
                break;
        }
    }

    /**
     * Opens the PDF at path in any app that handles application/pdf, and offers a store search
     * when none is installed.
     */
    public static void openPdfIntent(final Context context , String path){
        try
        {
            File file = new File(path);
            if (CommonUtilities.isNougat()) {
                CommonUtilities._Log(CommonUtilities.logs.e,"here ",CommonUtilities.isNougat()+"");
                // On the newer branch the file goes out as a content URI under the app's provider
                // authority, and FLAG_GRANT_READ_URI_PERMISSION lets the viewer read it.
                Uri fileurl = FileProvider.getUriForFile(context,"com.TalviMex.android.TCY_K12.provider",file);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(fileurl,"application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The older branch passes a file URI and adds NEW_TASK, so this path also works
                // when context is not an activity.
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        }
        catch (ActivityNotFoundException e)
        {
            // Without a PDF viewer, startActivity throws ActivityNotFoundException and this custom
            // dialog is shown instead.
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
            TextView header = (TextView) view.findViewById(R.id.title);
            TextView text = (TextView) view.findViewById(R.id.text);
            TextView positive = (TextView) view.findViewById(R.id.positive);
            TextView negative = (TextView) view.findViewById(R.id.negative);
            TextView cross = (TextView) view.findViewById(R.id.cross);
            // The close control is drawn with the icon font, so its text is shown as a glyph.
            CommonUtilities.setTypeface(context, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT,0);
            header.setText("No PDF Reader Found");
            text.setText("Please install a pdf reader from Google Play.");
            positive.setText("Install Now");
            negative.setText("Later");
            builder.setView(view);
            positive.setEms(6);
            final AlertDialog dialog = builder.create();
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    // Opens the store app with a search for "pdf reader".
                    marketIntent.setData(Uri.parse("market://search?q=" + "pdf%20reader"));
                    context.startActivity(marketIntent);
                }
            });
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        catch (Exception e)
        {
            // Any other error is only printed, so the user gets no message.
            e.printStackTrace();
        }
    }
}
