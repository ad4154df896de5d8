/*
 * Shows a banner image full screen as a dialog and opens a screen chosen by a numeric type when
 * the image is tapped. onCreateView reads "imagepath" and "dashboard_service_type" from the
 * arguments, shows a loader and has Glide fill the image. The Bundle is kept so that
 * handleBannerClick can read the extra keys each type needs later. Tapping the image routes and
 * then dismisses the dialog, while the close control only dismisses it.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.BuyPacksNew;
import com.TalviMex.android.TCY_K12.classes.MyPacks;
import com.TalviMex.android.TCY_K12.classes.MyReports;
import com.TalviMex.android.TCY_K12.classes.MyTrainerNew;
import com.TalviMex.android.TCY_K12.classes.SubjectiveTestDirectUploadStartScreen;
import com.TalviMex.android.TCY_K12.classes.WebLink;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class BannerFragment extends DialogFragment implements View.OnClickListener {
    ImageView image_view;
    /**
     * webLink is filled only when the type is 1.
     */
    String image_url = "",webLink="";
    CustomTextviews close;
    int dashboard_service_type;
    Bundle bundle;

    /**
     * getDialog is null when this DialogFragment is used as an embedded fragment, so the white
     * window background is applied only when it is shown as a dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog != null){
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is created, for the full-screen no-title
        // theme to take effect.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

    }

    public BannerFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CommonUtilities._Log(CommonUtilities.logs.e, "BannerFragment", "insideOncreateView");
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_banner, container, false);
        image_view=(ImageView)root.findViewById(R.id.image_view);
        close=(CustomTextviews)root.findViewById(R.id.close);
        close.setCustomTypeface(CommonUtilities.TYPE_FACE.AWESOME, Typeface.NORMAL);
        // The loader is hidden when the image is ready or fails to load.
        CommonUtilities.showLoading(getContext(),null,"Loading...",false,false);
        bundle = this.getArguments();
        // The fragment must be created with arguments; without them bundle is null and this call
        // throws.
        image_url=bundle.getString("imagepath");
        // getInt returns 0 when the key is missing, which matches no case in handleBannerClick, so
        // a tap then only dismisses the dialog.
        dashboard_service_type=bundle.getInt("dashboard_service_type");
        // Bound to the host activity, so the load follows the activity's lifecycle, not the dialog's.
        Glide.with(getActivity()).load(image_url).into(new SimpleTarget<GlideDrawable>() {

            @Override
            public void onResourceReady(GlideDrawable drawable,
                                        GlideAnimation<? super GlideDrawable> glideAnimation) {
                image_view.setImageDrawable(drawable);
                CommonUtilities.hideLoading();
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                CommonUtilities.hideLoading();
            }
        });
        image_view.setOnClickListener(this);
        close.setOnClickListener(this);
        return root;
    }


    @Override
    public void onClick(View v) {
        // The close case is the last one in the switch, so it needs no break.
        switch(v.getId()){
            case R.id.image_view:
                handleBannerClick();

                break;
            case R.id.close:

                dismiss();

        }

        }
    /**
     * Type 1 opens WebLink with the "link" argument. Type 3 copies four argument values into
     * preferences before opening MyPacks. Types 4 to 7 open their screens without reading further
     * arguments. Any other value, such as 2, starts nothing.
     */
    void handleBannerClick(){
        switch(dashboard_service_type){
            case 1:
               webLink=bundle.getString("link");
                startActivity(new Intent(getActivity(), WebLink.class).putExtra("link",webLink));
                break;
            case 3:
                SharedPrefManager.setPrefVal(getActivity(),"selected_package",bundle.getString("selected_package"));
                SharedPrefManager.setPrefVal(getActivity(),"product_id",bundle.getString("product_id"));
                SharedPrefManager.setPrefVal(getActivity(),"order_id",bundle.getString("order_id"));
                SharedPrefManager.setPrefVal(getActivity(),"test_type",bundle.getString("test_type"));
                startActivity(new Intent(getActivity(), MyPacks.class));

                break;
            case 4:
                startActivity(new Intent(getActivity(), BuyPacksNew.class));
                break;
            case 5:
                startActivity(new Intent(getActivity(), MyReports.class));
                break;
            case 6:
                // The three extras are passed as empty strings.
                startActivity(new Intent(getActivity(), MyTrainerNew.class).putExtra("chap_id", "").
                        putExtra("sub_id", "").putExtra("status", ""));

                break;
            case 7:
                startActivity( new Intent(getActivity(), SubjectiveTestDirectUploadStartScreen.class));
                break;
        }
        // Runs for every type, including one that matched no case.
        dismiss();

    }
}
