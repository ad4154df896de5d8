/*
 * Hosts the Login and StudentSignup pages in a NonSwipeableViewPager, switches between them on
 * clicks and handles the back button per page. onCreate loads the background image with Glide,
 * stores the app version in shared preferences, builds the adapter and, when both extras are
 * present, forwards shared data to the first page. The pager lives in a public static field shared
 * across instances. onBackPressed reads that field and onDestroy clears it.
 */
package com.TalviMex.android.TCY_K12;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.TCY_K12.Customviews.NonSwipeableViewPager;
import com.TalviMex.android.TCY_K12.adapters.SignupPagerAdapter;
import com.TalviMex.android.TCY_K12.fragments.Login;
import com.TalviMex.android.TCY_K12.fragments.StudentSignup;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

public class LoginSignupBase extends AppCompatActivity implements View.OnClickListener {
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * The static field outlives this activity, so onDestroy clears it only when it still points at
     * this activity's own view.
     */
    public static NonSwipeableViewPager login_signup_pager;
    LinearLayout root;
    /**
     * Holds the page index read at the most recent back press.
     */
    public static int check;
    StudentSignup stud_sign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_signup_base);
        root = (LinearLayout) findViewById(R.id.root);
        // Glide loads the image asynchronously, and the background is applied only once the
        // resource is ready. API 16 and later use setBackground, older versions
        // setBackgroundDrawable.
        Glide.with(this).load(R.drawable.bg).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    root.setBackground(resource);
                else
                    root.setBackgroundDrawable(resource);
            }
        });
        // The version is stored as a String by concatenating it with an empty string.
        SharedPrefManager.setPrefVal(this, "version", ""+CommonUtilities.getAppVersion(this));
        // List order fixes the page indices, Login at 0 and StudentSignup at 1, which
        // onBackPressed and onClick rely on.
        fragments.addAll(getFragments());
        CommonUtilities.changeStatusbar(LoginSignupBase.this);

        login_signup_pager = (NonSwipeableViewPager) findViewById(R.id.login_signup_pager);
        SignupPagerAdapter adapter = new SignupPagerAdapter(getSupportFragmentManager(), fragments);
        login_signup_pager.setAdapter(adapter);

        stud_sign = new StudentSignup();


        login_signup_pager.setCurrentItem(0, true);
        // The share data is forwarded only when both extras exist, and the bundle is set on item 0
        // after the adapter has been attached.
        if (getIntent().hasExtra("came_from_share_activity") && getIntent().hasExtra("data")) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("came_from_share_activity", true);
            bundle.putSerializable("data", getIntent().getSerializableExtra("data"));
            adapter.getItem(0).setArguments(bundle);

        }



    }

    @Override
    protected void onDestroy() {
        // Another instance may have replaced the static pager in the meantime, and clearing it
        // then would break that instance.
        if (login_signup_pager == findViewById(R.id.login_signup_pager)) {
            login_signup_pager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // On page 0 back behaves normally, while on page 1 it is passed to stud_sign instead of
        // leaving the activity.
        check = login_signup_pager.getCurrentItem();

        switch (check) {
            case 0:
                super.onBackPressed();
                break;

            case 1:
                stud_sign.onbackPressed();
                break;
        }

    }

    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<Fragment>();

        fList.add(new Login());
        fList.add(new StudentSignup());

        return fList;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The page numbers follow the order set in getFragments.
            case R.id.login:
                login_signup_pager.setCurrentItem(0);
                break;
            case R.id.signup:
                login_signup_pager.setCurrentItem(1);
                break;

        }

    }

}
