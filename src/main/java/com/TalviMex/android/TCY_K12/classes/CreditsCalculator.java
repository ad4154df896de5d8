/*
 * Shows the credit rows passed in by the launching screen, keeps running totals of download and
 * evaluation credits as the adapter reports edits, and hands the grand total and the edited rows
 * back to the caller. The adapter calls _CreditsChanged with its rows whenever one changes, and
 * that method rewrites the three total TextViews. When Proceed is tapped, validate reads the grand
 * total back from that text. A non-zero total sets hasValidTotal, and onBackPressed then returns
 * RESULT_OK with the total and the rows; otherwise back is a plain cancel. On the first visit a
 * help overlay replaces the app bar until it is tapped.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.CreditsCalculatorAdapter;
import com.TalviMex.android.TCY_K12.model.CreditsCalculatorHandler;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.google.android.material.appbar.AppBarLayout;

import java.io.Serializable;
import java.util.List;

public class CreditsCalculator extends  AppCompatActivity  implements CreditsCalculatorAdapter.CreditsChangeListener,View.OnClickListener {

    RecyclerView recycler;
    RecyclerView.LayoutManager layoutManager;
    List<CreditsCalculatorHandler>list;
    CreditsCalculatorAdapter adapter;
    TextView total_download_credits,total_evaluation_credits,total;
    Button btn_proceed;
    /**
     * Set only after validate passes in onClick; onBackPressed reads it to choose between
     * returning a result and ordinary back navigation.
     */
    boolean hasValidTotal=false;
    Toolbar toolbar;
    private TextView text_header;

    private ImageView home;
    ImageView help_screen;
    /**
     * Modes for toggleVisiblity: HELP_SCREEN shows the help overlay and NORMAL hides it.
     */
    private static final int HELP_SCREEN=101;
    private static final int NORMAL=102;
    AppBarLayout appbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits_calculator);

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        appbar=(AppBarLayout)findViewById(R.id.appbar);
        // Custom action-bar layout holding the header title and home icon; it is installed as the
        // custom view further down.
        ViewGroup child = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // Tints the back arrow white with SRC_ATOP so only the arrow's drawn pixels change colour.
        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setCustomView(child);

        text_header = (TextView) child.findViewById(R.id.header_txt);
        text_header.setText("Credit Calculator");

        home = (ImageView) child.findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtilities.hideKeyboard(CreditsCalculator.this);
                Intent earn=new Intent(CreditsCalculator.this,B2CHomepage.class);
                // CLEAR_TOP closes any activities above an existing homepage instance in the task
                // instead of stacking another copy on top.
                earn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(earn);

            }
        });

        recycler=(RecyclerView)findViewById(R.id.recycler);
        layoutManager =new LinearLayoutManager(this);

        // The rows arrive as a serialized extra under "data" and go to the adapter; the edited
        // rows are later read back from adapter.getList() when a result is returned.
        list=(List<CreditsCalculatorHandler>) getIntent().getSerializableExtra("data");
        adapter=new CreditsCalculatorAdapter(this,list);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(layoutManager);
        // Registering here makes adapter edits call _CreditsChanged, which is the only method that
        // writes the totals.
        adapter.setCreditsChangeListener(this);

        total_download_credits=(TextView)findViewById(R.id.total_download_credits);
        total_evaluation_credits=(TextView)findViewById(R.id.total_evaluation_credits);
        total=(TextView)findViewById(R.id.total);

        btn_proceed=(Button)findViewById(R.id.btn_proceed);
        btn_proceed.setOnClickListener(this);

        help_screen=(ImageView)findViewById(R.id.help_screen);
        // Tapping the overlay dismisses it and brings back the app bar that was hidden on first
        // launch.
        help_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportActionBar().show();
                appbar.setVisibility(View.VISIBLE);
                toggleVisiblity(NORMAL);
            }
        });

        // Show the help overlay only the first time this screen is opened
        if(!SharedPrefManager.getBooleanPrefVal(CreditsCalculator.this,"credits_screen")){
            getSupportActionBar().hide();
            appbar.setVisibility(View.GONE);
            toggleVisiblity(HELP_SCREEN);
            SharedPrefManager.setBooleanPrefVal(CreditsCalculator.this,"credits_screen",true);
        }

    }


    /**
     * A mode other than the two constants leaves the overlay as it is.
     */
    private void toggleVisiblity(int mode){
        switch (mode){
            case HELP_SCREEN:
                help_screen.setVisibility(View.VISIBLE);
                break;
            case NORMAL:
                help_screen.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventConsumed = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                eventConsumed = true;

                return true;
        }

        return eventConsumed || super.onOptionsItemSelected(item);
    }

    @Override
    public void _CreditsChanged(List<CreditsCalculatorHandler> list) {
        int sum_download=0,sum_evaluation=0;
        for (CreditsCalculatorHandler c:list){

            int download_sub_total=(c.getCurrent_range_downloads()*c.getDownload_credits_unit());
            sum_download=sum_download+download_sub_total;

            int evaluations_sub_total=(c.getCurrent_range_evaluations()*c.getValuation_credits_unit());
            sum_evaluation=sum_evaluation+evaluations_sub_total;
        }

        // Concatenating with "" turns each int into plain decimal text, which validate later
        // parses back into a number.
        total_download_credits.setText(""+sum_download);
        total_evaluation_credits.setText(""+sum_evaluation);
        total.setText(""+(sum_download+sum_evaluation));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_proceed:
                // Only a passing validation marks the total valid, and onBackPressed then returns
                // it as the result.
                if(validate()){
                    hasValidTotal=true;
                    onBackPressed();
                }
                break;
        }
    }

    /**
     * Reads the grand total from its TextView rather than recomputing it, so it reflects the last
     * _CreditsChanged call. Empty text or a total of 0 shows a toast and returns false.
     */
    private boolean validate(){
        boolean b=false;
        if(total.getText().toString().isEmpty()){
            Toast.makeText(CreditsCalculator.this,"Please enter some value",Toast.LENGTH_SHORT).show();
            b=false;
        }

        else if(Integer.parseInt(total.getText().toString())==0){
            Toast.makeText(CreditsCalculator.this,"Please enter some value",Toast.LENGTH_SHORT).show();
            b=false;
        }
        else b=true;
        return b;
    }

    @Override
    public void onBackPressed() {
        // The total text and the adapter's rows go back under "data" and "temp_list" with
        // RESULT_OK. Otherwise the default back handling finishes the screen with the standard
        // cancelled result.
        if(hasValidTotal){

            setResult(RESULT_OK, new Intent()
                            .putExtra("data",total.getText().toString())
                            .putExtra("temp_list",(Serializable)adapter.getList())
                    );
            CommonUtilities._Log(CommonUtilities.logs.e,"Set","result is set");
            finish();

        }
        else
        {
            super.onBackPressed();
        }

    }
}
