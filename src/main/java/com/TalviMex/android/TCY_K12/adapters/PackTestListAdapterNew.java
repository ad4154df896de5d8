/*
 * Feeds a RecyclerView with one header at position 0 followed by one row per PackTestListHandler,
 * so each list index is the adapter position minus one. The header shows attempted and pending
 * counts and builds a row of equal-width tabs from the first TestScreenHeader's labels. Tapping a
 * tab restyles every tab and calls setlist on the context, which must be a PackTestListNew.
 * Tapping a test row writes the topic id, topic name and subject to shared preferences and then
 * opens TestList.
 */
package com.TalviMex.android.TCY_K12.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.PackTestListNew;
import com.TalviMex.android.TCY_K12.classes.TestList;
import com.TalviMex.android.TCY_K12.model.PackTestListHandler;
import com.TalviMex.android.TCY_K12.model.TestScreenHeader;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.util.ArrayList;

public class PackTestListAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Rows shown after the header; when it is null, only the header is shown.
     */
    private ArrayList<PackTestListHandler> mItemList;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    int[] colors;
    Context context;
    HeaderView head;

    /**
     * Tab views built during the last header bind, indexed by tab number; click handlers search
     * this list by view id, so it is cleared and rebuilt on every header bind.
     */
    public ArrayList<TextView> arrtext_view = new ArrayList<TextView>();
    TextView tab_txt;
    int selected_tab, seletedpos = 0;
    private ArrayList<TestScreenHeader> header;
    ArrayList<String> tabs;
    Typeface calibri;
    Typeface bebas;


    public PackTestListAdapterNew(Context context, ArrayList<TestScreenHeader> mheader, ArrayList<PackTestListHandler> list) {
        super();
        this.mItemList = list;
        this.context = context;
        this.header = mheader;
        tabs = new ArrayList<>();

        colors = new int[]{
                ContextCompat.getColor(context, R.color.col1),
                ContextCompat.getColor(context, R.color.col2),
                ContextCompat.getColor(context, R.color.col3),
                ContextCompat.getColor(context, R.color.col4),
                ContextCompat.getColor(context, R.color.col5),
                ContextCompat.getColor(context, R.color.col6),
        };
        // Fonts are loaded from assets once per adapter instance.
        calibri = Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf");
        bebas = Typeface.createFromAsset(context.getAssets(), "fonts/bebas_o.ttf");

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view type comes from getItemViewType: position 0 inflates the header layout and
        // every other position inflates the row layout, both without attaching to the parent.
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.action_bar_topic_screen, parent, false);
            return new HeaderView(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pack_test_list_row, parent, false);
            return new PackTestListViewHolder(v);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof PackTestListViewHolder) {
            PackTestListViewHolder viewHolder = (PackTestListViewHolder) holder;
            // position 0 is the header, so list items are offset by one
            final int _pos = position - 1;
            String topic_name = mItemList.get(_pos).getTopicName();
            viewHolder.testname.setText(topic_name);

            // A non-zero online count shows both the objective and subjective totals; a zero count
            // shows only the subjective total from getOffline.
            if (mItemList.get(_pos).getOnline() != 0) {
                viewHolder.online.setText("Objective " + mItemList.get(_pos).getOnline() + " | Subjective " + mItemList.get(_pos).getOffline());
            } else {
                viewHolder.online.setText("Subjective " + mItemList.get(_pos).getOffline());
            }
            // The colour is chosen by adapter position, not list index, so the first row (position
            // 1) gets colors[1] and position 6 wraps back to colors[0].
            viewHolder.view.setBackgroundColor(colors[position % 6]);

            // The listener captures the bound position, and position - 1 maps it back to the same
            // list index as _pos.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, TestList.class);

                    // The intent carries no extras, so the chosen topic reaches TestList only
                    // through these preference keys, all of which are written before
                    // startActivity.
                    SharedPrefManager.setLongPrefVal(context, "topic_id", mItemList.get(position - 1).getTopic_id());
                    SharedPrefManager.setPrefVal(context, "topic_name", mItemList.get(position - 1).getTopicName());
                    SharedPrefManager.setPrefVal(context, "selected_subject", mItemList.get(position - 1).getSubName());
                    context.startActivity(intent);
                }
            };
            // Both the name and the whole row get the same listener, so a tap on either opens the
            // same test list.
            viewHolder.testname.setOnClickListener(listener);
            viewHolder.itemView.setOnClickListener(listener);

        } else if (holder instanceof HeaderView) {
            // The header holder is kept in a field so it can be reached outside of binding.
            head = (HeaderView) holder;

            // Position is always 0 here, so the counts come from header.get(0); concatenating with
            // an empty string turns the numbers into text.
            head.attempted_val.setText("" + header.get(position).getAttempted());
            head.pending_val.setText("" + header.get(position).getUnattempted());
            head.total_val.setText("" + header.get(position).getTotalTests());
            // The total is filled in and styled but kept hidden.
            head.total_val.setVisibility(View.GONE);

            CommonUtilities.setTypeface(context, head.attempted_val, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.BEBAS, 0);
            CommonUtilities.setTypeface(context, head.pending_val, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.BEBAS, 0);
            CommonUtilities.setTypeface(context, head.total_val, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.BEBAS, 0);

            // Tabs are rebuilt from scratch on each bind: old views are removed and arrtext_view
            // is emptied first, otherwise a rebind would append a second set of tabs and leave
            // stale views in the click lookup.
            tabs = header.get(position).getTabs_txt();
            arrtext_view.clear();
            if (head.tabs.getChildCount() > 0) {
                head.tabs.removeAllViews();
            }

            for (int i = 0; i < tabs.size(); i++) {

                tab_txt = new TextView(context);
                // A width of 0 with weight 1 gives every tab an equal share of the row; the height
                // comes from the padding50 dimension.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) context.getResources().getDimension(R.dimen.padding50), 1);
                tab_txt.setLayoutParams(params);
                tab_txt.setGravity(Gravity.CENTER);
                tab_txt.setTextColor(Color.parseColor("#eeeeee"));
                tab_txt.setTextSize(16);
                tab_txt.setPadding(5, 5, 5, 0);

                // The view id equals the tab index, which is how the click handler matches the
                // tapped view in arrtext_view.
                tab_txt.setId(i);
                // The selected tab is read from the first list item's getSeletedpos, because
                // position is 0 here; with a null or empty list every tab is drawn unselected.
                if (mItemList != null && !mItemList.isEmpty() && mItemList.get(position).getSeletedpos() == i) {
                    selected_tab = i;
                    tab_txt.setTextColor(Color.parseColor("#ffffff"));
                    tab_txt.setBackgroundResource(R.drawable.selected);
                } else {


                    tab_txt.setTextColor(Color.parseColor("#cccccc"));
                    tab_txt.setBackgroundResource(R.drawable.unselected_sub);

                }
                tab_txt.setText(tabs.get(i));
                CommonUtilities.setTypeface(context, tab_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
                // A grey divider 1 by 40 pixels follows each tab, and the one after the last tab
                // is hidden so dividers only appear between tabs.
                View v = new View(context);
                v.setLayoutParams(new ViewGroup.LayoutParams(
                        1, 40));
                v.setBackgroundColor(Color.parseColor("#8a8a8a"));
                if (i == tabs.size() - 1)
                    v.setVisibility(View.GONE);
                head.tabs.addView(tab_txt);
                head.tabs.addView(v);

                arrtext_view.add(tab_txt);
                tab_txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Each tap restyles every tab: the tab whose id matches becomes selected
                        // with white text and the host receives its index through setlist, and the
                        // others are reset. With three tabs, tapping the second selects j=1, calls
                        // setlist(1) and resets tabs 0 and 2.
                        for (int j = 0; j < arrtext_view.size(); j++) {
                            if (v.getId() == arrtext_view.get(j).getId()) {
                                // tab_txt is reassigned to the tapped tab, so after a click the
                                // field refers to that tab rather than to the last one built.
                                tab_txt = arrtext_view.get(j);
                                tab_txt.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selected));
                                arrtext_view.get(j).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selected));
                                arrtext_view.get(j).setTextColor(Color.parseColor("#ffffff"));
                                ((PackTestListNew) context).setlist(j);
                                setBg(j);

                            } else {
                                arrtext_view.get(j).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.unselected_sub));

                                arrtext_view.get(j).setTextColor(Color.parseColor("#eeeeee"));
                            }
                        }
                    }
                });
            }

        }
    }


    /**
     * Sets only this tab's background to selected and leaves the other tabs alone; pos must be a
     * valid index into arrtext_view.
     */
    public void setBg(int pos) {
        arrtext_view.get(pos).setBackgroundResource(R.drawable.selected);
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }


    @Override
    public int getItemCount() {
        // Adds one slot for the header; a null list still gives 1, so the header always appears.
        return mItemList != null ? mItemList.size() + 1 : 1;
    }

    @Override
    public void onClick(View v) {

        for (int i = 0; i < arrtext_view.size(); i++) {
            if (v.getId() == arrtext_view.get(i).getId()) {
                arrtext_view.get(i).setBackgroundResource(R.drawable.selected);
                ((PackTestListNew) context).setlist(i);
            } else {
                arrtext_view.get(i).setBackgroundResource(R.drawable.unselected_sub);
            }
        }


    }

    /**
     * Holds the header's labels, value views and tab container; the label fonts are set once here
     * because they do not change between binds.
     */
    class HeaderView extends RecyclerView.ViewHolder {
        TextView total, attempted, pending;
        TextView total_val, attempted_val, pending_val;
        LinearLayout tabs;

        public HeaderView(View itemView) {
            super(itemView);
            tabs = (LinearLayout) itemView.findViewById(R.id.tabs);
            attempted = (TextView) itemView.findViewById(R.id.attempted);
            pending = (TextView) itemView.findViewById(R.id.pending);
            total = (TextView) itemView.findViewById(R.id.total);
            attempted_val = (TextView) itemView.findViewById(R.id.attempted_value);
            pending_val = (TextView) itemView.findViewById(R.id.pending_value);
            total_val = (TextView) itemView.findViewById(R.id.total_value);

            CommonUtilities.setTypeface(context, attempted, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
            CommonUtilities.setTypeface(context, pending, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
            CommonUtilities.setTypeface(context, total, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);

        }
    }


    class PackTestListViewHolder extends RecyclerView.ViewHolder {
        public TextView testname, correct, online;
        public View view;

        public PackTestListViewHolder(View itemView) {
            super(itemView);
            testname = (TextView) itemView.findViewById(R.id.testname);
            online = (TextView) itemView.findViewById(R.id.online);
            view = itemView.findViewById(R.id.color_stripe);
            CommonUtilities.setTypeface(context, testname, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
            CommonUtilities.setTypeface(context, online, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        }
    }

    /**
     * Only adapter position 0 is the header, and every other position is an item.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }


}
