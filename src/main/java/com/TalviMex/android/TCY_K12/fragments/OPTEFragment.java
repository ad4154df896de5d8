/*
 * Shows a web page in a WebView that fills the fragment. The URL is the link stored in preferences
 * under "opte_link", or one built from the domain URL and the stored beta_id when that link is
 * null or empty. onViewCreated resolves the link and wires the retry image, then calls query.
 * query loads the page only when a connection is present, and otherwise shows the image, whose tap
 * runs query again. The page can call back into the app through a JavaScript bridge named
 * ANDROID_FUNCTION, which can close the activity or hide the loader.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

public class OPTEFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so every instance of this fragment shares it; onDestroyView clears it only while it
     * still refers to this view's WebView.
     */
    public static WebView web;
    int pos = 0;
    String link;
    ImageView no_network;
    private String beta_id;
    View rootView;

    /**
     * Stores the given position and hides the soft keyboard for the host activity; it neither
     * reloads nor changes the page.
     */
    public void updateLayout(int position) {
        pos = position;

        CommonUtilities.hideKeyboard(getActivity());


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.webview, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        web = view.findViewById(R.id.webview);
        beta_id = SharedPrefManager.getPrefVal(getActivity(), "beta_id");
        CommonUtilities._Log(CommonUtilities.logs.e, "beta_id", "id=" + beta_id);
        this.link = SharedPrefManager.getPrefVal(getActivity(), "opte_link");
        // With no stored link the URL is the domain URL, then /steps/OPTE/opteresult.php?stuid=,
        // then the beta_id; a beta_id of 42 ends the URL with ?stuid=42.
        if (link == null || link.isEmpty())
            this.link = CommonUtilities.getDomainTwoUrl(getActivity()) + "/steps/OPTE/opteresult.php?stuid=" + beta_id;
        no_network = view.findViewById(R.id.no_network);
        no_network.setOnClickListener(this);

        // link and no_network must both be set before this call, because query reads them.
        query();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void query() {

        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            startWebView(link);
            // The retry image is hidden only once a load has started; offline it stays visible so
            // a tap can try again.
            no_network.setVisibility(View.GONE);

        } else {
            no_network.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void startWebView(String url) {
        // This loader is hidden by the page's STOPLOADING call or when onPageFinished runs.
        CommonUtilities.showLoading(getContext(), null, "Loading", false, false);
        // Together with overview mode and the wide viewport below, this lets the page lay out at
        // its own width and open zoomed out to fit the screen.
        web.setInitialScale(1);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        web.setScrollbarFadingEnabled(false);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setBuiltInZoomControls(false);
        web.getSettings().setDisplayZoomControls(false);
        web.getSettings().setDomStorageEnabled(true);
        JavaScriptInterface jsi = new JavaScriptInterface(getActivity());
        // Page scripts reach the inner JavaScriptInterface as window.ANDROID_FUNCTION, and only
        // its methods marked @JavascriptInterface can be called from there.
        web.addJavascriptInterface(jsi, "ANDROID_FUNCTION");
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new WebViewClient() {
            // Both overloads load each navigated URL in this same WebView and return true, so
            // links open inside the fragment; the String overload serves older platform versions
            // and the request overload newer ones.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                CommonUtilities._Log(CommonUtilities.logs.e, "shouldOverrideUrlLoading", "url=" + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                CommonUtilities._Log(CommonUtilities.logs.e, "N shouldOverrideUrlLoading", "request.getUrl()=" + request.getUrl().toString());
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            public void onPageFinished(WebView view, String url) {
                CommonUtilities.hideLoading();
            }

        });
        web.loadUrl(url);

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.no_network)
            query();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Because the field is static, it is cleared only when it holds this view's WebView, which
        // leaves in place a WebView set by another instance.
        if (web != null && rootView != null && web == rootView.findViewById(R.id.webview))
            web = null;
        rootView = null;
    }


    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void BACKBUTTONPRESS() {
            getActivity().finish();
        }

        @JavascriptInterface
        public void STOPLOADING() {
            CommonUtilities.hideLoading();
        }
    }

}
