/*
 * Shows one message from the launching intent: the title and date extras are set as given, and the
 * body is rendered as HTML when CommonUtilities.isHtml accepts it, otherwise as plain text.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

/**
 * One school message opened from Messages: extras title (the sender), date and message.
 */
public class ViewMessage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_message);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Message");

        // A missing message extra becomes an empty string, so neither isHtml nor the plain-text
        // branch gets null; title and date are set as they come, null included.
        String message = getIntent().getStringExtra("message");
        if (message == null) {
            message = "";
        }
        ((TextView) findViewById(R.id.msg_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.msg_date)).setText(getIntent().getStringExtra("date"));
        ((TextView) findViewById(R.id.msg_text)).setText(CommonUtilities.isHtml(message) ? Html.fromHtml(message) : message);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
