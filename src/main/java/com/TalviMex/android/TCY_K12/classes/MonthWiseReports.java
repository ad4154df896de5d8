/*
 * Shows monthly report PDFs for the saved beta_id, and opens or downloads one when tapped.
 * executeQuery posts action steps_report_kpc to a fixed PHP service. getWebResponse parses the
 * reports array into models and builds a new adapter on each successful load. ItemClicked names
 * each file after its month plus ".pdf", so the month value doubles as the cache key inside the
 * app's file folder. The error text and the no-network image both retry the load through onClick.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.MonthWiseReportsAdapter;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.MonthWiseReportBean;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.DownloadFileService;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONObject;

public class MonthWiseReports extends AppCompatActivity implements View.OnClickListener,OnWebServiceResult,MonthWiseReportsAdapter.ClickListener {

    /**
     * Parsed rows from the last successful reply. ItemClicked reads month and link from it by
     * position.
     */
    List<MonthWiseReportBean> models;
    LinearLayoutManager mLayoutManager;
    RecyclerView recyclerView;
    private Toolbar toolbar;
    TextView empty, error_message;
    ImageView no_network;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthwise_report_main);

        toolbar =  findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.title_color));
        getSupportActionBar().setTitle("Reports");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        empty = findViewById(R.id.empty_view);
        error_message = findViewById(R.id.error_message);
        error_message.setOnClickListener(this);
        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);

        models=new ArrayList<>();
        // The layout manager is attached only when a non-empty list arrives, together with the
        // adapter.
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView =  findViewById(R.id.HistoryFragmentRecycler);
        executeQuery();
    }

    /**
     * The list and empty view are hidden while the request runs, and the list is shown only by
     * getWebResponse once rows exist. Offline, only the no_network image is visible.
     */
    public void executeQuery()
    {
        FormBody.Builder body;
        CallAddr Task;
        error_message.setVisibility(View.GONE);
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
           String  URL = CommonUtilities.getDomainOneUrl(this) + "/app/sas_wts_Services/k12_app_services_20.php";
            body = new FormBody.Builder()
                    .add("action","steps_report_kpc")
                    .add("beta_id", SharedPrefManager.getPrefVal(this, "beta_id"));
            Task = new CallAddr(this, URL, body, CommonUtilities.SERVICE_TYPE.MONTHLY_REPORT, this);
            CommonUtilities.showLoading(this, Task, "Loading...", false, false);
            Task.execute();
            recyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
        }
        else {
            recyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        if(v.getId()==no_network.getId())
        {
            executeQuery();
        }else if(v.getId()==error_message.getId())
        {
            executeQuery();
        }
    }

    @Override
    public void ItemClicked(View v, int position) {
        // For example, a row with month "Jan" maps to file "Jan.pdf" under externalPath plus
        // "file". Connectivity is checked first, so even a file already on disk is opened only
        // while online.
        String fileName = models.get(position).getMonth()+".pdf";
        final String folder = CommonUtilities.externalPath(this)+"file";
        if (NetworkStatus.getInstance(this).isConnectedToInternet())
        {
            File file = new File(folder, fileName);
            // This row's PDF is checked inside the folder. Once it exists, the row goes to
            // openPdfIntent with the folder path.
            if (!file.exists())
            {
                // Downloads the row's link under that file name. This method itself does not open
                // the file after the download.
                new DownloadFileService(this).execute(models.get(position).getLink(),fileName);
            }
            else
            {
                TestHistorySAS.openPdfIntent(MonthWiseReports.this, folder);
            }

        }else{
            CommonUtilities.showSnack(recyclerView,"Please check your internet connection.");
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type)
    {
        CommonUtilities.hideLoading();

        switch (service_type)
        {
            case MONTHLY_REPORT:
                // An empty reply shows the tappable error text rather than the empty view.
                if (response.toString().isEmpty())
                {
                    recyclerView.setVisibility(View.GONE);
                    empty.setVisibility(View.GONE);
                    error_message.setVisibility(View.VISIBLE);
                    error_message.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(response)));
                }
                else {
                    JSONObject jsonObject;
                    MonthWiseReportBean model;
                    try {

                        jsonObject = new JSONObject(response);
                        // success 0 splits two ways. error 1 is treated as a failure and shown in
                        // the tappable error text; otherwise the server message goes to the empty
                        // view as a no-data notice.
                        if (jsonObject.getInt("success")==0)
                        {
                            if (jsonObject.has("error") && jsonObject.getInt("error")==1)
                            {
                                recyclerView.setVisibility(View.GONE);
                                empty.setVisibility(View.GONE);
                                error_message.setVisibility(View.VISIBLE);
                                error_message.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(response)));
                            }
                            else {
                                recyclerView.setVisibility(View.GONE);
                                error_message.setVisibility(View.GONE);
                                empty.setVisibility(View.VISIBLE);
                                empty.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(response)));
                            }

                        }
                        else {
                            // Old rows are cleared so that a retry does not append duplicates.
                            models.clear();
                            for(int i=0; i<jsonObject.getJSONArray("reports").length();i++)
                            {
                                model=new MonthWiseReportBean();
                                JSONObject reportObject=jsonObject.getJSONArray("reports").getJSONObject(i);

                                // A missing month or pdf_url key leaves that field unset, but the
                                // row is still added.
                                if (reportObject.has("month"))
                                {
                                    // A month value that contains "https" is kept as is; otherwise
                                    // every "http" in it is replaced with "https".
                                    model.setMonth(reportObject.getString("month").contains("https") ? reportObject.getString("month") : reportObject.getString("month").replaceAll("http","https"));
                                }
                                if (reportObject.has("pdf_url"))
                                {
                                    model.setLink(reportObject.getString("pdf_url"));
                                }
                                models.add(model);
                            }

                            // A success reply with an empty reports array is shown as an error,
                            // not as the empty view.
                            if (models.size()>0)
                            {
                                recyclerView.setVisibility(View.VISIBLE);
                                // A new adapter with this activity as click listener is created on
                                // every successful load, replacing any earlier one.
                                MonthWiseReportsAdapter mAdapter = new MonthWiseReportsAdapter(this,models);
                                mAdapter.setClickListener(this);
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setAdapter(mAdapter);
                            }
                            else {
                                recyclerView.setVisibility(View.GONE);
                                empty.setVisibility(View.GONE);
                                error_message.setVisibility(View.VISIBLE);
                                error_message.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(response)));
                            }

                        }

                    }
                    catch (Exception e)
                    {
                        // Any parse failure, such as a missing success key or reports array, falls
                        // back to the error view.
                        recyclerView.setVisibility(View.GONE);
                        empty.setVisibility(View.GONE);
                        error_message.setVisibility(View.VISIBLE);
                        error_message.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(response)));
                    }

                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation behaves like Back, and the return value still comes from the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
