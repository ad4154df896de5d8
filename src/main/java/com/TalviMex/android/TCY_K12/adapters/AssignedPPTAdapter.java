/*
 * Shows a RecyclerView of presentations, each row a web view with a topic, a name and a rating
 * button. onBindViewHolder picks how each row's WebView is filled. If the item has no direct
 * presentation link, an HTML asset is used as a template, with the item's embed id and a size
 * worked out from the screen put into it, and the result goes to startWebView. Otherwise the link
 * itself goes to startNewPPTWebView. Both loaders set up the same WebView options, and both show a
 * blank page when there is no internet connection. The screen that owns the list gets taps on the
 * rating button through ClickListener.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.PPTWebView;
import com.TalviMex.android.TCY_K12.classes.TutorAssignedPPTs;
import com.TalviMex.android.TCY_K12.model.ScheduleHandler;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class AssignedPPTAdapter extends RecyclerView.Adapter<AssignedPPTAdapter.ScheduleHolder> {

    /**
     * Static, so one list is shared by every instance of this adapter and lives on after the
     * adapter is gone.
     */
    public static List<ScheduleHandler> list = new ArrayList<ScheduleHandler>();
    ClickListener clickListener;
    Context context;
    String date = "";
    private String sb_new = "";

    /**
     * Leaves the shared static list as it is, so this adapter shows whatever an earlier instance
     * or addItem put there.
     */
    public AssignedPPTAdapter(Context context) {
        this.context = context;


    }

    /**
     * Writes over the shared static list, which also changes what any other live instance of this
     * adapter shows.
     */
    public AssignedPPTAdapter(Context mycontext, List<ScheduleHandler> mylist) {
        this.list = mylist;
        this.context = mycontext;
    }

    /**
     * Appends one item and redraws every row, not just the new one.
     */
    public void addItem(ScheduleHandler dataObj) {
        list.add(dataObj);
        notifyDataSetChanged();
    }

    /**
     * Holds the row's views so each bind does not look them up again.
     */
    public class ScheduleHolder extends RecyclerView.ViewHolder {
        WebView ppt_webview;
        RelativeLayout rl;
        Button rate_btn;
        ImageView status_image;
        RelativeLayout ppt_view;
        TextView text1, text2;
        CardView card_view;

        public ScheduleHolder(View itemView) {
            super(itemView);
            rl = (RelativeLayout) itemView.findViewById(R.id.ss);
            card_view=(CardView) itemView.findViewById(R.id.card_view);
            ppt_view = (RelativeLayout) itemView.findViewById(R.id.ppt_view);
            ppt_webview = (WebView) itemView.findViewById(R.id.ppt_webview);
            rate_btn = (Button) itemView.findViewById(R.id.rate_it);
            status_image = (ImageView) itemView.findViewById(R.id.status_img);
            text1 = (TextView) itemView.findViewById(R.id.text1);
            text2 = (TextView) itemView.findViewById(R.id.text2);
        }

    }

    @Override
    public ScheduleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only to get layout params, with attachToRoot false, because the
        // RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.assigned_ppt_row_new, parent, false);
        ScheduleHolder holder = new ScheduleHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ScheduleHolder holder, final int position) {
        holder.text1.setText(list.get(position).getTopic());
        holder.text2.setText(list.get(position).getPpt_name());
        //ppt
        if (list.get(position).getPptlink().equalsIgnoreCase("")) {
            CommonUtilities._Log(CommonUtilities.logs.e, "AssignedPPT", "if link=" + list.get(position).getPptlink());
            DisplayMetrics dm = new DisplayMetrics();
            ((TutorAssignedPPTs) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Example: on a 1080x1920 screen, height is 1920 / 7 = 274 (integer division) and
            // width is 1080 - 45 = 1035.
            int finalHeight = (dm.heightPixels / 7);
            int finalWidth = (dm.widthPixels - 45);

            CommonUtilities._Log(CommonUtilities.logs.e, "card=", "h=" + finalHeight + " w=" + finalWidth);
            String whole = "";
            // If the asset cannot be read, the error is swallowed and whole stays empty, so the
            // replacements below give an empty page.
            try {
                whole = CommonUtilities.readFromAssets(context, "myhtml.html");
            } catch (Exception e) {

            }
            // Every "change" in the template becomes the embed id and every "WxH" becomes the
            // size, for example "1035x274" on a 1080x1920 screen.
            sb_new = whole.replaceAll("change", list.get(position).getEmbedid()).replaceAll("WxH", finalWidth + "x" + finalHeight);

            startWebView(holder.ppt_webview, sb_new);
        }
        else
        {
            CommonUtilities._Log(CommonUtilities.logs.e, "AssignedPPT", "else link=" + list.get(position).getPptlink());
            startNewPPTWebView(holder.ppt_webview, list.get(position).getPptlink());
        }


        // The position is captured when the row is bound. This holds because addItem redraws all
        // rows, which binds the listener again.
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override


            public void onClick(View view) {
                // Sends both the embed id and the direct link, so the next screen can choose
                // between them the same way this adapter does.
                context.startActivity(new Intent(context, PPTWebView.class).putExtra("header_txt",list.get(position).getPpt_name())
                        .putExtra("link",list.get(position).getEmbedid()).putExtra("pptlink",list.get(position).getPptlink()));

            }
        });




        // Rating 1 shows an enabled "Rate it" button, 0 hides the button, and any other value
        // shows a disabled "Upcoming" label. Each branch sets visibility, which clears what a
        // recycled row showed before.
        if (list.get(position).getRating_alert() == 1) {
            holder.status_image.setImageResource(R.drawable.tick);
            holder.rate_btn.setVisibility(View.VISIBLE);
            holder.rate_btn.setEnabled(true);
            holder.rate_btn.setText("Rate it");
            // Views before Jelly Bean have no setBackground, so they use setBackgroundResource.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.rate_btn.setBackground(ContextCompat.getDrawable(context, R.drawable.white_with_blue_stroke_btn_states));
            } else {
                holder.rate_btn.setBackgroundResource(R.drawable.white_with_blue_stroke_btn_states);
            }
            holder.rate_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_icon, 0, 0, 0);
        } else if (list.get(position).getRating_alert() == 0) {
            holder.status_image.setImageResource(R.drawable.tick);
            holder.rate_btn.setVisibility(View.GONE);
        } else {
            holder.status_image.setImageResource(R.drawable.next);
            holder.rate_btn.setVisibility(View.VISIBLE);
            holder.rate_btn.setText("Upcoming");
            holder.rate_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.upcoming, 0, 0, 0);
            holder.rate_btn.setEnabled(false);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.rate_btn.setBackground(null);
            } else {
                holder.rate_btn.setBackgroundResource(0);
            }
        }

        // setClickListener must be called before the button is tapped. A disabled or hidden button
        // sends no clicks here.
        holder.rate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.ItemClicked(view, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        public void ItemClicked(View view, int position);
    }

    /**
     * Fills a WebView with HTML built in memory. It is called on every bind, so recycled rows get
     * their settings and cache reset again.
     */
    private void startWebView(WebView webView, String link_embed) { // for loading data in the webview...

        webView.getSettings().setLoadWithOverviewMode(true);
        // JavaScript is turned on because the embed page runs in the WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        // The WebView cache is shared by the whole app, so each bind also empties it for every
        // other WebView.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearDisappearingChildren();

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each followed link in this same view, and returning true stops Android
                // from handing the URL to another app.
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
            }

            public void onLoadResource(WebView view, String url) {
            }

        });

        // When offline a blank page is loaded, so a recycled view does not keep what it last showed.
        if (!NetworkStatus.getInstance(context).isConnectedToInternet()) {
            webView.loadUrl("about:blank");
        } else {
            webView.loadUrl("");
            // The HTML is passed as UTF-8 text, so a '%' or '#' in it is shown as written.
            webView.loadDataWithBaseURL(null, link_embed, "text/html", "UTF-8", null);

        }
    }

    /**
     * Same setup as startWebView, but the item's direct link is loaded as a URL instead of HTML
     * built in memory.
     */
    private void startNewPPTWebView(WebView webView, String link_embed) { // for loading data in the webview...

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearDisappearingChildren();

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
            }

            public void onLoadResource(WebView view, String url) {
            }

        });

        // As in startWebView, a blank page replaces whatever the recycled view showed before when
        // there is no connection.
        if (!NetworkStatus.getInstance(context).isConnectedToInternet()) {
            webView.loadUrl("about:blank");
        } else {
            webView.loadUrl(link_embed);


        }
    }

}
