/*
 * Shows the user's test history as a paged list under a line chart of accuracy, and opens report
 * and answer-sheet PDFs. getReports posts the current filter and page to the "combine_data"
 * service. getWebResponse parses each page into model and the adapter, appends chart points to
 * graphData and redraws the WebView chart through loadHtml. Scrolling to the end of the list
 * fetches the next page, and the loadmore flag blocks a second list request until a response
 * arrives. Report taps first fetch a download link, then open a cached PDF or download it, and
 * record each download through track_download.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.TestHistoryAdapter;
import com.TalviMex.android.TCY_K12.classes.BarcodeDetails;
import com.TalviMex.android.TCY_K12.classes.TestHistoryFilter;
import com.TalviMex.android.TCY_K12.classes.TutorDashboardNew;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.MyReportHandlerNew;
import com.TalviMex.android.TCY_K12.model.SaveHistory;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.CallAddrGet;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.DownloadFileService;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for the retry icon, its own callback for every web-service
 * result it starts, the adapter's item-tap listener and the search box's text listener.
 */
public class TestHistoryFragment extends Fragment implements View.OnClickListener, OnWebServiceResult, TestHistoryAdapter.ClickListener, SearchView.OnQueryTextListener{

    public static Activity THActivity;
    View rootView;
    /**
     * True while a REPORT_LIST request is in flight; getReports returns early while it is set, and
     * getWebResponse clears it when any REPORT_LIST response arrives.
     */
    private boolean loadmore;
    ProgressBar progress_web;
    private TextView no_history_txt,no_item;
    WebView testhistory_chart;
    RecyclerView test_history;
    LinearLayoutManager mLayoutManager;
    int visibleItemCount = 0;
    int totalItemCount = 0;
    int pastVisiblesItems = 0;
    /**
     * Gate for scroll-driven paging: the scroll listener clears it before fetching, and only a
     * successfully parsed page sets it back to true.
     */
    boolean loading=true;
    /**
     * Page count from the last successful response's "total_pages"; the scroll listener stops
     * requesting once current_page reaches it.
     */
    private int total_page;
    CallAddr callAddr;
    TestHistoryAdapter adapter;
    Toolbar toolbar;
    private SimpleCursorAdapter mSearchAdapter;
    SearchView searchView;
    String userId;
    float value;
    public static ImageView image,no_network;
    /**
     * Static, so it outlives this instance's view; onDestroyView sets it to null, and
     * getWebResponse drops list responses while it is null.
     */
    public static LinearLayout parent;
    AlertDialog.Builder builder;
    boolean getSuggestionsRequestSent = false;
    /**
     * Chart rows built from the most recent page only, rebuilt for each response.
     */
    String data = "";
    /**
     * Chart rows from every loaded page, joined by commas in page order; the whole string is
     * handed to loadHtml after each page.
     */
    String graphData = "";
    int currentPage = 0, totalPages = 1;
    int totalrecordcouter = 0;
    int testCount = 0;
    /**
     * Filter criteria sent with every list request; they change only through the filter screen's
     * result in onActivityResult. The defaults (empty dates, type 0) are sent as they stand.
     */
    String to_date="",from_date="";
    int test_type=0;
    public static String[] username,password;
    /**
     * Every report row loaded so far, in page order; search filtering and the empty-list checks
     * read from it.
     */
    ArrayList<MyReportHandlerNew> model = new ArrayList<MyReportHandlerNew>();
    ArrayList<MyReportHandlerNew> model_filter = new ArrayList<MyReportHandlerNew>();
    public static ArrayList<SaveHistory> arr_savehistory;
    /**
     * Static flags read in onResume; setting either one makes the next resume reload the list from
     * page 1.
     */
    public static boolean isAnalysisUpdate = false;
    public static boolean isChellangeUpdate = false;
    /**
     * One-based page number for the next list request; getWebResponse overwrites it with the page
     * number the server reports.
     */
    int current_page = 1;
    private String path;
    /**
     * Remembered by downloadReport so the DOWNLOAD_REPORT branch of getWebResponse can name, track
     * and open the file. That response itself carries only the link and an optional version.
     */
    private String ttaken_id = "";
    private String test_id = "";
    private String test_name = "";
    private String fileName;
    private String myUrl="";
    MatrixCursor c;
    /**
     * Fetches the list when nothing is loaded yet; otherwise passes an empty query to
     * updateSearchQuery, which shows the full loaded list again.
     */
    public void updateLayout( int updatePosition){
        CommonUtilities.hideKeyboard(getActivity());
        if(model!=null && model.size()==0){
            CommonUtilities._Log(CommonUtilities.logs.e, "model upLAy=", "update="+updatePosition );
            model.clear();
            getReports(test_type, from_date, to_date);
        }else {
            CommonUtilities._Log(CommonUtilities.logs.e, "else=", "updateL="+updatePosition +"UpdateSearchQuery" );
            updateSearchQuery("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        rootView = inflater.inflate(R.layout.test_history, container, false);
        setHasOptionsMenu(true);
        return rootView;
    }
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        parent = (LinearLayout) rootView.findViewById(R.id.test_history_page);
        // The saved-history list starts empty each time the view is created.
        arr_savehistory = new ArrayList<>();
        progress_web = (ProgressBar) rootView.findViewById(R.id.progress_web_testhistory);
        no_history_txt = (TextView) rootView.findViewById(R.id.no_history_txt);
        no_item = (TextView) rootView.findViewById(R.id.no_item);
        no_network = (ImageView) rootView.findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        test_history = (RecyclerView) rootView.findViewById(R.id.test_history);
        testhistory_chart = (WebView) rootView.findViewById(R.id.testhistory_chart);
        // The chart page runs Google Charts and jQuery scripts, so JavaScript must be on or the
        // chart area stays blank.
        testhistory_chart.getSettings().setJavaScriptEnabled(true);
        testhistory_chart.getSettings().setBuiltInZoomControls(true);
        testhistory_chart.getSettings().setSupportZoom(true);
        // Drops cached resources before the first chart is loaded into this WebView.
        testhistory_chart.clearCache(true);
        testhistory_chart.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                CommonUtilities._Log(CommonUtilities.logs.e, "web error", description + "--");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CommonUtilities._Log(CommonUtilities.logs.e, "web onPageFinished", url + "--");
                progress_web.setVisibility(View.GONE);
            }
        });
        // Created once per view; pages are appended with addItem, and its static data list is what
        // shownItem reads from for taps.
        adapter = new TestHistoryAdapter(getActivity());
        test_history.setAdapter(adapter);
        mLayoutManager = new LinearLayoutManager(getActivity());
        test_history.setLayoutManager(mLayoutManager);
        adapter.setClickListener(TestHistoryFragment.this);
        test_history.addOnScrollListener(mScrollListener);
    }
    // Loads the next page once the list is scrolled to its end
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView mRecyclerView, int dx, int dy) {
            // Only downward scrolls are checked. The end is reached when the first visible
            // position plus the visible count reaches the item count; for example, with 10 items,
            // 4 visible from position 6, 6 + 4 >= 10 triggers a load.
            if (dy > 0){
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if (loading) {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                            // Cleared before the page check, so later scroll events are ignored
                            // until a successful response sets it again; offline, nothing changes
                            // and the next scroll checks again.
                            loading = false;
                            // Pages are one-based, so with total_page 3 this requests pages 2 and
                            // then 3, and stops there.
                            if (current_page < total_page) {
                                current_page++;
                                getReports(test_type, from_date, to_date);
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The retry icon is shown only when a fetch ran offline with nothing loaded; tapping it
        // repeats the same filter and page.
        if (v.getId() == no_network.getId()) {
            getReports(test_type, from_date, to_date);
        }
    }
    /**
     * Posts type "2", the user id stored under "beta_id", the page, the date range and the test
     * type to "combine_data". The result arrives later in getWebResponse as REPORT_LIST.
     */
    private void getReports(int test_type,String from_date,String to_date) {
        try {
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("type", "2")
                        .add("user_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"))
                        .add("current_page", "" + current_page)
                        .add("from_date", from_date)
                        .add("to_date",to_date)
                        .add("test_type",test_type + "");
                Log.e("LOADMORE"," "+ loadmore);
                // A list request is already pending, so this call returns and the form just built
                // is discarded.
                if(loadmore)
                    return;
                loadmore = true;

                no_network.setVisibility(View.GONE);
                no_item.setVisibility(View.GONE);
                no_history_txt.setVisibility(View.GONE);
                 callAddr = new CallAddr(getActivity(), CommonUtilities.getKpcBaseUrl(getActivity()) + "combine_data", formBuilder, CommonUtilities.SERVICE_TYPE.REPORT_LIST, this);
                 CommonUtilities.showLoading(getActivity(), callAddr, "Loading List...", false, false);
                // On the first page the whole content area is hidden until the response arrives,
                // so rows from an earlier query are not shown; later pages keep the list visible
                // while loading.
                if (current_page == 1) {
                    parent.setVisibility(View.GONE);
                }
                callAddr.execute();
            } else {
                // Offline with nothing loaded, only the retry icon is shown. With rows already
                // loaded, the rows stay and a snackbar is shown. A toast appears in both cases.
                if (model.size() == 0) {
                    parent.setVisibility(View.GONE);
                    no_history_txt.setVisibility(View.GONE);
                    no_item.setVisibility(View.GONE);
                    no_network.setVisibility(View.VISIBLE);
                } else {
                    no_history_txt.setVisibility(View.GONE);
                    no_item.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    CommonUtilities.showSnack(parent, "Please check your internet connection.");
                }
                CommonUtilities.showToast(getActivity(), "Please check your internet connection.");
            }
        }catch (Exception e) {
            // Any exception here is only logged; no error message is shown.
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "e=" + e);
        }
    }

    /**
     * Wraps the rows in a full HTML page that draws a Google Charts LineChart. data must be
     * comma-separated JavaScript array literals such as [1,75,"tip"], placed after the header row
     * of x value, percentage and tooltip column; an empty string leaves only the header row. When
     * the chart is ready, jQuery draws an orange circle and a white radius-3 centre over each
     * point and moves the title text.
     */
    public void loadHtml(String data) {
        CommonUtilities._Log(CommonUtilities.logs.e, "data=", "d="+data );
        String HTML = "\n" +
                "\n" +
                "\n" +
                "<html>\n" +
                "\n" +
                " <head>\n" +
                "\n" +
                "   <style>\n" +
                "\n" +
                "    .gmthn div.google-visualization-tooltip {background: #F5A623\n" +
                "\n" +
                "none repeat scroll 0 0; padding: 10px; height: auto !important; width: auto !important;} \n" +
                "\n" +
                "    .gmthn ul.google-visualization-tooltip-item-list {margin:0 !important;}\n" +
                "\n" +
                "    .gmthn li.google-visualization-tooltip-item {margin:0 !important; padding:0 !important;}\n" +
                "\n" +
                "    .gmthn div.google-visualization-tooltip span {color:#fff !important; /*display: table-cell; vertical-align: middle;*/}\n" +
                "\n" +
                "    .gmthn div.google-visualization-tooltip i {display: none; background: rgba(0, 0, 0, 0) url(\"/Analyse/images/yellow-arrow.png\") no-repeat scroll 0 0; height: 10px; left: 20px; margin: 22px 7px; position: absolute; top: 42px; width: 15px;}   </style>\n" +
                "\n" +
                "   <script type=\"text/javascript\" src=\"https://code.jquery.com/jquery-1.11.3.min.js\"></script>\n" +
                "\n" +
                "   <script src=\"https://www.examprep.example/setRecord/loader.js\"></script>\n" +
                "\n" +
                "   <script>\n" +
                "\n" +
                "       google.charts.load('43', {packages: ['corechart']});\n" +
                "\n" +
                "       google.charts.setOnLoadCallback(drawChart);\n" +
                "\n" +
                "       function drawChart () {" +
                "    var ylbl = 'Accuracy';\n" +
                "\n" +
                " ;" +
                "    var chartTitle = \"Your Accuracy in the tests taken\";\n" +
                "\n" +
                "var data = google.visualization.arrayToDataTable([[\"Tests\",\"Percentage\",{\"type\":\"string\",\"role\":\"tooltip\"}]," + data + "]); var options = {\n" +
                "\n" +
                "        title: chartTitle,\n" +
                "\n" +
                "        titleTextStyle:{color: '#444'},\n" +
                "\n" +
                "        hAxis: {\n" +
                "\n" +
                "          title: 'Tests',\n" +
                "\n" +
                "          gridlines: {\n" +
                "\n" +
                "            color: 'transparent'\n" +
                "\n" +
                "          }\n" +
                "\n" +
                "        },\n" +
                "\n" +
                "        vAxis: {\n" +
                "\n" +
                "          title: ylbl\n" +
                "\n" +
                "        },\n" +
                "\n" +
                "        //height:450,\n" +
                "\n" +
                "        //width:'100%',\n" +
                "\n" +
                "        //curveType: 'function',\n" +
                "\n" +
                "        tooltip: {isHtml: true},\n" +
                "\n" +
                "        legend: 'none',\n" +
                "\n" +
                "        lineWidth: 11,\n" +
                "\n" +
                "        colors: ['#FFDE00'],\n" +
                "\n" +
                "        pointSize: 17,\n" +
                "\n" +
                "        pointShape: 'circle'      }  \n" +
                "\n" +
                "          var chart = new google.visualization.LineChart(document.getElementById('chart_div'));" +
                "    google.visualization.events.addListener(chart, 'ready', function(){ \n" +
                "\n" +
                "      $('circle').each(function() {\n" +
                "\n" +
                "        var $c = $(this);" +
                "        var circles = document.createElementNS(\"http://www.w3.org/2000/svg\", \"circle\");\n" +
                "\n" +
                "        circles.setAttribute(\"cx\",$c.attr('cx'));\n" +
                "\n" +
                "        circles.setAttribute(\"cy\",$c.attr('cy'));\n" +
                "\n" +
                "        circles.setAttribute(\"r\",$c.attr('r'));\n" +
                "\n" +
                "        circles.setAttribute(\"fill\",\"#F5A623\");\n" +
                "\n" +
                "        //circles.setAttribute(\"stroke\",'white');          \n" +
                "\n" +
                "        //circles.setAttribute(\"stroke-width\",'3');          \n" +
                "\n" +
                "        this.parentElement.appendChild(circles);" +
                "        circles = document.createElementNS(\"http://www.w3.org/2000/svg\", \"circle\");\n" +
                "\n" +
                "        circles.setAttribute(\"cx\",$c.attr('cx'));\n" +
                "\n" +
                "        circles.setAttribute(\"cy\",$c.attr('cy'));\n" +
                "\n" +
                "        circles.setAttribute(\"r\", \"3\");\n" +
                "\n" +
                "        circles.setAttribute(\"fill\",\"white\");\n" +
                "\n" +
                "        this.parentElement.appendChild(circles);" +
                "      });" +
                "      $(\"text:contains(\" + chartTitle + \")\").attr({'x':parseInt($(\"text:contains(\" + chartTitle + \")\").attr('x'))+200, 'y':'15'}).css({'font-size':'17px', 'font-weight':'normal'});" +
                "    });" +
                "    chart.draw(data, options);" +
                "  }\n" +
                "\n" +
                "   </script>\n" +
                "\n" +
                "   \n" +
                "\n" +
                " </head>\n" +
                "\n" +
                " <body>\n" +
                "\n" +
                "  <div id=\"graphPanel\" style=\"width:100%;\">\n" +
                "\n" +
                "    <div class=\"gmthn\" id=\"chart_div\" style=\"width:100%;\"></div>\n" +
                "\n" +
                "    <div id=\"range_filter_div\" style=\"width:100%;\"></div>       \n" +
                "\n" +
                "  </div>    \n" +
                "\n" +
                " </body>\n" +
                "\n" +
                "</html>\n" +
                "\n" +
                "\n";
        CommonUtilities._Log(CommonUtilities.logs.e,"HTMLHistory","HTML_H " + HTML);
        // The page is loaded from this string; its scripts are fetched over the network, so the
        // chart needs a connection to render.
        testhistory_chart.loadDataWithBaseURL("", HTML + "<br/>", "text/html", null, "");
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        JSONObject object = null;
        // The loading dialog is hidden for every response type before any parsing.
        CommonUtilities.hideLoading();
        switch (service_type) {
            case REPORT_LIST:
                // Cleared before the null check, so a response that arrives after the view is
                // destroyed still unblocks the next list request.
                loadmore = false;
                if (parent == null) {
                    break;
                }
                try {
                    object = new JSONObject(response);
                     // Any "success" value other than 1 is a failure; its "message" is shown only
                     // when the failed request was for page 1.
                     if(object.getInt("success") == 1) {
                             parent.setVisibility(View.VISIBLE);
                             no_item.setVisibility(View.GONE);
                             no_history_txt.setVisibility(View.GONE);
                            try {
                                   test_history.setVisibility(View.VISIBLE);
                                   testhistory_chart.setVisibility(View.VISIBLE);
                                   progress_web.setVisibility(View.VISIBLE);
                                   CommonUtilities._Log(CommonUtilities.logs.e,"size=","size="+model.size());
                                   JSONObject jsonObject = new JSONObject(response);
                                   // The server's page number replaces the local one. Page 1 means
                                   // a new result set, so model, the adapter's static data and
                                   // graphData are emptied before new rows are appended.
                                   current_page = jsonObject.getInt("current_page");
                                   if (current_page == 1) {
                                              model.clear();
                                              TestHistoryAdapter.data.clear();
                                              graphData = "";
                                        }
                                   total_page = object.getInt("total_pages");
                                   JSONArray array = object.getJSONArray("test_history");
                                   // testCount continues the chart's x numbering across pages.
                                   // With 10 rows already loaded, this page's first point is x =
                                   // 11, and a comma is added so the new rows join the earlier
                                   // ones in graphData.
                                   testCount = model.size();
                                   if (testCount != 0) {graphData = graphData + ",";}
                                   data = "";
                                   for (int i = 0; i < array.length(); i++) {
                                          testCount++;
                                          JSONObject jsonObject1 = array.getJSONObject(i);
                                          MyReportHandlerNew mrh = new MyReportHandlerNew();
                                          // Required fields are read with getString/getInt, which
                                          // throw when a key is missing. The rest of the page is
                                          // then abandoned in the inner catch, while rows added
                                          // before the bad one stay in model and the adapter.
                                          mrh.setTestid(jsonObject1.getString("testid"));
                                          mrh.setTest_name(jsonObject1.getString("test_name"));
                                          CommonUtilities._Log(CommonUtilities.logs.e,"TNJSON",""+jsonObject1.getString("test_name"));
                                          mrh.setHandle(jsonObject1.getInt("handle"));
                                          mrh.setLink(jsonObject1.getString("link"));
                                          mrh.setPdf_link(jsonObject1.getString("pdf_link"));
                                          mrh.setTtakenid(jsonObject1.getString("ttakenid"));
                                          mrh.setMax_score(jsonObject1.getInt("max_score"));
                                          mrh.setTot_ques(jsonObject1.getInt("tot_ques"));
                                          mrh.setTotal_time(jsonObject1.getInt("total_time"));
                                          mrh.setAdded_date(jsonObject1.getString("added_date"));
                                          mrh.setTot_attempt(jsonObject1.getString("tot_attempt"));
                                          mrh.setTot_correct(jsonObject1.getString("tot_correct"));
                                          mrh.setScore(jsonObject1.getString("score"));
                                          mrh.setTest_type(jsonObject1.getString("test_type"));
                                          mrh.setCategory_id(jsonObject1.getString("category_id"));
                                          mrh.setCat_name(jsonObject1.getString("cat_name"));
                                          mrh.setIsmock(jsonObject1.getString("ismock"));
                                          mrh.setStatus(jsonObject1.getString("status"));
                                          mrh.setPercentage(jsonObject1.getInt("percentage"));
                                          mrh.setGraph_data(jsonObject1.getString("graph_data"));
                                          mrh.setSubjective(jsonObject1.getInt("subjective"));
                                          // These three fields are optional and default to 0 when
                                          // absent.
                                          if (jsonObject1.has("is_remedial")) {
                                              mrh.setIs_remedial(jsonObject1.getInt("is_remedial"));
                                          } else {
                                              mrh.setIs_remedial(0);
                                          }
                                          if (jsonObject1.has("is_header")) {
                                              mrh.setIs_header(jsonObject1.getInt("is_header"));
                                          } else {
                                              mrh.setIs_header(0);
                                          }
                                         if (jsonObject1.has("sheet_version")) {
                                             mrh.setSheet_version(jsonObject1.getInt("sheet_version"));
                                         } else {
                                             mrh.setSheet_version(0);
                                         }
                                          // Builds one chart row. For example, testCount 3,
                                          // percentage 72.5 and graph_data "A<br>B" give
                                          // [3,72.5,"A\nB"]: quote escapes the text into a valid
                                          // JavaScript string, and <br> becomes a line break in
                                          // the tooltip.
                                          data = data + "[" + testCount + "," + JSONObject.numberToString(jsonObject1.getDouble("percentage")) + "," + JSONObject.quote(jsonObject1.getString("graph_data").replace("<br>", "\n")) + "]";
                                          // Commas go only between rows, never after the last one,
                                          // so the array literal in loadHtml stays valid.
                                          if (i < array.length() - 1) {
                                              data = data + ",";
                                          }
                                        // model and the adapter are appended in the same order, so
                                        // list positions match model indexes when no search filter
                                        // is active.
                                        model.add(mrh);
                                        adapter.addItem(mrh);
                                   }
                                   graphData = graphData + data;
                                   progress_web.setVisibility(View.VISIBLE);
                                   CommonUtilities._Log(CommonUtilities.logs.e,"graph_data=","g=="+graphData+"--");
                                   // The whole accumulated series is redrawn for each page, not
                                   // just the new rows.
                                   loadHtml(graphData);
                                   test_history.setVisibility(View.VISIBLE);
                                   // Re-enables scroll paging; this line runs only when the page
                                   // parsed without an exception.
                                   loading=true;
                            } catch (Exception e) {
                                      CommonUtilities._Log(CommonUtilities.logs.e, "exc", e.toString());
                            }
                    }else {
                        // Failures on later pages leave the already loaded list unchanged and show
                        // nothing.
                        if (current_page == 1) {
                            parent.setVisibility(View.GONE);
                            no_history_txt.setVisibility(View.VISIBLE);
                            no_history_txt.setText(""+object.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (model.size() == 0) {
                        parent.setVisibility(View.GONE);
                        no_history_txt.setVisibility(View.VISIBLE);
                        CommonUtilities.showSnack(parent, "Something went wrong, please try again later.");
                        no_history_txt.setText("Something went wrong, please try again later.");
                    } else {
                        parent.setVisibility(View.VISIBLE);
                        no_history_txt.setVisibility(View.GONE);
                        CommonUtilities.showSnack(parent, "Something went wrong, please try again later.");
                    }
                }
                break;
            // The response gives "link" and an optional "report_version". Version 1 always
            // downloads again. Any other version, or none, opens an existing local file named
            // fileName and downloads only when that file is absent. fileName, test_id, ttaken_id
            // and myUrl come from the last downloadReport call.
            case DOWNLOAD_REPORT:
                CommonUtilities.hideLoading();
                try {
                    object = new JSONObject(response);
                    if (response.isEmpty()) {
                        CommonUtilities.showSnack(parent, "Something went wrong, please try again later.");
                    } else {
                        String download_link = object.getString("link");
                        CommonUtilities._Log(CommonUtilities.logs.e, "log003=", "ttaken_id" + ttaken_id);
                        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "log1=", "rv=");
                            if (object.has("report_version")) {
                                CommonUtilities._Log(CommonUtilities.logs.e, "log2=", "has=report_version");
                                if (object.getInt("report_version") == 1) {
                                    // Reports are tracked as type "1" with the request URL myUrl,
                                    // not the returned download link.
                                    track_download("1", myUrl, test_id, ttaken_id);
                                    CommonUtilities._Log(CommonUtilities.logs.e, "log2=", "rv==1report_version");
                                    new DownloadFileService(getActivity()).execute(download_link, fileName);
                                } else {
                                    if (!getFileFromLocalStorage(fileName)) {
                                        CommonUtilities._Log(CommonUtilities.logs.e, "log3=", "(if) rv!=1report_version" + ttaken_id);
                                        track_download("1", myUrl, test_id, ttaken_id);
                                        new DownloadFileService(getActivity()).execute(download_link, fileName);
                                    }
                                }
                            } else {
                                if (!getFileFromLocalStorage(fileName)) {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "log3=", "(else) rv!=1report_version" + ttaken_id);
                                    track_download("1", myUrl, test_id, ttaken_id);
                                    new DownloadFileService(getActivity()).execute(download_link, fileName);
                                }
                            }
                        } else {
                            CommonUtilities.showSnack(parent, "Please check your internet connection.");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtilities.showDialog(getActivity(), "", "Something went wrong, please try again later.");
                }
                break;
            default:
                break;
        }
    }
    /**
     * Reads from the adapter's static data list, the same list that is cleared on page 1 in
     * getWebResponse, rather than from model.
     */
    private MyReportHandlerNew shownItem(int position) {
        return TestHistoryAdapter.data.get(position);
    }
    @Override
    public void onDestroyView() {
        // The static views are cleared only if they still belong to this fragment's own view, so a
        // newer instance that has already replaced them keeps its references.
        if (rootView != null && no_network == rootView.findViewById(R.id.no_network)) {
            no_network = null;
            parent = null;
        }
        super.onDestroyView();
    }
    @Override
    public void ReportClicked(View view, int position) {
        MyReportHandlerNew item = shownItem(position);
        CommonUtilities._Log(CommonUtilities.logs.e,"ItemClicked=","pos="+position+"=="+item.getTtakenid()+
                item.getTestid()+" "+ item.getTest_name());
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            downloadReport(item.getTtakenid(), item.getTestid(),item.getTest_name());
        } else {
            CommonUtilities.showSnack(parent, "Please check your internet connection.");
        }
    }
    @Override
    public void AnswerSheetsClicked(View view, int position) {
        // Hands the row's PDF link and sheet version to checkAnswerSheetVersion, which picks
        // between opening a local copy and downloading.
        MyReportHandlerNew item = shownItem(position);
        CommonUtilities._Log(CommonUtilities.logs.e,"AnswerSheetsClicked=","pos="+position+"=="+item.getTtakenid()+
                item.getTestid());
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            CommonUtilities._Log(CommonUtilities.logs.e, "pdf=", "link=" + item.getPdf_link());
            checkAnswerSheetVersion(item.getPdf_link(), item.getSheet_version(),
                    item.getTtakenid(), item.getTestid());
        } else {
            CommonUtilities.showSnack(parent, "Please check your internet connection.");
        }
    }
    /**
     * The local name is the link's last path segment; for example, ".../sheets/abc.pdf" gives
     * "abc.pdf". Version 1 always downloads again; other versions open the local copy if it
     * exists. Answer sheets are tracked as type "2".
     */
    public void checkAnswerSheetVersion(String ansSheetLink, int ansSheetVersion, String ttakenid, String testid) {
        String[] params = ansSheetLink.split("/");
        String pdfFileName = params[params.length - 1];

        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            CommonUtilities._Log(CommonUtilities.logs.e, "log1=", "rv=");
            CommonUtilities._Log(CommonUtilities.logs.e, "log2=", "has=AnswerSheet");
            if (ansSheetVersion == 1) {
                CommonUtilities._Log(CommonUtilities.logs.e, "log2=", "version==1AnswerSheet");
                track_download("2", ansSheetLink, testid, ttakenid);
                new DownloadFileService(getActivity()).execute(ansSheetLink, pdfFileName);
            } else {
                if (!getFileFromLocalStorage(pdfFileName)) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "log3=", "(if) version!=1AnswerSheet" + pdfFileName);
                    track_download("2", ansSheetLink, testid, ttakenid);

                    new DownloadFileService(getActivity()).execute(ansSheetLink, pdfFileName);

                }
            }
        } else {
            CommonUtilities.showSnack(parent, "Please check your internet connection.");
        }
    }
    /**
     * Stores the ids and name in fields for the DOWNLOAD_REPORT branch, builds a GET URL carrying
     * the test, attempt, user, app version and device id, and sends it through CallAddrGet. The
     * response is handled in getWebResponse.
     */
    public void downloadReport(String ttaken_id, String test_id,String test_name){
        this.ttaken_id=ttaken_id;
        this.test_id=test_id;
        this.test_name=test_name;

        Uri.Builder b_Download_URL = new Uri.Builder();
        b_Download_URL.scheme("http")
                .authority("examprep.example")
                .appendPath("app")
                .appendPath("classroom_b2b_services")
                .appendPath("analyse_report.php")

                .appendQueryParameter("action", "report")
                .appendQueryParameter("testId",test_id)
                .appendQueryParameter("tTakenId", ttaken_id)
                .appendQueryParameter("user_type","1")
                .appendQueryParameter("user_id",SharedPrefManager.getPrefVal(getActivity(), "beta_id"))
                .appendQueryParameter("app_type","k12")
                .appendQueryParameter("version", SharedPrefManager.getPrefVal(getActivity(), "version"))
                .appendQueryParameter("device_id",CommonUtilities.deviceID(getActivity()))
                .appendQueryParameter("platform","android");

        CommonUtilities._Log(CommonUtilities.logs.e,"TN","Test_Name = " + test_name);
        // The local report name is the test name followed directly by the attempt id; for example,
        // "Algebra Quiz" and "88" give "Algebra Quiz88.pdf".
        fileName = test_name +  ttaken_id + ".pdf";
        myUrl = b_Download_URL.build().toString();
        CommonUtilities._Log(CommonUtilities.logs.e, "url", "" + myUrl);

        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            CallAddrGet callAddrGet = new CallAddrGet(getActivity(), myUrl, null, CommonUtilities.SERVICE_TYPE.DOWNLOAD_REPORT, this);
            CommonUtilities.showLoadingGET(getActivity(), callAddrGet, "Please wait...", false, false);
            callAddrGet.execute();
        } else {
            CommonUtilities.showSnack(parent, "Please check your internet connection.");
        }

    }

    /**
     * Returns true whenever the file exists, after trying to open it, even if no viewer was found
     * or opening failed; false tells the caller to download. The full path is also stored in path.
     */
    public boolean getFileFromLocalStorage(String file_name) {
        CommonUtilities._Log(CommonUtilities.logs.e, "check dir=", "getFileFromLocalStorage file_name=" + file_name);
        path = CommonUtilities.externalPath(getActivity()) + file_name;
        File file = new File(path);
        if (file.exists()) {
            try {
                if (CommonUtilities.isNougat()) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "here ", "" + CommonUtilities.isNougat());

                    Uri uri = FileProvider.getUriForFile(getActivity(), "com.TalviMex.android.TCY_K12.provider", file);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/pdf");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } else {
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setDataAndType(Uri.fromFile(file), "application/pdf");
                    pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(pdfIntent);
                }
            } catch (ActivityNotFoundException e) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialogLayout = inflater.inflate(R.layout.alert_dialog, null);

                TextView title = (TextView) dialogLayout.findViewById(R.id.title);
                TextView text = (TextView) dialogLayout.findViewById(R.id.text);
                TextView positive = (TextView) dialogLayout.findViewById(R.id.positive);
                TextView negative = (TextView) dialogLayout.findViewById(R.id.negative);

                title.setText("No PDF Reader Found");
                text.setText("Please install a pdf reader from Google Play.");
                positive.setText("Install Now");
                negative.setText("Later");

                builder.setView(dialogLayout);
                positive.setEms(6);
                final android.app.AlertDialog dialog = builder.create();

                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse("market://search?q=pdf%20reader"));
                        // Opens the store's search results through the market scheme.
                        getActivity().startActivity(intent);
                    }
                });

                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            } catch (Exception e) {
                e.printStackTrace();

            }
            return true;
        }
        return false;
    }

    /**
     * Posts the test, attempt, user, link and type ("1" for reports, "2" for answer sheets) to
     * "track_downloads". Nothing is sent offline, and the response is ignored in getWebResponse's
     * default branch.
     */
    public void track_download(String type, String link, String test_id, String ttaken_id) {
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("test_id", test_id)
                    .add("ttaken_id", ttaken_id)
                    .add("user_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"))
                    .add("link", link)
                    .add("type", type);
            CallAddr callAddr = new CallAddr(getActivity(), CommonUtilities.getKpcBaseUrl(getActivity()) + "track_downloads", formBuilder, CommonUtilities.SERVICE_TYPE.TRACK_DOWNLOADS, this);
            callAddr.execute();
        }
    }

    /**
     * Unlike checkAnswerSheetVersion, this looks in the root of external storage, has no version
     * check and never downloads again when the file exists; offline with no file it does nothing.
     */
    public void downloadAnswerSheets(String pdfLink, String ttaken_id, String test_id) {
        String[] params = pdfLink.split("/");
        String pdfFileName = params[params.length - 1];

        File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + pdfFileName);

        // Open the file if it exists, download it otherwise
        if (file.exists()) {
            try {
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                pdfIntent.setDataAndType(Uri.fromFile(file), "application/pdf");
                pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(pdfIntent);
            } catch (ActivityNotFoundException e) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialogLayout = inflater.inflate(R.layout.alert_dialog, null);

                TextView title = (TextView) dialogLayout.findViewById(R.id.title);
                TextView text = (TextView) dialogLayout.findViewById(R.id.text);
                TextView positive = (TextView) dialogLayout.findViewById(R.id.positive);
                TextView negative = (TextView) dialogLayout.findViewById(R.id.negative);

                title.setText("No PDF Reader Found");
                text.setText("Please install a pdf reader from Google Play.");
                positive.setText("Install Now");
                negative.setText("Later");

                builder.setView(dialogLayout);
                positive.setEms(6);
                final android.app.AlertDialog dialog = builder.create();

                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse("market://search?q=pdf%20reader"));
                        startActivity(intent);
                    }
                });

                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                track_download("2", pdfLink, test_id, ttaken_id);
                new DownloadFileService(getActivity()).execute(pdfLink, pdfFileName);
            }
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_with_filter_and_home, menu);
    }
    /**
     * Shows rows whose test name contains the query, ignoring case, or the full list for an empty
     * query; no matches hides the list and shows no_item. model_filter holds the rows that were
     * last shown.
     */
    public void updateSearchQuery(String newText) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Query Frag=", "search=" + newText);
        model_filter = new ArrayList<>(model);
        if (newText.length() == 0) {
            // An empty query with nothing loaded changes no views.
            if (model.size() > 0) {
                test_history.setVisibility(View.VISIBLE);
                adapter.animateTo(model);
                test_history.scrollToPosition(0);
                no_item.setVisibility(View.GONE);
            }
        } else {
            List<MyReportHandlerNew> filteredList = filter(model, newText);
            if (filteredList.size() > 0) {
                test_history.setVisibility(View.VISIBLE);
                no_item.setVisibility(View.GONE);
                adapter.animateTo(filteredList);
                test_history.scrollToPosition(0);
                model_filter = (ArrayList<MyReportHandlerNew>) filteredList;
            } else {
                test_history.setVisibility(View.GONE);
                no_item.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Both sides are lowercased before a substring test; for example, "alg" matches "Algebra
     * Quiz". The input order is kept.
     */
    private List<MyReportHandlerNew> filter(List<MyReportHandlerNew> models, String query) {
        query = query.toLowerCase();

        final List<MyReportHandlerNew> filteredList = new ArrayList<>();
        for (MyReportHandlerNew model : models) {
            final String text = model.getTest_name().toLowerCase();
            if (text.contains(query)) {
                filteredList.add(model);
            }
        }
        return filteredList;
    }
    @Override
    public boolean onQueryTextChange(String newText) {
        updateSearchQuery(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing, since filtering has already run on each text change.
        return false;
    }

    @Override
    public void onResume() {
        CommonUtilities._Log(CommonUtilities.logs.e, "testHistory ", "isAnalysisUpdate " + isAnalysisUpdate);
        if (isAnalysisUpdate) {
            if (testhistory_chart != null) {
                if(model != null){
                    model.clear();
                }
                testhistory_chart.clearCache(true);
            }
            isAnalysisUpdate = false;
            current_page = 1;
            getReports(test_type,from_date,to_date);
        }
        if (isChellangeUpdate) {
            current_page = 1;
            currentPage = 1;
            model.clear();
            isChellangeUpdate = false;
            getReports(test_type,from_date,to_date);
        }
        super.onResume();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == (1234) && resultCode == Activity.RESULT_OK && data.getExtras()!=null) {
             test_type = data.getExtras().getInt("test_type");
             from_date = data.getExtras().getString("from_date");
             to_date = data.getExtras().getString("to_date");
            CommonUtilities._Log(CommonUtilities.logs.e, "TEST", "TESTtype = " + test_type + " FROM = " + from_date + " to = " + to_date);
             current_page = 1;
             currentPage = 1;
            model.clear();
            CommonUtilities._Log(CommonUtilities.logs.e, "TestType", "TestTYpeeee " + test_type );
            getReports(test_type, from_date, to_date);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The filter action passes the current test_type as "BTN_STATE" and expects its result in
        // onActivityResult under request code 1234. The home action opens the dashboard with
        // CLEAR_TOP.
        switch (item.getItemId()) {
            case R.id.action_filter:
                CommonUtilities._Log(CommonUtilities.logs.e,"click","click");
                Intent intent = new Intent(getActivity(), TestHistoryFilter.class);
                    intent.putExtra("BTN_STATE",test_type);
                    startActivityForResult(intent, 1234);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                Intent intent1 = new Intent(getActivity(), TutorDashboardNew.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                break;
        }
        // Returns the superclass result even for the two items handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void subjectiveViewClicked(View view, int position) {
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            Intent intent = new Intent(getActivity(), BarcodeDetails.class).putExtra("barcodeId", shownItem(position).getTestid());
            startActivity(intent);
        } else {
            CommonUtilities.showSnack(parent, "Please check your internet connection.");
        }
    }
}
