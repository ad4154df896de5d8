/*
 * Opens a test page in a WebView. onCreate gathers test details from intent extras, user and
 * client ids from shared preferences, and app and device details, then appends them as query
 * parameters to the "url" extra. It posts the load to the main thread's queue. Page script can
 * call back through an object exposed as ANDROID_FUNCTION to close the activity or hide the
 * loading spinner, and followed links load in the same WebView.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

public class TestPlatformWebView extends AppCompatActivity {
    String test_name,test_id,category_id,t_taken_id,
            user_id,beta_id,platform,app_name,version,client_id,url,device_id;
    ProgressBar progressBar;

    WebView webview;
    String builtUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);
        webview = (WebView)findViewById(R.id.webview);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Extras that are absent leave their field null.
        if(getIntent().hasExtra("test_id"))
            test_id = getIntent().getStringExtra("test_id");
        if(getIntent().hasExtra("test_name"))
            test_name = getIntent().getStringExtra("test_name");
        if(getIntent().hasExtra("cat_id"))
            category_id = getIntent().getStringExtra("cat_id");
        if(getIntent().hasExtra("ttakenId"))
            t_taken_id = getIntent().getStringExtra("ttakenId");
        user_id = SharedPrefManager.getPrefVal(this,"user_id");
        beta_id = SharedPrefManager.getPrefVal(this,"k12_linked_id");
        platform = "android";
        app_name = getPackageName();
        version = String.valueOf(CommonUtilities.getAppVersion(this));
        client_id = SharedPrefManager.getPrefVal(TestPlatformWebView.this,"client_id");
        device_id = CommonUtilities.deviceID(TestPlatformWebView.this);
        url = getIntent().getStringExtra("url");
        setTitle(test_name);

        progressBar.setIndeterminate(true);

        // Uri.parse needs the "url" extra to be present; appendQueryParameter URL-encodes each
        // value and keeps any query the url already has.
        builtUrl = Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("test_id", test_id)
                .appendQueryParameter("test_name", test_name)
                .appendQueryParameter("category_id", category_id)
                .appendQueryParameter("user_id", user_id)
                .appendQueryParameter("beta_id", beta_id)
                .appendQueryParameter("platform", platform)
                .appendQueryParameter("app_name", app_name)
                .appendQueryParameter("version", version)
                .appendQueryParameter("client_id", client_id)
                .appendQueryParameter("t_taken_id", t_taken_id)
                .appendQueryParameter("device_id", device_id)
                .build().toString();

        // Because loadUrl only posts the load, it runs after onCreate returns, when the JavaScript
        // interface, the JavaScript setting and the client below are already in place.
        loadUrl(builtUrl);

        JavaScriptInterface JSInterface = new JavaScriptInterface(this);
        webview.addJavascriptInterface(JSInterface, "ANDROID_FUNCTION");
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webview.setWebViewClient(new MyWebViewClient());

    }

    void loadUrl(final String url){
        // The Handler binds to the looper of the calling thread, here the main thread, so the
        // WebView is touched on the UI thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // When offline, nothing loads and the spinner is hidden; there is no retry.
                // clearCache(true) also drops disk-cached files, so the page is fetched fresh.
                if(NetworkStatus.getInstance(TestPlatformWebView.this).isConnectedToInternet()){
                    webview.clearCache(true);
                    webview.loadUrl(url);
                }else{
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning true after loading the link into the same view keeps navigation inside
            // this WebView instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
        }
        // Returning true reports the home item as consumed; other items fall through to the
        // superclass.
        if (handled) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * WebView calls these methods on a background thread rather than the UI thread, which is why
     * STOPLOADING moves its view change onto the UI thread.
     */
    public class JavaScriptInterface
    {
        Context mContext;

        JavaScriptInterface(Context c)
        {
            mContext = c;
        }

        @JavascriptInterface
        public void BACKBUTTONPRESS()
        {
            finish();
        }

        @JavascriptInterface
        public void STOPLOADING()
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }
}
