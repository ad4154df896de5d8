/*
 * Lets the user pick one class from seven radio buttons and returns the choice to the caller as a
 * result. Each radio click clears every button, records a class_id and a stream_id in fields, and
 * re-checks the tapped button after 500 ms through a shared Handler. The confirm button returns
 * the recorded ids with RESULT_OK and finishes. uncheckAll clears every button by hand before each
 * new pick.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

public class ClassSelector extends AppCompatActivity implements View.OnClickListener {

    AppCompatRadioButton radio_6, radio_7, radio_8, radio_9, radio_10,
            radio_11, radio_12;
    /**
     * stream_id starts as "" and class_id as null, so tapping confirm before any pick shows the
     * toast. Every radio case sets stream_id to "0".
     */
    String stream_id = "", class_id;
    /**
     * A single Handler holds every delayed re-check, which lets uncheckAll cancel any that are
     * still pending.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_selector);

        final Toolbar header = findViewById(R.id.toolbar);
        setSupportActionBar(header);
        LayoutInflater inflator = getLayoutInflater();
        ViewGroup v = (ViewGroup) inflator.inflate(R.layout.action_bar, null);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(v);
        // The home icon is hidden and the title text has no listener, so the toolbar offers no
        // navigation here.
        v.findViewById(R.id.home).setVisibility(View.GONE);
        TextView h = v.findViewById(R.id.header_txt);
        h.setText("Select Class");
        h.setGravity(4);

        findViewById(R.id.confirm_btn).setOnClickListener(this);

        radio_6 = findViewById(R.id.radio_6);
        radio_7 = findViewById(R.id.radio_7);
        radio_8 = findViewById(R.id.radio_8);
        radio_9 = findViewById(R.id.radio_9);
        radio_10 = findViewById(R.id.radio_10);
        radio_11 = findViewById(R.id.radio_11);
        radio_12 = findViewById(R.id.radio_12);

        // In each tint list the first state set means not checked (a negative attribute) and the
        // second means checked, and colours match by index. The seven buttons differ only in their
        // checked colour.
        radio_6.setSupportButtonTintList(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                new int[]{Color.parseColor("#666666"), Color.parseColor("#fb6c6c")}));
        radio_7.setSupportButtonTintList(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                new int[]{Color.parseColor("#666666"), Color.parseColor("#45cc89")}));
        radio_8.setSupportButtonTintList(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                new int[]{Color.parseColor("#666666"), Color.parseColor("#2fc5f0")}));
        radio_9.setSupportButtonTintList(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                new int[]{Color.parseColor("#666666"), Color.parseColor("#6d5fd5")}));
        radio_10.setSupportButtonTintList(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                new int[]{Color.parseColor("#666666"), Color.parseColor("#fe9252")}));
        radio_11.setSupportButtonTintList(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                new int[]{Color.parseColor("#666666"), Color.parseColor("#24777a")}));
        radio_12.setSupportButtonTintList(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                new int[]{Color.parseColor("#666666"), Color.parseColor("#a79728")}));

        radio_6.setOnClickListener(this);
        radio_7.setOnClickListener(this);
        radio_8.setOnClickListener(this);
        radio_9.setOnClickListener(this);
        radio_10.setOnClickListener(this);
        radio_11.setOnClickListener(this);
        radio_12.setOnClickListener(this);
    }

    // Back navigation is disabled; a class has to be confirmed to leave.
    @Override
    public void onBackPressed() {
    }

    void uncheckAll() {
        // Passing null drops every pending runnable. For example, after a tap on radio_7 and then
        // radio_9 within 500 ms, only radio_9 ends up checked.
        handler.removeCallbacksAndMessages(null);
        radio_6.setChecked(false);
        radio_7.setChecked(false);
        radio_8.setChecked(false);
        radio_9.setChecked(false);
        radio_10.setChecked(false);
        radio_11.setChecked(false);
        radio_12.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        // Every click is logged, whichever view was tapped.
        CommonUtilities._Log(CommonUtilities.logs.e, "click ", "in on click");
        switch (v.getId()) {
            case R.id.confirm_btn:
                // Both ids must be non-empty, and either failure shows the same toast.
                if (stream_id != null && stream_id.length() > 0) {
                    if (class_id != null && class_id.length() > 0) {
                        Intent i = new Intent();
                        i.putExtra("class_id", class_id);
                        i.putExtra("stream_id", stream_id);
                        // The result intent carries the extras "class_id" and "stream_id" as
                        // strings.
                        setResult(RESULT_OK, i);
                        finish();
                    } else CommonUtilities.showToast(this, "Choose your class");
                } else CommonUtilities.showToast(this, "Choose your class");
                break;
            case R.id.radio_6:
                // The fields change at once, but the visible check comes 500 ms later, so a
                // confirm tapped in between already returns the new ids while no button looks
                // checked.
                uncheckAll();
                stream_id = "0";
                // The class_id values do not follow the button order: radio_6 to radio_8 send "5"
                // to "7", and radio_9 to radio_12 send "1" to "4".
                class_id = "5";
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        radio_6.setChecked(true);
                    }
                },500);
                break;
            case R.id.radio_7:
                uncheckAll();
                stream_id = "0";
                class_id = "6";
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        radio_7.setChecked(true);
                    }
                }, 500);
                break;
            case R.id.radio_8:
                uncheckAll();
                stream_id = "0";
                class_id = "7";
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        radio_8.setChecked(true);
                    }
                }, 500);
                break;
            case R.id.radio_9:
                uncheckAll();
                stream_id = "0";
                class_id = "1";
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        radio_9.setChecked(true);
                    }
                }, 500);
                break;
            case R.id.radio_10:
                uncheckAll();
                stream_id = "0";
                class_id = "2";
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        radio_10.setChecked(true);
                    }
                }, 500);
                break;
            case R.id.radio_11:
                uncheckAll();
                stream_id = "0";
                class_id = "3";
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        radio_11.setChecked(true);
                    }
                }, 500);
                break;
            case R.id.radio_12:
                uncheckAll();
                stream_id = "0";
                class_id = "4";
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        radio_12.setChecked(true);
                    }
                }, 500);
                break;

        }
    }
}
