/*
 * Shows a vertical list of seven class names, lets the user tick one, and hands the chosen ids
 * back to the calling activity. onCreate builds one model per entry of the parallel classes and
 * colors arrays and gives that list to ClassSelectorAdapter, with this activity as its click
 * listener. itemClicked then changes the checked flags on that same list and rewrites class_id and
 * stream_id before refreshing the adapter. The confirm button reads those two fields and, when
 * both are set and the device is online, finishes with RESULT_OK and both values as extras.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.ClassSelectorAdapter;
import com.TalviMex.android.TCY_K12.model.ClassSelectorHandler;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class ClassSelectorNew extends AppCompatActivity implements ClassSelectorAdapter.clickListener {

    RecyclerView recycler;
    ClassSelectorAdapter adapter;
    /**
     * Shared with the adapter, so checked-flag changes made here appear on screen after
     * notifyDataSetChanged.
     */
    List<ClassSelectorHandler> models = new ArrayList<>();
    /**
     * Paired with colors by index: row i shows classes[i] in colors[i], so colors must be at least
     * as long as classes.
     */
    String[] classes = {"Class VI", "Class VII", "Class VIII", "Class IX", "Class X", "Class XI", "Class XII"};
    String[] colors = {"#fb6c6c", "#45cc89", "#2fc5f0", "#6d5fd5", "#fe9252", "#24777a", "#a79728"};
    Button confirm_btn;
    /**
     * Only stream_id starts as an empty string; class_id starts null, and the confirm check
     * rejects both states, so confirming before any tap shows "Choose your class".
     */
    String class_id, stream_id = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_selector_new);
        Toolbar header;
        header = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(header);
        ViewGroup customNav = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(customNav);
        ImageView home = (ImageView) customNav.findViewById(R.id.home);
        home.setVisibility(View.GONE);
        TextView header_txt = (TextView) customNav.findViewById(R.id.header_txt);
        header_txt.setText("Select Class");
        header_txt.setGravity(4);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // itemClicked always sets both ids together, so in practice this passes once any
                // row from 0 to 6 has been tapped.
                if (stream_id != null && stream_id.length() > 0 && class_id != null && class_id.length() > 0) {
                    // When offline the screen stays open and the current selection is kept, so the
                    // user can retry.
                    if (NetworkStatus.getInstance(ClassSelectorNew.this).isConnectedToInternet()) {
                        Intent data = new Intent();
                        data.putExtra("class_id", class_id);
                        data.putExtra("stream_id", stream_id);
                        // The caller reads the String extras "class_id" and "stream_id" from the
                        // returned intent.
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        CommonUtilities.showToast(ClassSelectorNew.this, getString(R.string.error_no_network));
                    }
                } else {
                    CommonUtilities.showToast(ClassSelectorNew.this, "Choose your class");
                }
            }
        });
        recycler = (RecyclerView) findViewById(R.id.recycler);
        // Must run before the adapter is built, because the adapter is handed the filled models
        // list.
        setUpModels();
        adapter = new ClassSelectorAdapter(ClassSelectorNew.this, models);
        adapter.setListener(this);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
    }

    private void setUpModels() {
        for (int i = 0; i < classes.length; i++) {
            ClassSelectorHandler model = new ClassSelectorHandler();
            model.setChecked(false);
            model.setText(classes[i]);
            model.setColor(colors[i]);
            models.add(model);
        }
    }

    @Override
    public void itemClicked(View view, int position) {
        CommonUtilities._Log(CommonUtilities.logs.e, "itemClicked at position", "" + position);
        // Clearing every flag first keeps the selection single: only the tapped row ends up
        // checked.
        uncheckAll();
        // Rows 0 to 2 (Class VI to VIII) give class_id "5" to "7", rows 3 to 6 (Class IX to XII)
        // give "1" to "4", and stream_id is "0" in every case. Any other position clears all
        // checks but leaves both ids unchanged.
        switch (position) {
            case 0:
                stream_id = "0";
                class_id = "5";
                models.get(position).setChecked(true);
                break;
            case 1:
                stream_id = "0";
                class_id = "6";
                models.get(position).setChecked(true);
                break;
            case 2:
                stream_id = "0";
                class_id = "7";
                models.get(position).setChecked(true);
                break;
            case 3:
                stream_id = "0";
                class_id = "1";
                models.get(position).setChecked(true);
                break;
            case 4:
                stream_id = "0";
                class_id = "2";
                models.get(position).setChecked(true);
                break;
            case 5:
                stream_id = "0";
                class_id = "3";
                models.get(position).setChecked(true);
                break;
            case 6:
                stream_id = "0";
                class_id = "4";
                models.get(position).setChecked(true);
                break;
        }
        // A full refresh is used so the previously checked row is redrawn unchecked as well.
        adapter.notifyDataSetChanged();
    }

    private void uncheckAll() {
        for (int i = 0; i < models.size(); i++) {
            models.get(i).setChecked(false);
        }
    }
}
