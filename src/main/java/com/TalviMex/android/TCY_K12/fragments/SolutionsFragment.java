/*
 * Shows the solution for one test. onCreateView reads the test name, id and question count from
 * shared preferences and finds the views. getSolution posts a form request whose reply comes back
 * through getWebResponse. A reply with success 0 shows the server message as HTML text; success 1
 * shows the WebView and loads the returned solution URL through startWebView. The loading dialog
 * opened by the request is closed on the message branch, on a failure, or by onPageFinished once
 * the page loads. A failed reply shows a retry panel that runs getSolution again. getSolution
 * reads test_id, so it must run after onCreateView.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONObject;

public class SolutionsFragment extends Fragment implements OnWebServiceResult, View.OnClickListener {
    /**
     * Filled from preferences in onCreateView; until then test_id is 0, the int default, and
     * getSolution would send that.
     */
    String testname;
    int test_id,que_count;
    TextView test_name,sol_txt,text_header;
    WebView web;
    ProgressBar progressbar;
    ImageView home;
    RelativeLayout top_layer,no_internet_root;
    Button btn_action,soln_guide_btn;
    Context context;
    /**
     * Passed to showLoading when the WebView retry button reloads a failed page.
     */
    CallAddr service;
    View v;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.solution_tab, container, false);
        progressbar = (ProgressBar) v.findViewById(R.id.progressbar);
        // Closes any loading dialog still open when the view is rebuilt; context is already set by
        // onAttach at this point.
        setProgressBar(false);

        // These keys are read once per view creation, so a change to them only takes effect when
        // the view is created again.
        testname = SharedPrefManager.getPrefVal(getActivity(), "tab_test_name");
        test_id = SharedPrefManager.getIntPrefVal(getActivity(), "tab_test_id");
        que_count = SharedPrefManager.getIntPrefVal(getActivity(), "tab_que_count");

        top_layer = (RelativeLayout) v.findViewById(R.id.soln_top_layer);
        soln_guide_btn = (Button) v.findViewById(R.id.soln_guide_btn);
        soln_guide_btn.setOnClickListener(this);
        // The guide overlay starts hidden.
        top_layer.setVisibility(View.GONE);

        web = (WebView) v.findViewById(R.id.web);
        sol_txt = (TextView) v.findViewById(R.id.sol_txt);
        CommonUtilities.setTypeface(getActivity(), sol_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.changeStatusbar(getActivity());

        no_internet_root = (RelativeLayout) v.findViewById(R.id.no_internet_root_view);
        btn_action=(Button)v.findViewById(R.id.btn_action);

        return v;
    }

    /**
     * Builds the form from the action name, the k12_linked_id preference as user_id, test_id,
     * order_id and tab_lot_id. The request is created and the loading dialog shown only when a
     * connection is found; offline, only a toast appears and getWebResponse is not reached. The
     * reply arrives in getWebResponse tagged GET_SOLUTION.
     */
    public void getSolution(Context context){
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("action", "solution_pdf")
                .add("user_id", SharedPrefManager.getPrefVal(context, "k12_linked_id"))
                .add("test_id", test_id+"")
                .add("order_id", SharedPrefManager.getPrefVal(context, "order_id"))
                .add("lot_id", SharedPrefManager.getIntPrefVal(context, "tab_lot_id")+"");
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            CallAddr service = new CallAddr(context,CommonUtilities.getDomainOneUrl(context)+ "/app/sas_wts_Services/k12_app_services_23.php", formBuilder, CommonUtilities.SERVICE_TYPE.GET_SOLUTION, this);
            CommonUtilities.showLoading(context, service, "Loading...", false, false);
            service.execute();
        } else {
            CommonUtilities.showToast(context,"Check your internet connection");
        }
    }

    @Override
    public void onClick(View view) {
       switch (view.getId()){
       }
    }

    /**
     * Settings are applied again on each call before loading. Pinch zoom works while the on-screen
     * zoom buttons stay hidden, and the wide viewport with overview mode fits the page to the
     * screen width.
     */
    private void startWebView(final String pdf) {
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setDisplayZoomControls(false);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setDomStorageEnabled(true);
        web.setWebChromeClient(new WebChromeClient());

        web.setWebViewClient(new WebViewClient() {
            ProgressDialog progressDialog;

            // Every link opens inside this same WebView; returning true means the WebView does not
            // handle the URL a second time.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                // A blank page replaces the browser's own error page while the retry panel is
                // shown.
                web.loadUrl("about:blank");
                no_internet_root.setVisibility(View.VISIBLE);
                btn_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The retry works only when a connection is found; otherwise the click
                        // does nothing and the panel stays visible.
                        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                            web.loadUrl(failingUrl);
                            // The loading dialog reopened here is closed again by onPageFinished.
                            CommonUtilities.showLoading(context, service, "Loading...", false, false);
                            no_internet_root.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onPageFinished(WebView webview, String url) {
                try {
                    // Any exception from closing the dialog is swallowed, so a finished page load
                    // cannot crash the fragment.
                    CommonUtilities.hideLoading();
                } catch (Exception e) {
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }
        });

        web.loadUrl(pdf);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        switch (serviceType){
            case GET_SOLUTION:
                try {
                    JSONObject obj = new JSONObject(result);
                    // With success 0 no page will load, so the dialog is closed here instead of in
                    // onPageFinished.
                    if(obj.getInt("success")==0){
                        sol_txt.setText(Html.fromHtml(obj.getString("message")));
                        sol_txt.setVisibility(View.VISIBLE);
                        web.setVisibility(View.GONE);
                        CommonUtilities.hideLoading();
                    }else if(obj.getInt("success")==1){
                        JSONObject data = obj.getJSONObject("data");
                        sol_txt.setVisibility(View.GONE);
                        web.setVisibility(View.VISIBLE);
                        // The loading dialog stays open until onPageFinished for this URL.
                        startWebView(data.getString("solution_pdf"));
                    }
                }catch (Exception e){
                    // Reached on bad JSON or a missing key such as data or solution_pdf; the retry
                    // button sends the whole request again.
                    CommonUtilities.hideLoading();
                    no_internet_root.setVisibility(View.VISIBLE);
                    btn_action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getSolution(context);
                            no_internet_root.setVisibility(View.GONE);
                        }
                    });
                }
                break;
        }
    }

    /**
     * true opens a loading dialog tied to no request; false closes whatever loading dialog is
     * showing.
     */
    public  void setProgressBar(boolean value) {
        if (value) {
            CommonUtilities.showLoading(context, null, "Loading...", false, false);
        } else {
            CommonUtilities.hideLoading();
        }
    }
}
