/*
 * Binds schedule rows of two kinds into a RecyclerView: activity rows that show topic, activity
 * name and description, and presentation rows that embed a slide viewer in a WebView. Each
 * ScheduleHandler's getType value picks both the layout in onCreateViewHolder and which views the
 * holder looks up, so the bind code touches only the views that type found. A presentation row
 * with no pptlink gets an HTML page built from the myhtml.html asset, with the embed id and a size
 * from the screen metrics put into it; otherwise the link is loaded directly. Row taps open
 * PPTWebView, and rate-button taps go to the ClickListener set through setClickListener.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import com.TalviMex.android.TCY_K12.classes.TutorScheduleNew;
import com.TalviMex.android.TCY_K12.model.ScheduleHandler;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.List;

/**
 * TutorScheduleNew schedule adapter
 */
public class ScheduleAdapterNew extends RecyclerView.Adapter<ScheduleAdapterNew.ScheduleHolder> {

    /**
     * For presentation rows with an empty pptlink this must be a TutorScheduleNew activity,
     * because its window manager is read for the screen size.
     */
    Context context;
    List<ScheduleHandler> list;
    String date = "";
    private final LayoutInflater mInflater;
    /**
     * View type values that getType on each ScheduleHandler is expected to return; they select
     * both the row layout and the holder's view lookups.
     */
    private static final int TYPE_PPT = 1, TYPE_ACTIVITY = 2;

    public ScheduleAdapterNew(Context context, List<ScheduleHandler> list1) {
        this.list = list1;
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ScheduleAdapterNew.ScheduleHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // This is the default layout; a viewType matching neither constant keeps it, but the
        // holder then finds none of its views.
        View mItem = mInflater.inflate(R.layout.schedule_row_new, parent, false);
        switch (viewType) {

            case TYPE_PPT:
                mItem = mInflater.inflate(R.layout.schedule_row_new, parent, false);
                break;


            case TYPE_ACTIVITY:
                mItem = mInflater.inflate(R.layout.schedule_activity_row_new, parent, false);
                break;
        }
        ScheduleHolder new_holder = new ScheduleHolder(mItem, viewType);

        return new_holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The model's own type is used as the view type, so RecyclerView recycles presentation
        // holders and activity holders separately.
        return list.get(position).getType();
    }

    @Override
    public void onBindViewHolder(final ScheduleAdapterNew.ScheduleHolder holder, int position) {

        // Activity holders only look up text1 to text3, so this branch must not touch the web view
        // or the rate button.
        if (list.get(position).getType() == TYPE_ACTIVITY) {
            holder.text1.setText(list.get(position).getTopic());
            holder.text2.setText(list.get(position).getActivityName());
            holder.text3.setText(list.get(position).getDesc());

        } else {
            holder.text1.setText(list.get(position).getTopic());
            holder.text2.setText(list.get(position).getPpt_name());
            String sb = "";
            String pptlink = list.get(position).getPptlink();

            // An empty link means the slide is embedded by id through the HTML template instead of
            // being loaded as a URL.
            if (pptlink.equalsIgnoreCase("")) {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                ((TutorScheduleNew) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                // The frame size comes from the screen size in pixels: on a 1080x1920 display the
                // height is 1920/7 = 274 and the width is 1080-45 = 1035.
                int height = displaymetrics.heightPixels / 7;
                int width = displaymetrics.widthPixels - 45;

                CommonUtilities._Log(CommonUtilities.logs.e, "card=", "h=" + height + " w=" + width);

                // If the asset read throws, sb keeps its initial value and the replacements below
                // run on that value.
                try {
                    sb = CommonUtilities.readFromAssets(context, "myhtml.html");
                } catch (Exception e) {

                }
                // Both replaceAll arguments are a regular expression and a replacement pattern:
                // every 'change' becomes the embed id and every 'WxH' becomes, for example,
                // '1035x274'.
                sb_new = sb.replaceAll("change", list.get(position).getEmbedid()).replaceAll("WxH", width + "x" + height);
                startWebView(holder.ppt_webview, sb_new);
            } else {

                CommonUtilities._Log(CommonUtilities.logs.e, "AssignedPPT", "else link=" + list.get(position).getPptlink());
                startNewPPTWebView(holder.ppt_webview, list.get(position).getPptlink());
            }
            // The listener reads the holder's current adapter position at tap time rather than the
            // bound position, so it stays correct after items move.
            holder.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // NO_POSITION is returned while the item is being removed or the data is being
                    // refreshed; a tap then does nothing.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;

                    context.startActivity(new Intent(context,
                            PPTWebView.class).putExtra("header_txt", list.get(holder.getAdapterPosition()).getPpt_name())
                            .putExtra("link", list.get(holder.getAdapterPosition()).getEmbedid()).putExtra("pptlink", list.get(holder.getAdapterPosition()).getPptlink()));

                }
            });

            // Only a rating_alert of 1 shows the button; any other value hides it.
            if (list.get(position).getRating_alert() == 1) {
                holder.rate_btn.setVisibility(View.VISIBLE);
                holder.rate_btn.setEnabled(true);
                holder.rate_btn.setText(" Rate your class");
                // setBackground exists from API 16; older devices fall back to setting the
                // resource id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    holder.rate_btn.setBackground(ContextCompat.getDrawable(context, R.drawable.white_with_blue_stroke_btn_states));
                } else {
                    holder.rate_btn.setBackgroundResource(R.drawable.white_with_blue_stroke_btn_states);
                }

                holder.rate_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_icon, 0, 0, 0);

            } else {
                holder.rate_btn.setVisibility(View.GONE);
            }
            holder.rate_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setClickListener must have been called before the first tap, because
                    // clickListener is used directly here.
                    clickListener.ItemClicked(v, holder.getAdapterPosition());
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Looks up views by view type: presentation rows get the container, web view and rate button,
     * and activity rows get only three texts; the fields for the other type stay null.
     */
    class ScheduleHolder extends RecyclerView.ViewHolder {

        TextView text1, text2, text3;
        RelativeLayout rl;
        RelativeLayout ppt_view;
        ImageView status_image;
        WebView ppt_webview;
        Button rate_btn;
        CardView card_view;

        ScheduleHolder(View itemView, int ViewType) {
            super(itemView);

            switch (ViewType) {

                case TYPE_PPT:
                    rl = (RelativeLayout) itemView.findViewById(R.id.ss);
                    card_view = (CardView) itemView.findViewById(R.id.card_view);
                    ppt_view = (RelativeLayout) itemView.findViewById(R.id.ppt_view);
                    ppt_webview = (WebView) itemView.findViewById(R.id.ppt_webview);
                    rate_btn = (Button) itemView.findViewById(R.id.rate_it);
                    status_image = (ImageView) itemView.findViewById(R.id.status_img);
                    text1 = (TextView) itemView.findViewById(R.id.text1);
                    text2 = (TextView) itemView.findViewById(R.id.text2);
                    break;


                case TYPE_ACTIVITY:
                    text1 = (TextView) itemView.findViewById(R.id.text1);
                    text2 = (TextView) itemView.findViewById(R.id.text2);
                    text3 = (TextView) itemView.findViewById(R.id.text3);
                    break;
            }
        }
    }

    ClickListener clickListener;

    public interface ClickListener {
        void ItemClicked(View view, int position);
    }

    public void setClickListener(ClickListener clicklistener) {
        this.clickListener = clicklistener;
    }

    /**
     * Holds the HTML most recently built in onBindViewHolder; each bind of an embedded row
     * overwrites it and reads it right away.
     */
    private String sb_new = "";

    /**
     * Sets up the WebView to fit a wide page to the screen width with JavaScript and DOM storage
     * on, then loads the given HTML string, not a URL, only while a network connection is
     * reported.
     */
    private void startWebView(WebView myWebView, String url) {
        // Scale 1, together with overview mode and the wide viewport, lets the page zoom out to
        // fit the card width.
        myWebView.setInitialScale(1);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.setScrollbarFadingEnabled(true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setDisplayZoomControls(false);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.setWebChromeClient(new WebChromeClient());

        myWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // load the requested url inside this WebView
                view.loadUrl(url);
                // Returning true marks the navigation as handled, so the WebView does not pass it
                // to another app.
                return true;
            }

            public void onLoadResource(WebView view, String url) {

            }

            public void onPageFinished(WebView view, String url) {

            }
        });

        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            // A null base URL loads the string as the page's markup; when offline nothing is
            // loaded into this WebView.
            myWebView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
        }
    }

    /**
     * Loads a presentation URL directly, first clearing the cache and history that a recycled
     * WebView may carry from an earlier row; like startWebView, it loads only while connected.
     */
    private void startNewPPTWebView(WebView myWebView, String url) {

        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.clearCache(true);
        myWebView.clearHistory();
        myWebView.clearDisappearingChildren();
        myWebView.setWebChromeClient(new WebChromeClient());

        myWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // load the requested url inside this WebView
                view.loadUrl(url);
                return true;
            }

            public void onLoadResource(WebView view, String url) {

            }

            public void onPageFinished(WebView view, String url) {

            }
        });

        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            myWebView.loadUrl(url);
        }
    }

}
