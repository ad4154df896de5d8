/*
 * Opens the payment page named by the "url" extra in a WebView and tracks the payment result shown
 * in that page. When a page finishes loading and its URL contains "cash" or
 * "payment_processor.php", injected script passes the page HTML back through the HTMLOUT bridge to
 * processHTML. processHTML sets paymentsucess from result markers it finds in the HTML, and
 * onBackPressed reads that flag. A ProgressDialog opens on the first resource load and closes when
 * a page finishes.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.userprofile.MyProfileTutor;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

public class PaymentWebView extends AppCompatActivity {

    private ProgressBar progress;
    ProgressDialog progressDialog;
    WebView web;
    /**
     * Written on the UI thread by processHTML's runnable and read in onBackPressed.
     */
    boolean paymentsucess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_webview);
        // Sets MyProfileTutor's static isRefresh flag each time this screen opens.
        MyProfileTutor.isRefresh = true;
        web = (WebView) findViewById(R.id.webview);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        progress.setIndeterminate(true);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        web.getSettings().setSupportMultipleWindows(false);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setSupportZoom(true);
        web.setVerticalScrollBarEnabled(false);
        web.setHorizontalScrollBarEnabled(false);
        web.setWebChromeClient(new WebChromeClient());
        web.getSettings().setDomStorageEnabled(true);
        // The name must match window.HTMLOUT in the script injected from onPageFinished.
        web.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

        CommonUtilities._Log(CommonUtilities.logs.e, "url=", getIntent().getExtras().getString("url"));

        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view,
                                        int errorCode,
                                        String description,
                                        String failingUrl) {
                web.loadUrl("about:blank");
            }

        });

        CommonUtilities._Log(CommonUtilities.logs.e, "url ", getIntent().getExtras().getString("url"));
        web.loadUrl(getIntent().getExtras().getString("url"));
        // A WebView keeps one client, so this one replaces the client set above and handles the
        // page events.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view,
                                        int errorCode,
                                        String description,
                                        String failingUrl) {
                web.loadUrl("about:blank");
            }

            // Every navigation is loaded in this same WebView, and returning true keeps it out of
            // an external browser. An empty back_to_app object is registered, which page script
            // can see only after a later page load.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                view.addJavascriptInterface(new Object() {
                    @JavascriptInterface
                    public void performClick() throws Exception {

                    }
                }, "back_to_app");
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // The null check creates the dialog only once, so it is shown at most once per
                // screen even after it is dismissed.
                if (progressDialog == null) {

                    progressDialog = new ProgressDialog(PaymentWebView.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            }

            public void onPageFinished(WebView view, String url) {
                // Relies on onLoadResource having created the dialog before the page finished.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progress.setVisibility(View.GONE);
                // "cash" is tested first, so a URL containing both strings takes this branch and
                // sends the raw innerHTML; the processor branch wraps it in a head tag.
                if (url.contains("cash")) {
                    view.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementsByTagName('html')[0].innerHTML);");
                } else if (url.contains("payment_processor.php")) {
                    view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }

            }

        });


    }


    /**
     * WebView calls bridge methods on a background thread, so flag and toast work is posted to the
     * UI thread.
     */
    class MyJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(final String html) {
            // process the html as needed by the app
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Markers are checked in order: success, then failure, then cash. HTML with
                    // none of them leaves the flag unchanged.
                    if (html.contains("PAY_SUCCESS_1")) {
                        Toast.makeText(PaymentWebView.this, "getresponse " + "", Toast.LENGTH_LONG).show();
                        paymentsucess = true;
                    } else if (html.contains("PAY_FAILURE_0")) {
                        Toast.makeText(PaymentWebView.this, "getresponse " + "", Toast.LENGTH_LONG).show();
                        paymentsucess = false;
                    } else if (html.contains("PAY_CASH_1")) {
                        paymentsucess = true;
                    }
                }
            });


            if (html.contains("cart")) {


            }


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // The payment flag decides whether the superclass back handling is invoked a second time.
        if (!paymentsucess) {


            super.onBackPressed();

        }

    }
}
