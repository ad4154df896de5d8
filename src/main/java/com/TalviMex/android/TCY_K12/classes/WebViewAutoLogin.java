/*
 * Shows a web page inside a WebView, either loading the "link" extra directly or, when
 * "get_auto_login" is 1, first posting that link to a login-link service and then loading the link
 * the service returns. onCreate reads the intent extras, sets up the toolbar, opens a loading
 * dialog and calls either getLink or startWebView. The service reply reaches getWebResponse, which
 * updates link, getAutoLogin and isHeader before calling startWebView. showView switches between
 * page, no-network image and toolbar visibility. Page scripts can close the activity or the dialog
 * through the ANDROID_FUNCTION object.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.fragments.TestHistoryFragment;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities.SERVICE_TYPE;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities.logs;

import okhttp3.FormBody;

import org.json.JSONObject;

import static com.TalviMex.android.TCY_K12.utils.CommonUtilities._Log;
import static com.TalviMex.android.TCY_K12.utils.CommonUtilities.checkSuccess;
import static com.TalviMex.android.TCY_K12.utils.CommonUtilities.hideLoading;
import static com.TalviMex.android.TCY_K12.utils.CommonUtilities.sendErrorReport;
import static com.TalviMex.android.TCY_K12.utils.CommonUtilities.showLoading;
import static com.TalviMex.android.TCY_K12.utils.CommonUtilities.showSnack;

public class WebViewAutoLogin extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {

    WebView web;
    ImageView noNetwork;
    /**
     * View codes for showView, which switches on the literals 0 to 4, so these values must stay in
     * step with its cases.
     */
    int SHOW_NO_NETWORK = 0;
    int SHOW_CONTENT = 1;
    int SHOW_SOMETHING = 2;
    int SHOW_HEADER = 3;
    int HIDE_HEADER = 4;
    String link = "";
    Toolbar toolbar;
    String header_txt;
    boolean isAppinBg = true;
    private RelativeLayout parent;
    /**
     * Encrypted form body built from the link in getLink; it is rebuilt on every request.
     */
    private FormBody.Builder params;
    private View viewshadow;
    /**
     * 0 shows the toolbar and its shadow; any other value hides them.
     */
    private int isHeader;
    /**
     * 1 means the link must first be exchanged through the login-link service. getWebResponse
     * resets it to 0 after a successful reply, so a later retry loads the returned link directly.
     */
    private int getAutoLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_auto_login);
        parent = (RelativeLayout) findViewById(R.id.parent);
        web = (WebView) findViewById(R.id.webview);

        // Remote debugging of page contents is a process-wide static switch, turned on only when
        // the app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(isDebuggableBuild());
        }
        link = getIntent().getStringExtra("link");
        _Log(logs.e, "WebLink", "link=" + link);
        header_txt = getIntent().getStringExtra("header_txt");
        _Log(logs.e, "header_txt", "header text =" + header_txt);

        toolbar = (Toolbar) findViewById(R.id.web_header);
        viewshadow = findViewById(R.id.viewshadow);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The stock back arrow is tinted white with SRC_ATOP so it shows on the toolbar.
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        setTitle(header_txt);

        // Static flag on TestHistoryFragment, set here and again in onBackPressed.
        TestHistoryFragment.isChellangeUpdate = true;
        getAutoLogin = getIntent().getIntExtra("get_auto_login", 0);
        isHeader = getIntent().getIntExtra("is_header", 0);

        // Auto-login pages are shown without the toolbar
        isHeader = getAutoLogin == 1 ? getAutoLogin : isHeader;
        // With get_auto_login 0 and is_header 2, isHeader stays 2 and the toolbar is hidden; only
        // 0 shows it.
        if (isHeader == 0) {
            showView(SHOW_HEADER);
        } else {
            showView(HIDE_HEADER);
        }


        // Codes 0 to 2 of showView touch noNetwork, so they must not run before this lookup; the
        // header codes above only touch toolbar and viewshadow.
        noNetwork = (ImageView) findViewById(R.id.no_network);
        noNetwork.setOnClickListener(this);
        // Only hideLoading closes this dialog: on the failure branches in getWebResponse, when
        // there is no network, or when the page calls ANDROID_FUNCTION.STOPLOADING(). A finished
        // page load does not close it.
        showLoading(this, null, "Loading...", false, false);

        if (getAutoLogin == 1) {
            getLink(link);
        } else {
            startWebView(link);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.no_network:
                // Retry repeats the login-link request until it has succeeded, then loads the
                // current value of link straight into the WebView.
                if (getAutoLogin == 1) {
                    getLink(link);
                } else {
                    startWebView(link);
                }
                break;
        }
    }

    /**
     * Applies the settings again on every call, including retries, then loads the URL if the
     * device is online; offline it closes the dialog and shows the retry image.
     */
    private void startWebView(String url) {
        if (NetworkStatus.getInstance(WebViewAutoLogin.this).isConnectedToInternet()) {
            showView(SHOW_CONTENT);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(isDebuggableBuild());
            }

            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setBuiltInZoomControls(true);
            // Pages call these methods as ANDROID_FUNCTION.BACKBUTTONPRESS() and
            // ANDROID_FUNCTION.STOPLOADING().
            web.addJavascriptInterface(new AndroidJSInterface(this), "ANDROID_FUNCTION");
            web.getSettings().setDisplayZoomControls(false);
            // Clearing the cache together with LOAD_NO_CACHE makes each load fetch the page from
            // the network.
            web.clearCache(true);
            web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            web.setWebChromeClient(new WebChromeClient());

            web.setWebViewClient(new WebViewClient() {
                // Every link the page follows is loaded in this same WebView, so navigation stays
                // inside the activity instead of opening another app.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onLoadResource(WebView view, String url) {

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }
            });

            web.loadUrl(url);
        } else {
            hideLoading();
            showView(SHOW_NO_NETWORK);
        }
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the application flags.
     */
    private boolean isDebuggableBuild() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Codes 0 to 2 set page and retry-image visibility, codes 3 and 4 set toolbar and shadow
     * visibility, and each call changes only one of these two groups. Code 2 hides both page and
     * image, leaving only a snackbar message.
     */
    private void showView(int which) {
        switch (which) {
            case 0:
                web.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                break;
            case 1:
                web.setVisibility(View.VISIBLE);
                noNetwork.setVisibility(View.GONE);
                break;
            case 2:
                web.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                break;
            case 3:
                toolbar.setVisibility(View.VISIBLE);
                viewshadow.setVisibility(View.VISIBLE);
                break;
            case 4:
                toolbar.setVisibility(View.GONE);
                viewshadow.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back key, including the task-root check in onBackPressed.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            // Hides the soft keyboard first, then opens the dashboard; CLEAR_TOP finishes this
            // activity only if a dashboard instance already sits below it in the task.
            case R.id.action_home:
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                Intent intent = new Intent(this, TutorDashboardNew.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops, empties and destroys the WebView when the window goes away; the field is not cleared,
     * so the view must not be used afterwards. Any exception is only logged.
     */
    @Override
    public void onDetachedFromWindow() {
        _Log(logs.e, "WebLink", "onDetachedFromWindow");
        super.onDetachedFromWindow();
        try {
            if (web != null) {
                web.stopLoading();
                web.removeAllViews();
                web.destroy();
            }
        } catch (Exception e) {
            _Log(logs.e, "exc=", "=" + e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // As the last activity of its task, back opens the dashboard instead of leaving the app;
        // this activity is not finished in that branch.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, TutorDashboardNew.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        TestHistoryFragment.isChellangeUpdate = true;
    }

    /**
     * The parameter shadows the field. The reply comes back asynchronously through getWebResponse
     * with USER_LOGIN_LINK. The page view is made visible before the call, so it sits blank behind
     * the loading dialog until the reply arrives.
     */
    public void getLink(String link) {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            params = CommonUtilities.getEncryptedBody(this, link);
            CallAddr call = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/userLoginLink ", params, SERVICE_TYPE.USER_LOGIN_LINK, this);
            showView(SHOW_CONTENT);
            call.execute();
        } else {
            hideLoading();
            showView(SHOW_NO_NETWORK);
        }
    }

    @Override
    public void getWebResponse(String output, SERVICE_TYPE serviceType) {
        // A reply of "problem", in any letter case, only closes the dialog and leaves every view
        // as it was.
        if (output.equalsIgnoreCase("problem")) {
            hideLoading();
            return;
        }

        // Only USER_LOGIN_LINK replies are handled; any other service type is ignored.
        switch (serviceType) {
            case USER_LOGIN_LINK:
                try {
                    JSONObject object = new JSONObject(output);
                    // On success the reply decides the toolbar afresh: a missing is_header counts
                    // as 0 and shows it even though onCreate hid it for auto-login, while
                    // "is_header": 1 hides it.
                    if (checkSuccess(output)) {
                        link = object.getString("link");
                        getAutoLogin = 0;
                        isHeader = object.has("is_header") ? object.getInt("is_header") : 0;
                        if (isHeader == 0) {
                            showView(SHOW_HEADER);
                        } else {
                            showView(HIDE_HEADER);
                        }
                        // The dialog stays open here, and startWebView checks the network again,
                        // so the retry image can still appear.
                        startWebView(link);
                    } else {
                        hideLoading();
                        // If the failure reply has no "message" key, getString throws and the
                        // catch below shows the generic message instead.
                        showSnack(parent, object.getString("message"));
                        showView(SHOW_SOMETHING);
                    }
                } catch (Exception e) {
                    hideLoading();
                    e.printStackTrace();
                    sendErrorReport(this, serviceType, output, e);
                    showSnack(parent, "An error occurred! Please try again.");
                    showView(SHOW_SOMETHING);
                }
                break;
        }
    }

    /**
     * Methods marked with JavascriptInterface are the only ones the page can call, and WebView
     * runs them on a thread other than the main thread.
     */
    public class AndroidJSInterface {
        WebViewAutoLogin webLink;

        AndroidJSInterface(WebViewAutoLogin webLink) {
            this.webLink = webLink;
        }

        @JavascriptInterface
        public void BACKBUTTONPRESS() {

            _Log(logs.e, "Weblink", "BACKBUTTONPRESS");
            // Closes the activity directly, skipping the task-root check and the flag update that
            // onBackPressed performs.
            finish();
        }

        @JavascriptInterface
        public void STOPLOADING() {
            _Log(logs.e, "Weblink", "STOPLOADING");
            // Lets the page end the loading dialog opened in onCreate once its content is ready.
            hideLoading();
        }
    }
}
