/*
 * Lets the user enter or scan a test code, checks it with the server and, if the test has not yet
 * been given, opens DirectUploadSheetActivity with that test's details. On creation it also
 * fetches and shows the user's credit balance. Both server calls go through executeQuery, which
 * refills the shared formBody, URL and Task fields, passes this activity as the listener, and
 * handles the reply in getWebResponse by the SERVICE_TYPE it was given. The test code can reach
 * test_id from the search button, the text dialog or the barcode scanner result, and test_id has
 * to be set before the "getTestDetails" query runs, because that query trims it. Scanning first
 * asks for camera permission, and the permission callback starts the scanner once the user grants
 * it.
 */
package com.TalviMex.android.TCY_K12.classes;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.TCY_K12.Customviews.CustomTextviews;
import com.TalviMex.android.TCY_K12.Customviews.TouchImageViewNew2;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.barcode.SimpleScannerActivity;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.Constants;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.CommonStatusCodes;

import okhttp3.FormBody;

import org.json.JSONObject;

public class SubjectiveTestDirectUploadStartScreen extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    Button btn_search;
    String test_id;
    RelativeLayout parent;
    /**
     * Filled from the "test_status" field of the test order reply; a value of 1 means the test was
     * already given and no upload screen opens.
     */
    int test_status = 0;
    private String test_name;
    CallAddr Task;
    FormBody.Builder formBody;
    boolean isAlreadyTaken = false;
    String URL;
    TextView help_test_code;
    Button buy_now;
    TextView my_credits;
    ImageView help_screen;
    /**
     * Both are set only in the test order reply and are then passed on as extras to the upload
     * screen.
     */
    String product_id, order_id;
    EditText ed_test_id;
    // Request code for the barcode scanner activity
    private static final int RC_BARCODE_CAPTURE = 9001;
    CustomTextviews iv_barcode;
    RelativeLayout layout_barcodescan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subjective_test_direct_upload_start_screen);


        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar is not null here because a toolbar was installed as the action bar
        // on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The stock back arrow is tinted white with SRC_ATOP so it shows on the toolbar's
        // background.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        String top_name = "Upload Sheets";

        setTitle(top_name);

        CommonUtilities.setToolbarWithHomeIcon(top_name, this, B2CHomepage.class);
        buy_now = (Button) findViewById(R.id.buy_now);
        help_screen = (ImageView) findViewById(R.id.help_screen);

        // The help overlay appears only the first time: the "direct_screen" flag is saved as soon
        // as the overlay is shown, so on later launches it stays hidden unless the layout itself
        // makes it visible.
        if (!SharedPrefManager.getBooleanPrefVal(SubjectiveTestDirectUploadStartScreen.this, "direct_screen")) {
            help_screen.setVisibility(View.VISIBLE);
            SharedPrefManager.setBooleanPrefVal(SubjectiveTestDirectUploadStartScreen.this, "direct_screen", true);
        }

        help_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                help_screen.setVisibility(View.GONE);
            }
        });

        buy_now.setOnClickListener(this);
        btn_search = (Button) findViewById(R.id.btn_search);
        layout_barcodescan = (RelativeLayout) findViewById(R.id.layout_barcodescan);
        parent = (RelativeLayout) findViewById(R.id.parent);
        btn_search.setOnClickListener(this);
        layout_barcodescan.setOnClickListener(this);
        ed_test_id = (EditText) findViewById(R.id.ed_test_id);
        help_test_code = (TextView) findViewById(R.id.help_test_code);
        help_test_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImage();
            }
        });
        // Adds the underline flag to the paint flags already set, so the text looks like a link
        // without losing its other flags.
        help_test_code.setPaintFlags(help_test_code.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        my_credits = (TextView) findViewById(R.id.my_credits);
        // The balance is requested on every onCreate with no loading dialog; the reply arrives in
        // getWebResponse as LOAD_CREDITS.
        executeQuery("load_credits");
    }

    /**
     * Shows the barcode_popup image in a borderless full-screen dialog that closes from the cross
     * glyph or from a touch outside it; Glide loads the image into the zoomable view.
     */
    public void showImage() {
        final Dialog builder = new Dialog(this);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setCanceledOnTouchOutside(true);

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                //nothing;
            }
        });

        View layout = getLayoutInflater().inflate(R.layout.full_screen_image_dialog, null);

        TouchImageViewNew2 mContentView = layout.findViewById(R.id.touch_image_view);

        CustomTextviews close = layout.findViewById(R.id.tv_cross);
        // The close view is text drawn in the AWESOME icon typeface, so the cross is a font glyph
        // rather than a drawable.
        close.setCustomTypeface(CommonUtilities.TYPE_FACE.AWESOME, Typeface.NORMAL);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });

        Glide.with(this)
                .load(R.drawable.barcode_popup)
                .fitCenter()
                .into(mContentView);

        // The content is added with MATCH_PARENT and the window is then also set to MATCH_PARENT;
        // without setLayout the dialog window would wrap the content instead of filling the
        // screen.
        builder.addContentView(layout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        builder.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        builder.show();
    }

    /**
     * Asks for a test id in an alert dialog with a plain text field; "Check" runs the test order
     * query only when the text is non-empty, and "Cancel" just closes the dialog.
     */
    private void TakeTestIDFromUser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter Test Id");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("Check", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // test_id is overwritten even when the input is empty; the check below only
                // decides whether a request is sent.
                test_id = input.getText().toString();
                dialog.dismiss();
                if (!test_id.isEmpty()) {
                    executeQuery("getTestDetails");
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Builds the form and URL for the named event, wraps them in a CallAddr tied to a
     * SERVICE_TYPE, and runs it only when the device is online, showing a toast otherwise; any
     * event name other than the two handled here does nothing.
     */
    private void executeQuery(String event) {

        if (event.equalsIgnoreCase("getTestDetails")) {
            // Requires test_id to be non-null; each caller sets it just before calling. The user
            // id sent here is the "k12_linked_id" preference, while the credits query sends
            // "user_id".
            formBody = new FormBody.Builder()
                    .add("action", "test_order")
                    .add("user_id", SharedPrefManager.getPrefVal(SubjectiveTestDirectUploadStartScreen.this, "k12_linked_id"))
                    .add("test_type", "upload")
                    .add("test_id", test_id.trim());
            CommonUtilities._Log(CommonUtilities.logs.e, "user_id", SharedPrefManager.getPrefVal(SubjectiveTestDirectUploadStartScreen.this, "k12_linked_id"));
            CommonUtilities._Log(CommonUtilities.logs.e, "test_id", test_id);
            CommonUtilities._Log(CommonUtilities.logs.e, "another", SharedPrefManager.getPrefVal(SubjectiveTestDirectUploadStartScreen.this, "user_id"));

            // The action is sent twice, as a query parameter in the URL and as the form field
            // "action".
            URL = CommonUtilities.getDomainOneUrl(this) + "/app/sas_wts_Services/k12_app_services_23.php?action=test_order";
            CommonUtilities._Log(CommonUtilities.logs.e, "url", URL);
            Task = new CallAddr(this, URL, formBody, CommonUtilities.SERVICE_TYPE.TEST_ORDER, (OnWebServiceResult) this);

            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                // Only this query shows a loading dialog; getWebResponse hides it when the reply
                // comes back.
                CommonUtilities.showLoading(this, Task, "Loading...", false, false);
                Task.execute();
            } else {
                CommonUtilities.showToast(this, "Please check your internet connection");
            }
        } else if (event.equalsIgnoreCase("load_credits")) {
            formBody = new FormBody.Builder()
                    .add("action", "k12_credits")
                    .add("user_id", SharedPrefManager.getPrefVal(SubjectiveTestDirectUploadStartScreen.this, "user_id"));
            URL = CommonUtilities.getDomainOneUrl(this) + "/app/sas_wts_Services/k12_app_services_20.php";

            // Uses the LOAD_CREDITS type so getWebResponse updates the balance label and does not
            // treat the reply as a test order.
            Task = new CallAddr(this, URL, formBody, CommonUtilities.SERVICE_TYPE.LOAD_CREDITS, (OnWebServiceResult) this);

            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                Task.execute();
            } else {
                CommonUtilities.showToast(this, "Please check your internet connection");
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard first for every click, so it does not stay over the next screen or
        // the scanner.
        CommonUtilities.hideKeyboard(this);
        switch (view.getId()) {
            case R.id.btn_search:
                test_id = ed_test_id.getText().toString();
                // An empty field shows a prompt and no request is sent.
                if (!test_id.isEmpty()) {
                    executeQuery("getTestDetails");
                } else {
                    CommonUtilities.showToast(this, "Enter Test Code");
                }
                break;
            case R.id.buy_now:
                startActivity(new Intent(SubjectiveTestDirectUploadStartScreen.this, BuyPacksNew.class));
                break;
            case R.id.layout_barcodescan://Barcode Capture
                // Asks for camera permission only on Marshmallow or newer when it is missing; on
                // older systems, or once it is granted, the scanner opens at once.
                if (!CommonUtilities.checkPermission(this, Manifest.permission.CAMERA) && !CommonUtilities.isOSLowerThanMarshmallow()) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, Constants.PERMISSION_REQUEST_CDE);
                } else {
                    startBarCode();
                }
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Constants.PERMISSION_REQUEST_CDE:
                // After the user grants permission, scanning resumes without a second tap on the
                // scan area.
                if (CommonUtilities.checkGrantResults(this, permissions)) {
                    startBarCode();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean thisCalled = false;

        switch (item.getItemId()) {
            // The toolbar home button acts like back; returning true marks the item as handled so
            // the superclass does not process it again.
            case android.R.id.home:
                onBackPressed();
                CommonUtilities.hideKeyboard(this);
                thisCalled = true;
                break;
        }

        if (thisCalled) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A successful scan puts the "code" extra into test_id and the text field, then sends the
        // test order query straight away; for any other result code, CommonStatusCodes turns the
        // code into a name for the log.
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    test_id = data.getStringExtra("code");
                    CommonUtilities._Log(CommonUtilities.logs.e, "Success", "Barcode read: " + test_id);
                    ed_test_id.setText(test_id);
                    executeQuery("getTestDetails");
                } else {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Error", "No barcode captured, intent data is null");
                }
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "Error", String.format(getString(R.string.barcode_error),
                        CommonStatusCodes.getStatusCodeString(resultCode)));
            }
        }

    }


    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE type) {
        // Called for both service types, including LOAD_CREDITS, which showed no loading dialog.
        CommonUtilities.hideLoading();
        String defaultError = "Something went wrong";
        switch (type) {
            case LOAD_CREDITS:
                if (CommonUtilities.checkSuccess(response)) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The label gets a leading space and the integer, e.g. a reply with
                        // credits 25 shows " Balance: 25".
                        my_credits.setText(" Balance: " + jsonObject.getInt("credits"));
                        my_credits.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    my_credits.setVisibility(View.GONE);
                    String errorMsg = CommonUtilities.checkErrorMessage(response);
                    // If the server sent no error message, the snackbar shows "Something went
                    // wrong".
                    errorMsg = !errorMsg.isEmpty() ? errorMsg : defaultError;
                    CommonUtilities.ShowSnackBar(parent, errorMsg, true);
                }
                break;
            case TEST_ORDER:
                if (CommonUtilities.checkSuccess(response)) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        order_id = "1";
                        product_id = "1";

                        // getInt and getString throw if the field is missing or has the wrong
                        // type; the catch below then logs the error and shows a toast, and no
                        // screen opens.
                        test_status = jsonObject.getInt("test_status");

                        test_name = jsonObject.getString("test_name");

                        if (test_status == 1) {
                            CommonUtilities.showToast(this, "Test is already given");
                        } else {

                            // The "tab_phase" preference is set to "downloaded" before the upload
                            // screen opens.
                            SharedPrefManager.setPrefVal(SubjectiveTestDirectUploadStartScreen.this, "tab_phase", "downloaded");
                            Intent Mintent = new Intent(this, DirectUploadSheetActivity.class);
                            Mintent.putExtra("test_id", test_id.trim());
                            Mintent.putExtra("product_id", product_id);
                            Mintent.putExtra("order_id", order_id);
                            Mintent.putExtra("test_name", test_name);

                            // Share data is forwarded only when this activity was started with
                            // both extras; otherwise the upload screen gets only the test details.
                            if (getIntent().hasExtra("came_from_share_activity") && getIntent().hasExtra("data")) {
                                Mintent.putExtra("came_from_share_activity", true);
                                Mintent.putExtra("data", getIntent().getSerializableExtra("data"));
                            }

                            startActivity(Mintent);
                        }
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
                        CommonUtilities.showToast(this, "Something went wrong");
                    }
                } else {
                    String errorMsg = CommonUtilities.checkErrorMessage(response);
                    errorMsg = !errorMsg.isEmpty() ? errorMsg : defaultError;
                    CommonUtilities.ShowSnackBar(parent, errorMsg, true);
                }
                break;
        }
    }

    /**
     * The scanner's reply comes back in onActivityResult under RC_BARCODE_CAPTURE.
     */
    void startBarCode() {
        Intent intent = new Intent(this, SimpleScannerActivity.class);
        startActivityForResult(intent, RC_BARCODE_CAPTURE);
    }

}
