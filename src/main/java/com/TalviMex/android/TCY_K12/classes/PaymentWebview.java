/*
 * Starts a payment by loading a payment processor URL built from the stored user_id and the mode
 * and Product_Id extras. It uses the same HTMLOUT bridge as the other payment screen: after a
 * "cash" or "payment_processor.php" page finishes, its HTML is passed to processHTML, which sets
 * paymentsucess from result markers. On back, a recorded success sends the user to B2CHomepage
 * with the task cleared above it.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

public class PaymentWebview extends AppCompatActivity {

    private ProgressBar progress;
    ProgressDialog progressDialog;
    WebView web;
    boolean paymentsucess = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paymentweb);

        web=(WebView)findViewById(R.id.webpayment);
        progress=(ProgressBar)findViewById(R.id.progressBar);
        progress.setIndeterminate(true);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        web.getSettings().setSupportMultipleWindows(false);
        web.getSettings().setSupportZoom(false);
        web.setVerticalScrollBarEnabled(false);
        web.setHorizontalScrollBarEnabled(false);
        web.setWebChromeClient(new WebChromeClient());
        web.getSettings().setDomStorageEnabled(true);
        web.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");


        String  mode=getIntent().getExtras().getString("mode");
        String productId=getIntent().getExtras().getString("Product_Id");
        getIntent().getExtras().getInt("user_type");
        // The user_id preference is sent as the user_id query value.
        String TOKEN= SharedPrefManager.getPrefVal(PaymentWebview.this, "user_id");

        // mode and productId go into the query string exactly as received; tutor_id, platform,
        // action and user_type are fixed values.
        web.loadUrl(CommonUtilities.getDomainTwoUrl(PaymentWebview.this) + "/k12/ccpayment/payment_processor_user.php?user_id="+TOKEN+"&product_id="+productId+"&tutor_id=0001&platform=android&mode="+mode+"&action=mobile_payment&user_type=2");
        // Set after loadUrl, so the first page's callbacks reach this client.
        web.setWebViewClient(new WebViewClient(){
            // Keeps every navigation inside this WebView and registers an empty back_to_app object
            // for pages loaded later.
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
            }

            public void onPageFinished(WebView view, String url) {
                // Hides the spinner after any page finishes; only URLs containing "cash" or
                // "payment_processor.php" send their HTML back.
                progress.setVisibility(View.GONE);
                if (url.contains("cash")) {
                    view.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementsByTagName('html')[0].innerHTML);");
                } else if (url.contains("payment_processor.php")) {
                    view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }


            }

        });


        CommonUtilities.changeStatusbar(PaymentWebview.this);

    }


    /**
     * Runs on a WebView background thread, so result handling is posted to the UI thread.
     */
    class MyJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(final String html) {
            // process the html as needed by the app
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Success is checked before failure and cash; HTML without any marker keeps
                    // the previous flag value.
                    if (html.contains("PAY_SUCCESS_1")) {
                        Toast.makeText(PaymentWebview.this, "getresponse " + "", Toast.LENGTH_LONG).show();
                        paymentsucess = true;
                    } else if (html.contains("PAY_FAILURE_0")) {
                        Toast.makeText(PaymentWebview.this, "getresponse " + "", Toast.LENGTH_LONG).show();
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
    public void onBackPressed(){

        super.onBackPressed();

        // On success the user goes to B2CHomepage; CLEAR_TOP reuses an existing instance in the
        // task and drops the activities above it.
        if(paymentsucess)
        {
            Intent i = new Intent(PaymentWebview.this,B2CHomepage.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        else
        {



            super.onBackPressed();

        }

    }
}
