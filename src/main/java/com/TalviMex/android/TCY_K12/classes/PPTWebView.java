/*
 * Shows a presentation in a WebView, either by loading a direct URL from the "pptlink" extra or by
 * filling an HTML asset template with the "link" extra. onCreate reads the extras, sets the
 * toolbar title from "header_txt" and calls linkLoad, which picks one of the two loaders. Each
 * loader configures the WebView and checks connectivity first; when offline it hides the WebView,
 * shows the no_network image and warns the user. Tapping that image retries the same path. A
 * connectivity receiver, registered in onResume and unregistered in onPause, toggles those two
 * views on network changes for the direct-link path.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

public class PPTWebView extends AppCompatActivity implements View.OnClickListener {

    WebView web;
    String link, header_txt;
    TextView text_header;
    ImageView home, no_network;
    /**
     * A non-empty value selects the direct-URL path; otherwise the asset template is used with
     * link.
     */
    String pptLink;
    /**
     * Holds the filled template so a retry from onClick can reload it without reading the asset
     * again.
     */
    String sb_new = "";
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_ppt);
        CommonUtilities.changeStatusbar(this);
        no_network = findViewById(R.id.no_network);

        web = (WebView) findViewById(R.id.webview);
        link = getIntent().getStringExtra("link");
        pptLink = getIntent().getStringExtra("pptlink");
        header_txt = getIntent().getStringExtra("header_txt");


        toolbar =  findViewById(R.id.web_header);
        toolbar.setTitleTextColor(ContextCompat.getColor( this,R.color.title_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(header_txt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        no_network.setOnClickListener(this);

        linkLoad();
    }
    public void linkLoad() {
        CommonUtilities._Log(CommonUtilities.logs.e,"WWW","pptLink="+pptLink);
        // The direct link wins whenever it is present and non-empty; link is then ignored.
        if (pptLink != null && !pptLink.equalsIgnoreCase("")) {
            CommonUtilities._Log(CommonUtilities.logs.e,"PPTWebView","else link="+pptLink);
            startPPTLinkWebView(pptLink);
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e,"PPTWebView","if link=");
            String file = "";
            // A failed asset read is ignored, leaving file as an empty string.
            try {
                file = CommonUtilities.readFromAssets(PPTWebView.this,"myhtml.html");
            } catch (Exception ex) {
            }
            // link is copied literally into the template, and a missing link is treated as
            // empty. If the asset read failed, file is empty and an empty page is loaded. "WxH"
            // becomes the fixed embed size 425x354.
            sb_new = file.replace("change", link == null ? "" : link).replaceAll("WxH","425x354");
            startWebView(sb_new);
        }

    }
    /**
     * Reacts to connectivity changes by swapping the WebView and the no_network image; it does not
     * reload the page.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only the direct-link path reacts; with an empty pptLink the receiver returns at
                // once.
                if(pptLink.equalsIgnoreCase(""))
                    return;
                // Any action other than the connectivity change, compared case-insensitively, is
                // ignored.
                if(intent.getAction() == null || !intent.getAction().contains(ConnectivityManager.CONNECTIVITY_ACTION)
                        || !intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION))
                    return;
                try {
                    if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                        CommonUtilities._Log(CommonUtilities.logs.e,"NET", "connected");
                        web.setVisibility(View.VISIBLE);
                        no_network.setVisibility(View.GONE);

                    } else {
                        CommonUtilities._Log(CommonUtilities.logs.e,"NET", "not connected");
                        web.setVisibility(View.GONE);
                        no_network.setVisibility(View.VISIBLE);
                        CommonUtilities.showToast(PPTWebView.this,"Please check your internet connection.");

                    }

                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e,"Receive exception=", e.toString());
                }

            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e,"Exception TEST DETAILS=", e.toString());
            }
        }
    };

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void startWebView(String sb_new) {
        try {


            web.setVisibility(View.VISIBLE);

            no_network.setVisibility(View.GONE);
            //WebView
            web.setInitialScale(1);
            web.getSettings().setLoadWithOverviewMode(true);
            web.getSettings().setUseWideViewPort(true);
            web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            web.setScrollbarFadingEnabled(false);

            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setBuiltInZoomControls(true);
            // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
            web.getSettings().setDisplayZoomControls(false);
            web.getSettings().setDomStorageEnabled(true);

            web.setWebChromeClient(new WebChromeClient());
            web.setWebViewClient(new WebViewClient() {
                // Created on the first resource load and shown once, then dismissed when the page
                // finishes; each call to this method installs a new client with its own dialog.
                ProgressDialog progressDialog;

                // Links clicked inside the embedded page are not followed.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return true;
                }

                @Override
                public void onLoadResource(WebView webView, String url) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(PPTWebView.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage("Loading...");
                        progressDialog.show();
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                }
            });

            if (NetworkStatus.getInstance(PPTWebView.this).isConnectedToInternet()) {

                // The template HTML is rendered directly as UTF-8 data with no base URL.
                web.loadDataWithBaseURL(null, sb_new, "text/html", "UTF-8", null);
            } else {
                web.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
                Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();


            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e,"Exception", "e=" + e);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void startPPTLinkWebView(final String url) {
        try {
            web.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            //WebView
            web.getSettings().setLoadWithOverviewMode(true);
            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setUseWideViewPort(true);

            //----------- below are to clear the previous data of webview----
            web.clearCache(true);
            web.clearHistory();
            web.clearView();
            web.clearDisappearingChildren();
            //----------
            web.setWebChromeClient(new WebChromeClient());
            web.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Followed links open inside this WebView rather than in another app.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                }
            });

            if (NetworkStatus.getInstance(PPTWebView.this).isConnectedToInternet()) {

                web.loadUrl(url);

            } else {
                web.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
                CommonUtilities.showToast(this,"Please check your internet connection.");
            }


        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e,"Exception", "e=" + e);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up acts as back; the superclass still receives the item afterwards.
            case android.R.id.home:
                onBackPressed();
                break;


        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Retries the same path linkLoad chose: the stored template when pptLink is empty,
        // otherwise the direct URL.
        if (view.getId() == R.id.no_network) {
            if(pptLink == null || pptLink.equalsIgnoreCase(""))
            {
                startWebView(sb_new);

            }else
            {
                startPPTLinkWebView(pptLink);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on each resume and paired with the unregister in onPause, so it only runs
        // while the screen is in the foreground.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws; the exception is caught and
            // printed.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
