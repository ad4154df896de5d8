/*
 * Loads a ready URL from the "data" extra into a WebView and keeps all navigation inside it. The
 * spinner hides when a page finishes. Loading starts only if the network check passes; otherwise a
 * toast is shown and the page stays empty. A failed main page is replaced with a blank one, while
 * failed subresources are ignored. Page script can report payment markers through the HTMLOUT
 * bridge, which records the result in paymentsucess.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

public class PaymentWebviewNew extends AppCompatActivity {

    private boolean paymentsucess = false;
    ProgressBar progressBar1;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_webview_new);
        String data = getIntent().getStringExtra("data");
        progressBar1 = findViewById(R.id.progressBar1);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setSupportZoom(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        // Installed before loadUrl, so it also handles the first page.
        webView.setWebViewClient(new WebViewClient() {

            // Returning true after loading the URL here keeps links out of an external browser.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar1.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the main document blanks the view; a failing image or script
                // leaves the page as it is.
                if (request.isForMainFrame()) {
                    view.loadUrl("about:blank");
                }
            }

        });

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {

            webView.loadUrl(data);
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", data);
        } else {
            Toast.makeText(PaymentWebviewNew.this, getString(R.string.error_no_network), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Bridge calls arrive on a WebView background thread, so the flag is set on the UI thread.
     */
    class MyJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(final String html) {
            // process the html as needed by the app
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Success wins over failure and cash when several markers are present; HTML
                    // with none leaves the flag as it was.
                    if (html.contains("PAY_SUCCESS_1")) {
                        Toast.makeText(PaymentWebviewNew.this, "getresponse " + "", Toast.LENGTH_LONG).show();
                        paymentsucess = true;
                    } else if (html.contains("PAY_FAILURE_0")) {
                        Toast.makeText(PaymentWebviewNew.this, "getresponse " + "", Toast.LENGTH_LONG).show();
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
}
