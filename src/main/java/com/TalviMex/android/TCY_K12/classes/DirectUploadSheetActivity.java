/*
 * Hosts an UploadFragmentNew for one test. It builds a WritingTestBean from the test, product and
 * order extras and passes it, together with a barcode, to the fragment. The product id is also
 * stored in shared preferences under "product_id". When the screen is opened from a share that
 * carries a "data" extra, that extra goes to the fragment as "imagepath" along with a flag. Up
 * navigation goes through onBackPressed.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.fragments.UploadFragmentNew;
import com.TalviMex.android.TCY_K12.model.WritingTestBean;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

public class DirectUploadSheetActivity extends AppCompatActivity {
    String test_id,product_id,order_id,test_name;
    /**
     * Stays "0" unless the intent carries a barcode extra; it is passed to the fragment in either
     * case.
     */
    private String barcode = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_upload_sheet);
        Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        test_id=getIntent().getStringExtra("test_id");
        product_id=getIntent().getStringExtra("product_id");
        order_id=getIntent().getStringExtra("order_id");
        test_name=getIntent().getStringExtra("test_name");

        if (getIntent().hasExtra("barcode")) {
            barcode = getIntent().getStringExtra("barcode");
        }

        WritingTestBean bean=new WritingTestBean();
        bean.setProduct_id(product_id);
        bean.setOrder_id(order_id);
        // The paper lot is always "0" for uploads started from this screen.
        bean.setPaper_lot_id("0");
        bean.setTest_id(test_id);
        bean.setTest_name(test_name);

        setTitle(test_name);

        SharedPrefManager.setPrefVal(DirectUploadSheetActivity.this,"product_id", product_id);

        UploadFragmentNew upload_frag=new UploadFragmentNew();
        Bundle data=new  Bundle();
        data.putSerializable("data",bean);
        data.putSerializable("barcode", barcode);
        // Both extras are required; the share flag on its own forwards nothing.
        if (getIntent().hasExtra("came_from_share_activity") && getIntent().hasExtra("data")) {
            data.putBoolean("came_from_share_activity", true);
            data.putSerializable("imagepath", getIntent().getSerializableExtra("data"));
        }

        upload_frag.setArguments(data);
        FragmentManager manager=getSupportFragmentManager();
        // The new fragment is not attached yet, so getTag returns null and the replace happens
        // without a tag; replace removes whatever fragment was in the container.
        String tag_upload=upload_frag.getTag();
        FragmentTransaction transaction=manager.beginTransaction();
        transaction.replace(R.id.container, upload_frag,tag_upload);

        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventConsumed = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                eventConsumed = true;
                break;
        }

        return eventConsumed || super.onOptionsItemSelected(item);
    }
}
