/*
 * Shows a web page inside a WebView under a custom action bar, taking the address, header text and
 * a flag that hides the toolbar from the launching intent. startWebView configures the WebView,
 * keeps navigation inside it, shows a loading dialog on the first resource load and loads the
 * address only when the device is online. onPostCreate then looks for a notification payload
 * holding a JSON "link" and, if it parses, loads that address through startWebView. The custom
 * bar's home icon opens the dashboard that matches the stored user type, and the header text acts
 * as back.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import org.json.JSONObject;

public class WebLink extends AppCompatActivity implements View.OnClickListener {

    WebView web;
    String link, header_txt;
    /**
     * Read from the intent with a default of 0; only the value 1 hides the toolbar.
     */
    int is_header;
    Toolbar toolbar;
    TextView text_header;
    ImageView home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_class);
        Log.e("WEBLINK", "ACTIVITY");
        CommonUtilities.changeStatusbar(WebLink.this);
        web = ((WebView) findViewById(R.id.webview));
        link = getIntent().getStringExtra("link");
        CommonUtilities._Log(CommonUtilities.logs.e, "Analysis ", "Link  " + link);
        header_txt = getIntent().getStringExtra("header_txt");
        is_header = getIntent().getIntExtra("is_header", 0);
        Log.e("ISHEADER", "" + is_header);
        toolbar = (Toolbar) findViewById(R.id.web_header);
        setSupportActionBar(toolbar);

        if (is_header == 1) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }

        // A custom action bar layout replaces the default title, supplying the header text and
        // home icon that share this activity's click listener.
        ViewGroup viewGroup = ((ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null));
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        Drawable arrow = ContextCompat.getDrawable(WebLink.this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        arrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(arrow);
        getSupportActionBar().setCustomView(viewGroup);

        text_header = (TextView) viewGroup.findViewById(R.id.header_txt);
        text_header.setText(header_txt);
        home = (ImageView) viewGroup.findViewById(R.id.home);
        home.setOnClickListener(this);
        text_header.setOnClickListener(this);
        startWebView(link);
    }

    private void startWebView(final String url) {

        //Enable Javascript
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setDisplayZoomControls(false);
        web.getSettings().setDomStorageEnabled(true);
        // Each call installs a fresh client, so calling startWebView again starts with a new, not
        // yet created loading dialog.
        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new WebViewClient() {
            ProgressDialog progressDialog;

            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                webview.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {

                // The dialog is created and shown only on the first resource load for this client
                // and is never reset, so later page loads in the same client show no dialog.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(WebLink.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                }
            }

            public void onPageFinished(WebView view, String url) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    view.loadUrl("");
                }
            }
        });
        // When offline, a toast is shown and no page is requested.
        if (NetworkStatus.getInstance(WebLink.this).isConnectedToInternet()) {

            web.loadUrl(url);
        } else {
            Toast.makeText(WebLink.this, getString(R.string.error_no_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home:
                Intent intent = null;
                // The stored user type picks the home screen: 0 and 2 open B2CHomepage, 1 opens
                // SASHomepage and 8 opens TutorDashboardNew.
                switch (SharedPrefManager.getIntPrefVal(WebLink.this, "user_type")) {

                    case 0:
                        intent = new Intent(WebLink.this, B2CHomepage.class);
                        break;

                    case 1:
                        intent = new Intent(WebLink.this, SASHomepage.class);
                        break;

                    case 2:
                        intent = new Intent(WebLink.this, B2CHomepage.class);
                        break;
                    case 8:
                        intent = new Intent(WebLink.this, TutorDashboardNew.class);
                        break;

                }
                // CLEAR_TOP removes activities above an existing instance of the target so the
                // user lands back on that dashboard.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.header_txt:
                onBackPressed();
                break;

            // These two ids belong to the shared CommonUtilities dialog, whose buttons use this
            // listener; positive also closes the page.
            case R.id.positive:
                CommonUtilities.dialog.dismiss();
                WebLink.this.finish();
                break;

            case R.id.negative:
                CommonUtilities.dialog.dismiss();
                break;

            default:
                break;
        }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Intent intent = getIntent();
        intent.getIntExtra("type", 0);

        // The toolbar is hidden again here, matching the check in onCreate.
        if (is_header == 1) {
            toolbar.setVisibility(View.GONE);
        }

        // A notification launch carries a JSON string whose "link" replaces the page from the
        // "link" extra; if parsing fails, the exception is swallowed and the first page stays.
        String extras = intent.getExtras().getString("extras_for_notification");
        try {
            JSONObject jsonObject = new JSONObject(extras);
            String link = jsonObject.getString("link");
            startWebView(link);
        } catch (Exception e) {

        }

    }
}
