/*
 * Shows one student's answer-sheet photos for a test as pages in a vertical pager, uploads each
 * sheet through a background service, and then submits or reports on the whole paper. onCreateView
 * loads the stored image paths from the local database into list, whose indices line up with pager
 * pages. It either builds the pager or, once the paper is past upload, only asks the server for
 * the result. The inner pages call back through the CustomFragmentManager methods to record a
 * photo, append a page or start an upload. Upload outcomes come back through the registered
 * broadcast receiver, and server replies arrive in getWebResponse keyed by service type.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.TCY_K12.Customviews.VerticalViewPager;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.backgroundservices.BackgroundSheetUploading;
import com.TalviMex.android.TCY_K12.broadcastreceiver.UploadSheetResponseReceiver;
import com.TalviMex.android.TCY_K12.classes.CustomPhotoPagerActivity;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.UploadSheetBean;
import com.TalviMex.android.TCY_K12.model.WritingTestBean;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.CallAddrwithDialog;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.FixedSpeedScroller;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadSheetFragment extends Fragment implements OnWebServiceResult, UploadSheetResponseReceiver.ResponseFromService, UploadInnerFragment.CustomFragmentManager, View.OnClickListener, View.OnTouchListener {
    /**
     * In-memory sheets, where index i holds the data for pager page i; the pager carries one extra
     * trailing page beyond these for capturing a new sheet.
     */
    List<UploadSheetBean> list;
    Button proceed;
    TextView sheet_count;
    TextView sheet_uploaded;
    private TabLayout tabLayout;
    DBHelper dbhelper;
    String Test_Id = "";
    /**
     * Fixed value copied onto every sheet bean built here and sent along with uploads.
     */
    String Teacher_id = "610097";
    String user_id = "";
    String sql = "";
    String[] whereArgs;
    ViewPagerAdapter adapter;
    FrameLayout frame_layout;
    ImageButton up_arrow, down_arrow;
    LinearLayout buttons_holder;
    Animation fadeIn, fadeOut;
    public LinearLayout result_layer;
    TextView no_work;
    RelativeLayout parent;
    public VerticalViewPager viewPager;
    /**
     * Taken from the argument bean in onCreateView; the network requests read the lot id from
     * preferences instead.
     */
    String paper_lot_id = "0";
    String OrderId = "";
    RelativeLayout layout_relative;
    UploadSheetResponseReceiver receiver;
    private FormBody.Builder body;
    private String URL;
    private CallAddr service;
    private String phase;
    TextView result_status;
    private CallAddr Task;
    TextView sheet_count_1;
    TextView uploaded_txt;
    TextView result_txt;
    WritingTestBean bean;


    public UploadSheetFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload_sheet, container, false);
        list = new ArrayList<>();
        proceed = (Button) view.findViewById(R.id.proceed);
        sheet_count = (TextView) view.findViewById(R.id.sheet_count);
        sheet_uploaded = (TextView) view.findViewById(R.id.sheet_uploaded);
        viewPager = (VerticalViewPager) view.findViewById(R.id.view_pager);
        frame_layout = (FrameLayout) view.findViewById(R.id.frame_layout);
        frame_layout.setOnClickListener(this);

        buttons_holder = (LinearLayout) view.findViewById(R.id.buttons_holder);

        proceed.setOnClickListener(this);
        result_layer = view.findViewById(R.id.result_layer);
        no_work = view.findViewById(R.id.no_work);
        parent = view.findViewById(R.id.parent);
        layout_relative = view.findViewById(R.id.layout_relative);
        dbhelper = CommonUtilities.getDBObject(getActivity());
        user_id = SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id");
        result_status = view.findViewById(R.id.result_status);
        sheet_count_1 = view.findViewById(R.id.sheet_count_1);
        uploaded_txt = view.findViewById(R.id.uploaded_txt);
        result_txt = view.findViewById(R.id.result_txt);

        // Requires a Serializable WritingTestBean under "data" in the arguments; the test, lot and
        // order ids all come from it.
        bean = (WritingTestBean) getArguments().getSerializable("data");

        Test_Id = bean.getTest_id();
        paper_lot_id = bean.getPaper_lot_id();
        OrderId = bean.getOrder_id();

        CommonUtilities._Log(CommonUtilities.logs.e, "Lot ID", bean.getPaper_lot_id());
        CommonUtilities._Log(CommonUtilities.logs.e, "order id", bean.getOrder_id());

        sql = "select imagepath from tests_sheet where test_id=? and user_id= ?";
        String testidtemp = Test_Id;
        whereArgs = new String[]{testidtemp, user_id};
        // Rows come back in query order and are numbered from 0, so with three stored images the
        // beans get sheet numbers "0", "1" and "2".
        Cursor c2 = dbhelper.getRows(sql, whereArgs);
        if (c2.moveToFirst()) {
            int i = 0;
            do {
                UploadSheetBean bean = new UploadSheetBean();

                bean.setSheetNumber("" + i);
                bean.setImage_url(c2.getString(0));
                bean.setTeacher_id(Teacher_id);
                bean.setUser_id(user_id);
                bean.setTestId(Test_Id);

                bean.setPaper_lot_id(paper_lot_id);

                bean.setOrder_id(OrderId);

                list.add(bean);
                i = i + 1;

            } while (c2.moveToNext());
        }
        c2.close();
        // For these three phases the sheets are already submitted, so the pager is never built and
        // only the server result is shown; the arrow buttons and fade animations stay unset on
        // that path.
        phase = SharedPrefManager.getPrefVal(getActivity(), "tab_phase");

        if (phase.equalsIgnoreCase("Uploaded") || phase.equalsIgnoreCase("Result Available") || phase.equalsIgnoreCase("Solutions Available")) {
            getResultStatus();
            parent.setVisibility(View.GONE);
            return view;
        }

        setupViewPager(viewPager);

        up_arrow = (ImageButton) view.findViewById(R.id.up_arrow);
        down_arrow = (ImageButton) view.findViewById(R.id.down_arrow);
        up_arrow.setOnClickListener(this);
        down_arrow.setOnClickListener(this);

        // Replace the pager's private scroller to control the paging speed
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            // This runs after setupViewPager, so it replaces the Scroller that setupViewPager
            // installed, and this FixedSpeedScroller is the one the pager ends up using.
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }

        // Any touch on the frame goes to onTouch, which flashes the navigation buttons.
        frame_layout.setOnTouchListener(this);

        fadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);

        return view;
    }

    /**
     * Builds one page per stored sheet plus one trailing "new" page, gives each page its bean as
     * the "data" argument and shows the uploaded count from the database.
     */
    private void setupViewPager(ViewPager viewPager) {
        // Uses the activity's fragment manager, so the page fragments are registered with the
        // activity rather than as children of this fragment.
        adapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager());

        UploadInnerFragment fragment = new UploadInnerFragment();
        fragment.setCustomFragmentManager(this);
        // With no stored sheets, the single page gets no arguments at all, so it carries no "data"
        // bean.
        if (list.isEmpty())
            adapter.addFragment(fragment, "Sheet");
        else {
            // The bound is inclusive, so for two stored sheets this makes three pages: indices 0
            // and 1 hold the stored beans and index 2 is the capture page.
            for (int i = 0; i <= list.size(); i++) {
                UploadInnerFragment fragment1 = new UploadInnerFragment();
                fragment1.setCustomFragmentManager(this);
                adapter.addFragment(fragment1, "Sheet");
            }
            for (int i = 0; i <= list.size(); i++) {
                Bundle bundle = new Bundle();
                // The extra last page gets image_url "new" as its marker and sheet number
                // list.size(), so with two stored sheets it is "2".
                if (i == list.size()) {
                    UploadSheetBean bean = new UploadSheetBean();
                    bean.setSheetNumber("" + i);
                    bean.setImage_url("new");
                    bean.setTestId(Test_Id);
                    bean.setUser_id(user_id);
                    bean.setTeacher_id(Teacher_id);
                    bean.setPaper_lot_id(paper_lot_id);
                    bean.setOrder_id(OrderId);
                    bundle.putSerializable("data", bean);
                    adapter.getItem(i).setArguments(bundle);
                } else {

                    bundle.putSerializable("data", list.get(i));
                    adapter.getItem(i).setArguments(bundle);

                }
            }
            sheet_uploaded.setText("" + dbhelper.getTotalUploadedSheets(Test_Id, user_id));
        }
        viewPager.setAdapter(adapter);
        // Keeps up to 50 pages on each side of the current one alive, so the inner fragments keep
        // their state while the user pages through.
        viewPager.setOffscreenPageLimit(50);
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Scroller scroller = new Scroller(getContext());
            // Lengthens the animation of the scroller set here; this scroller only lasts until
            // onCreateView installs the FixedSpeedScroller.
            scroller.extendDuration(10000);
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


        viewPager.addOnPageChangeListener(pageChangeListener);

    }

    /**
     * Appends a capture page when the user is on the last sheet that has data. The check runs
     * after a 786 ms delay, so it sees list as updateList left it.
     */
    @Override
    public void addFragment() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: list has 3 sheets and the current page is 2; then 3 == 2 + 1, so a page
                // is added, the pager moves to page 3 and that page is labelled "Sheet 4". On any
                // earlier page nothing happens.
                if (list.size() == viewPager.getCurrentItem() + 1) {
                    UploadInnerFragment fragment1 = new UploadInnerFragment();
                    fragment1.setCustomFragmentManager(UploadSheetFragment.this);
                    adapter.addFragment(fragment1, "Sheet");
                    adapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    ((UploadInnerFragment) adapter.getItem(viewPager.getCurrentItem())).setTv_sheet_number("Sheet " + (viewPager.getCurrentItem() + 1));
                }
            }
        }, 786);
    }


    /**
     * Records a new image path for the current page. It overwrites the bean when the page already
     * has one, otherwise it appends a bean and asks for a fresh capture page.
     */
    @Override
    public void updateList(String imagepath) {
        // Example: list has 2 sheets and the user is on page 2, the capture page; 2 >= 3 fails, so
        // a bean is appended (size 3) and addFragment later adds page 3.
        if (list.size() >= viewPager.getCurrentItem() + 1) {
            list.get(viewPager.getCurrentItem()).setImage_url(imagepath);
        } else {
            UploadSheetBean bean = new UploadSheetBean();
            bean.setImage_url(imagepath);
            list.add(bean);
            addFragment();
        }
    }

    /**
     * Saves the current page's sheet to the database with upload status "0", then hands it to
     * BackgroundSheetUploading; the result comes back later through received().
     */
    @Override
    public void uploadSingleSheet(String imagePath) {
        // Sheet numbers here are 1-based from the page index, so page 0 uploads as sheet "1";
        // received() subtracts 1 to find the page again.
        String sheet_number = "" + (viewPager.getCurrentItem() + 1);
        UploadSheetBean bean = new UploadSheetBean();
        bean.setUser_id(user_id);
        bean.setTestId(Test_Id);
        bean.setSheetNumber(sheet_number);
        bean.setUpload_status("0");
        bean.setImage_url(imagePath);

        bean.setPaper_lot_id(paper_lot_id);
        bean.setTeacher_id(Teacher_id);
        bean.setOrder_id(OrderId);
        bean.setProduct_id(SharedPrefManager.getPrefVal(getActivity(), "product_id"));
        bean.setPaper_proceed("0");

        // Updates the row when this sheet number already exists for the test and user, so
        // re-uploading a page replaces its row instead of adding a second one.
        if (dbhelper.isSheetExists(sheet_number, Test_Id, user_id)) {
            dbhelper.updateTableBeforeSheetUpload(bean);
        } else {
            dbhelper.createEntryBeforeSheetUpload(bean);
        }
        Intent i = new Intent(getActivity(), BackgroundSheetUploading.class);
        i.putExtra("operation", "upload_single_sheet");
        i.putExtra("data", bean);
        CommonUtilities._Log(CommonUtilities.logs.e, "Data", bean.getPaper_lot_id() + " lot id");
        getActivity().startService(i);
    }

    /**
     * Fades the buttons in and hides them again 4 seconds later. While they are visible, further
     * calls do nothing, so extra touches neither restart nor extend the 4-second window.
     */
    @Override
    public void showButtons() {
        if (buttons_holder.getVisibility() != View.VISIBLE) {
            buttons_holder.setVisibility(View.VISIBLE);
            buttons_holder.setAnimation(fadeIn);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttons_holder.setAnimation(fadeOut);
                    buttons_holder.setVisibility(View.GONE);
                }
            }, 4000);
        }
    }


    /**
     * Shows the navigation buttons while the user drags the pager and hides them once it comes to
     * rest; the settling state changes nothing.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    setButtonVisiblity(true);
                    break;

                case ViewPager.SCROLL_STATE_IDLE:
                    setButtonVisiblity(false);
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {

        if (v.getId() == up_arrow.getId()) {
            // Stops at the first page so the index never goes below 0.
            if (viewPager.getCurrentItem() > 0)
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            return;
        }

        if (v.getId() == down_arrow.getId()) {
            // Stops at the last page so the index never passes adapter.getCount() - 1.
            if (viewPager.getCurrentItem() + 1 != adapter.getCount())
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            return;
        }

        if (v.getId() == frame_layout.getId()) {

        }

        // Sends the image paths of every sheet in list, in page order, to the photo preview; its
        // answer comes back in onActivityResult under request code 7.
        if (v.getId() == proceed.getId()) {
            if (!list.isEmpty()) {
                final ArrayList<String> selected_images = new ArrayList<>();
                for (UploadSheetBean bean : list)
                    selected_images.add(bean.getImage_url());
                Intent tray_intent = new Intent(getActivity(), CustomPhotoPagerActivity.class);
                tray_intent.putExtra("current_item", 0);
                tray_intent.putExtra("photos", selected_images);
                startActivityForResult(tray_intent, 7);
            } else
                Toast.makeText(getActivity(), "No sheets selected", Toast.LENGTH_SHORT).show();
        }

    }


    private void executeQuery(String action) {
        if (action.equalsIgnoreCase("proceed")) {
        } else if (action.equalsIgnoreCase("getUploadStatus")) {
        }
    }

    /**
     * Returning true consumes the touch, so the frame layout gets no further handling of the
     * event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        showButtons();
        return true;
    }

    /**
     * true shows the buttons without an animation or timed hide; false hides them at once.
     */
    public void setButtonVisiblity(boolean visibility) {
        if (visibility) {
            if (buttons_holder.getVisibility() != View.VISIBLE) {
                buttons_holder.setVisibility(View.VISIBLE);
            }
        } else {
            buttons_holder.setVisibility(View.GONE);
        }
    }

    /**
     * Handles replies from CallAddr and CallAddrwithDialog. The loading indicator is hidden before
     * anything else, so it closes even when the reply is empty or unsuccessful.
     */
    @Override
    public void getWebResponse(String data, CommonUtilities.SERVICE_TYPE serviceType) {
        CommonUtilities.hideLoading();

        if (!TextUtils.isEmpty(data)) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Response", data);
            switch (serviceType) {
                // After a successful submit, the pager is replaced by the server's message and the
                // paper is marked as proceeded in the local database for this test and user.
                case PAPER_PROCEEDED:
                    if (CommonUtilities.checkSuccess(data)) {

                        no_work.setVisibility(View.VISIBLE);
                        parent.setVisibility(View.GONE);
                        no_work.setText(CommonUtilities.checkErrorMessage(data));

                        CommonUtilities._Log(CommonUtilities.logs.e, "Data", "Test_id " + Test_Id + " user_id" + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id"));
                        dbhelper.updatePaperProceed(Test_Id, SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id"));
                        CommonUtilities._Log(CommonUtilities.logs.e, "Data of Paper proceed", CommonUtilities.checkErrorMessage(data));
                    }
                    break;
                case UPLOAD_STATUS:
                    if (CommonUtilities.checkSuccess(data)) {
                        layout_relative.setBackgroundColor(Color.WHITE);
                    }
                    break;

                // Each getString throws if its key is missing; the exception is caught, so any
                // labels set before the missing key stay set and the result layer stays visible.
                case RESULT_STATUS:
                    if (CommonUtilities.checkSuccess(data)) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(data);
                            result_layer.setVisibility(View.VISIBLE);
                            result_status.setText(object.getString("result_status"));
                            result_txt.setText(object.getString("message"));
                            uploaded_txt.setText("Uploaded on " + object.getString("added_date"));
                            sheet_count_1.setText("Total Uploaded Sheets " + object.getString("uploaded_sheets"));
                            layout_relative.setBackgroundColor(Color.WHITE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the service's report for one sheet. A sheet number of "1" maps to page 0; because of
     * Math.abs, "0" maps to page 1.
     */
    @Override
    public void received(final UploadSheetBean bean) {
        int counter = Math.abs(Integer.parseInt(bean.getSheetNumber()) - 1);
        // Status "1" marks the page's progress as finished; any other status offers a retry that
        // restarts the service with the same bean unchanged.
        if (bean.getUpload_status().equalsIgnoreCase("1")) {
            ((UploadInnerFragment) adapter.getItem(counter)).progressCompleted();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Upload Failed")
                    .setMessage("Upload of Sheet No " + bean.getSheetNumber() + " has failed.Try Again?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent i = new Intent(getActivity(), BackgroundSheetUploading.class);
                            i.putExtra("operation", "upload_single_sheet");
                            i.putExtra("data", bean);
                            getActivity().startService(i);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        // Runs on success and on failure, so the uploaded count always shows the database total
        // after each report.
        sheet_uploaded.setText("" + dbhelper.getTotalUploadedSheets(Test_Id, user_id));
    }


    /**
     * Registers a new receiver on every resume and points it back at this fragment, so upload
     * results arrive only while the fragment is resumed; onPause unregisters it.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(UploadSheetResponseReceiver.PROCESS_RESPONSE);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new UploadSheetResponseReceiver();
        getActivity().registerReceiver(receiver, intentFilter);
        receiver.setResponseFromService(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    /**
     * Keeps the page fragments and their titles in two parallel lists that addFragment extends
     * together, so the same index always refers to the same page in both.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * FragmentPagerAdapter can return a fragment it already finds in the FragmentManager
         * instead of the one in the list. Storing that instance back and setting the callback
         * again keeps getItem returning the live page and keeps that page's callbacks pointed at
         * this fragment.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = (Fragment) super.instantiateItem(container, position);
            if (f instanceof UploadInnerFragment)
                ((UploadInnerFragment) f).setCustomFragmentManager(UploadSheetFragment.this);
            mFragmentList.set(position, f);
            return f;
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Submits the paper only when the preview returns RESULT_OK for request 7 with at least
        // one entry under "SELECTED_PHOTOS".
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 7) {
                if (data != null) {
                    ArrayList<String> selected_photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (selected_photos.size() > 0)
                        updateProceed();
                }
            }
        }


    }

    /**
     * Posts the paper_proceed action with the user, order and lot ids read from preferences. The
     * reply is handled in getWebResponse under PAPER_PROCEEDED.
     */
    private void updateProceed() {
        FormBody.Builder body = new FormBody.Builder();
        body.add("action", "paper_proceed");
        body.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id"));
        body.add("order_id", SharedPrefManager.getPrefVal(getActivity(), "order_id"));
        body.add("paper_lot_id", "" + SharedPrefManager.getIntPrefVal(getActivity(), "tab_lot_id"));

        CommonUtilities._Log(CommonUtilities.logs.e, "update proceed", "proceed url= " + CommonUtilities.getDomainOneUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_20.php&action=paper_proceed&user_id="
                + SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id")
                + "&order_id=" + SharedPrefManager.getPrefVal(getActivity(), "order_id")
                + "&paper_lot_id=" + SharedPrefManager.getIntPrefVal(getActivity(), "tab_lot_id"));


        // With no connection nothing is sent and only an error dialog appears, so the user has to
        // confirm from the preview again.
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {

            service = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_20.php", body, CommonUtilities.SERVICE_TYPE.PAPER_PROCEEDED, this);
            CommonUtilities.showLoading(getActivity(), service, "Please wait...", false, false);
            service.execute();
        } else
            CommonUtilities.showDialog(getActivity(), "Connectivity Error", "Please check your internet connection.");
    }

    /**
     * Requests the result status with the same form fields as updateProceed but a different action
     * and endpoint. The reply fills the result layer in getWebResponse under RESULT_STATUS.
     */
    private void getResultStatus() {
        FormBody.Builder body = new FormBody.Builder();
        body.add("action", "result_status");
        body.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id"));
        body.add("order_id", SharedPrefManager.getPrefVal(getActivity(), "order_id"));
        body.add("paper_lot_id", "" + SharedPrefManager.getIntPrefVal(getActivity(), "tab_lot_id"));

        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {

            ProgressDialog Loader = new ProgressDialog(getActivity());

            // CallAddrwithDialog is given its own ProgressDialog and message rather than the
            // shared loader that updateProceed uses.
            new CallAddrwithDialog(getActivity(), CommonUtilities.getDomainOneUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_23.php", body, CommonUtilities.SERVICE_TYPE.RESULT_STATUS, this, Loader, "Please wait...", true, false).execute();
            CommonUtilities._Log(CommonUtilities.logs.e, "Service", "Executed");


        } else

            CommonUtilities.showDialog(getActivity(), "Connectivity Error", "Please check your internet connection.");
    }
}
