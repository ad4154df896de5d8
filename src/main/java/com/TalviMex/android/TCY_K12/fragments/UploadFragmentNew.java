/*
 * Carries a paper's answer-sheet pictures from capture to evaluation. Pictures that are taken or
 * picked pass through sheetPicked into the grid adapter, and saveDraft stores each change. Submit
 * opens a preview; the paths it confirms are renumbered, recorded in tests_sheet and given one by
 * one to a background service. Results return through the receiver registered while the fragment
 * is resumed. checkAllUploaded recounts uploaded rows after each result and, once the count
 * reaches sheetsToUpload, posts the proceed call answered in getWebResponse. replacePosition and
 * photoPath survive recreation through the saved state.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.adapters.UploadFragmentNewAdapter;
import com.TalviMex.android.TCY_K12.backgroundservices.BackgroundSheetUploading;
import com.TalviMex.android.TCY_K12.broadcastreceiver.UploadSheetResponseReceiver;
import com.TalviMex.android.TCY_K12.classes.CustomPhotoPagerActivity;
import com.TalviMex.android.TCY_K12.database.DBHelper;
import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.model.UploadSheetBean;
import com.TalviMex.android.TCY_K12.model.WritingTestBean;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * The upload tab of a paper test (TestPhasesTabs) and of a direct upload (DirectUploadSheetActivity):
 * answer sheets are photographed or picked into a grid (kept as a draft in
 * subjective_test_temp_sheets), reordered, checked in CustomPhotoPagerActivity, then uploaded one
 * by one by BackgroundSheetUploading; once all are up, the paper is proceeded for evaluation.
 * Arguments: "data" WritingTestBean, "barcode", "came_from_share_activity" + "imagepath" (shared
 * image paths).
 * Server: POST D1 k12_app_services_20.php action=paper_proceed, user_id, order_id, paper_lot_id
 * (PAPER_PROCEEDED; reads success, message). After proceeding: POST D1 k12_app_services_23.php
 * action=result_status, same fields (RESULT_STATUS; reads success, message, result_status,
 * uploaded_sheets).
 */
public class UploadFragmentNew extends Fragment implements OnWebServiceResult, UploadFragmentNewAdapter.ClickListener,
        UploadSheetResponseReceiver.ResponseFromService, View.OnClickListener {

    /**
     * Request codes for the three activities started here; onActivityResult branches on them.
     */
    private static final int TAKE_PICTURE = 31, PICK_IMAGE = 32, PREVIEW_SHEETS = 7;
    WritingTestBean bean;
    /**
     * Passed to the preview as its barcode extra; stays "0" unless the arguments carry one.
     */
    String barcode = "0";
    String user_id;
    DBHelper dbhelper;
    UploadFragmentNewAdapter adapter;
    GridView sheet_grid;
    TextView status_text;
    View upload_buttons;
    UploadSheetResponseReceiver receiver;
    /**
     * The sheet whose picture is being replaced, or -1 while a new sheet is being added.
     */
    int replacePosition = -1;
    /**
     * Path of the file the camera was told to write; the camera result carries no path, so this
     * field supplies it.
     */
    String photoPath;
    /**
     * Sheets expected in the current upload round; checkAllUploaded proceeds only when the
     * uploaded count reaches it, and 0 never proceeds.
     */
    int sheetsToUpload = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_fragment_new, container, false);
        dbhelper = CommonUtilities.getDBObject(getActivity());
        // Drafts, sheet rows and requests are all keyed by the k12_linked_id preference.
        user_id = SharedPrefManager.getPrefVal(getActivity(), "k12_linked_id");
        bean = (WritingTestBean) getArguments().getSerializable("data");
        if (getArguments().containsKey("barcode")) {
            // The argument is read as a Serializable and converted to text, so a numeric barcode
            // works as well.
            barcode = String.valueOf(getArguments().getSerializable("barcode"));
        }
        status_text = (TextView) view.findViewById(R.id.status_text);
        upload_buttons = view.findViewById(R.id.upload_buttons);
        sheet_grid = (GridView) view.findViewById(R.id.sheet_grid);
        view.findViewById(R.id.btn_add_sheet).setOnClickListener(this);
        view.findViewById(R.id.btn_submit_sheets).setOnClickListener(this);

        adapter = new UploadFragmentNewAdapter(getActivity(), 3);
        adapter.setClickListener(this);
        sheet_grid.setAdapter(adapter);

        // A paper already proceeded shows only the status text and asks the server for its result;
        // the draft and shared images are not loaded.
        if (dbhelper.isPaperProceeded(bean.getTest_id(), user_id)) {
            showProceeded("Your sheets have been submitted for evaluation.");
            getResultStatus();
            return view;
        }
        // The saved draft is restored first, so sheets shared into the screen are appended after
        // it.
        List<UploadSheetBean> draft = dbhelper.getTempSheets(bean.getTest_id(), user_id);
        if (draft != null) {
            for (UploadSheetBean sheet : draft) {
                adapter.addData(sheet);
            }
        }
        if (getArguments().getBoolean("came_from_share_activity")) {
            ArrayList<String> shared = (ArrayList<String>) getArguments().getSerializable("imagepath");
            for (int i = 0; shared != null && i < shared.size(); i++) {
                adapter.addData(newSheet(shared.get(i)));
            }
            // Shared pictures are saved to the draft at once, so they are kept even if nothing
            // else is added.
            saveDraft();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored here so that a camera or gallery result reaching a recreated fragment still
        // finds the photo path and the sheet being replaced.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
            replacePosition = savedInstanceState.getInt("replacePosition", -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
        outState.putInt("replacePosition", replacePosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver exists only between onResume and onPause, so upload results broadcast while
        // paused are not handled here.
        IntentFilter filter = new IntentFilter(UploadSheetResponseReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new UploadSheetResponseReceiver();
        receiver.setResponseFromService(this);
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null) {
            // Clearing the field ties each unregister to exactly one earlier register.
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private UploadSheetBean newSheet(String path) {
        UploadSheetBean sheet = new UploadSheetBean();
        sheet.setImage_url(path);
        sheet.setTestId(bean.getTest_id());
        sheet.setUser_id(user_id);
        sheet.setOrder_id(bean.getOrder_id());
        sheet.setPaper_lot_id(bean.getPaper_lot_id());
        // The bean's product id is used when present, otherwise the product_id preference.
        sheet.setProduct_id(bean.getProduct_id() != null ? bean.getProduct_id() : SharedPrefManager.getPrefVal(getActivity(), "product_id"));
        // New sheets start as neither uploaded nor proceeded ("0").
        sheet.setUpload_status("0");
        sheet.setPaper_proceed("0");
        return sheet;
    }

    /**
     * Copies the adapter's items, in grid order, into a new list; the draft and the upload steps
     * read this list.
     */
    private ArrayList<UploadSheetBean> sheets() {
        ArrayList<UploadSheetBean> sheets = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            sheets.add((UploadSheetBean) adapter.getItem(i));
        }
        return sheets;
    }

    private void saveDraft() {
        // Replaces the stored draft for this test and user with the grid's current sheets.
        dbhelper.saveTempSheets(bean.getTest_id(), user_id, sheets());
    }

    /**
     * Asks whether to photograph the sheet or pick it from the gallery. isNew adds a sheet;
     * otherwise the picture of the sheet at replacePosition is replaced.
     */
    public void showTakePictureDialog(boolean isNew) {
        // Adding clears replacePosition; replacing relies on clicked having set it just before.
        if (isNew) {
            replacePosition = -1;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(isNew ? "Add Sheet" : "Replace Sheet " + (replacePosition + 1))
                .setItems(new String[]{"Take Photo", "Choose from Gallery"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            takePicture();
                        } else {
                            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                            pick.setType("image/*");
                            startActivityForResult(Intent.createChooser(pick, "Select sheet"), PICK_IMAGE);
                        }
                    }
                })
                .show();
    }

    private void takePicture() {
        String path = takeSheetPicture(this, TAKE_PICTURE);
        // photoPath changes only when the camera was actually launched, so with no camera app it
        // keeps its earlier value.
        if (path != null)
            photoPath = path;
    }

    /**
     * Asks the device's camera for a sheet photo, written to a new file under TestUpload/Sheets,
     * for the fragment's result. Returns that file's path, or null when there is no camera app.
     */
    static String takeSheetPicture(Fragment fragment, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity checks that some app can take the picture before any file is prepared
        // for it.
        if (intent.resolveActivity(fragment.getActivity().getPackageManager()) == null) {
            CommonUtilities.showToast(fragment.getActivity(), "No camera app found");
            return null;
        }
        File dir = new File(CommonUtilities.externalPath(fragment.getActivity()), "TestUpload/Sheets");
        dir.mkdirs();
        // The millisecond timestamp gives each shot its own file name.
        File photo = new File(dir, "sheet_" + System.currentTimeMillis() + ".jpg");
        // The camera writes through a FileProvider content Uri under the app's provider authority,
        // with write access granted by the flag below; the plain file path is returned for
        // storage.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(fragment.getActivity(), "com.TalviMex.android.TCY_K12.provider", photo));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
        return photo.getAbsolutePath();
    }

    private void sheetPicked(String path) {
        // A position inside the grid replaces that sheet's picture in place; -1 or a position no
        // longer in the grid adds a new sheet instead.
        if (replacePosition >= 0 && replacePosition < adapter.getCount()) {
            ((UploadSheetBean) adapter.getItem(replacePosition)).setImage_url(path);
            adapter.notifyDataSetChanged();
        } else {
            adapter.addData(newSheet(path));
        }
        // Reset so the next result defaults to adding a sheet.
        replacePosition = -1;
        saveDraft();
    }

    @Override
    public void clicked(int position) {
        replacePosition = position;
        showTakePictureDialog(false);
    }

    @Override
    public void onAdapterEmpty() {
        saveDraft();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_sheet) {
            showTakePictureDialog(true);
        } else if (v.getId() == R.id.btn_submit_sheets) {
            // With no sheets, submitting stops before the draft is saved or the preview opened.
            if (adapter.getCount() == 0) {
                CommonUtilities.showToast(getActivity(), "No sheets selected");
                return;
            }
            saveDraft();
            ArrayList<String> photos = new ArrayList<>();
            for (UploadSheetBean sheet : sheets()) {
                photos.add(sheet.getImage_url());
            }
            Intent preview = new Intent(getActivity(), CustomPhotoPagerActivity.class);
            preview.putExtra(CustomPhotoPagerActivity.EXTRA_CURRENT_ITEM, 0);
            preview.putExtra(CustomPhotoPagerActivity.EXTRA_PHOTOS, photos);
            preview.putExtra("barcode", barcode);
            // The preview returns the confirmed paths under KEY_SELECTED_PHOTOS; only those are
            // uploaded, in the order returned.
            startActivityForResult(preview, PREVIEW_SHEETS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not RESULT_OK is ignored for all three requests.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The camera writes to the file given in EXTRA_OUTPUT, so its result is read from
        // photoPath rather than from data.
        if (requestCode == TAKE_PICTURE && photoPath != null) {
            sheetPicked(photoPath);
        } else if (requestCode == PICK_IMAGE && data != null && data.getData() != null) {
            String path = CommonUtilities.getPath(getActivity(), data.getData());
            if (path != null) {
                sheetPicked(path);
            }
        } else if (requestCode == PREVIEW_SHEETS && data != null) {
            // A null or empty confirmed list uploads nothing and leaves the grid unchanged.
            ArrayList<String> confirmed = data.getStringArrayListExtra(CustomPhotoPagerActivity.KEY_SELECTED_PHOTOS);
            if (confirmed != null && !confirmed.isEmpty()) {
                uploadSheets(confirmed);
            }
        }
    }

    // Uploads the confirmed sheets in their order, numbered from 1. Offline, their rows are kept
    // (not uploaded) and B2CHomepage sends them when it next starts online.
    private void uploadSheets(ArrayList<String> paths) {
        // Connectivity is checked once, so the whole batch takes the same online or offline path.
        boolean online = NetworkStatus.getInstance(getActivity()).isConnectedToInternet();
        // The grid is rebuilt from the confirmed paths, so sheets dropped in the preview disappear
        // and the rest follow the confirmed order.
        adapter.clearList();
        // This count also bounds the delete below: confirming 3 sheets after an earlier round of 5
        // removes the rows for sheets 4 and 5, and the CAST compares sheet_no as a number, so "10"
        // counts as above 3.
        sheetsToUpload = paths.size();
        // Rows of sheets dropped since an earlier upload would count as uploaded.
        dbhelper.deleteRecords("tests_sheet", "test_id=? and user_id=? and CAST(sheet_no AS INTEGER)>?",
                new String[]{bean.getTest_id(), user_id, "" + sheetsToUpload});
        // Sheet numbers are the 1-based confirmed order, so the third path becomes sheet "3".
        for (int i = 0; i < paths.size(); i++) {
            UploadSheetBean sheet = newSheet(paths.get(i));
            sheet.setSheetNumber("" + (i + 1));
            adapter.addData(sheet);
            // A sheet already uploaded with the same picture is not sent again.
            if (dbhelper.isSheetUploaded(bean.getTest_id(), user_id, sheet.getSheetNumber())
                    && paths.get(i).equals(uploadedPath(sheet.getSheetNumber()))) {
                // A skipped sheet keeps its uploaded row, so checkAllUploaded still counts it
                // toward sheetsToUpload.
                continue;
            }
            // A sheet number reused from an earlier round updates its existing row instead of
            // adding another.
            if (dbhelper.isSheetExists(sheet.getSheetNumber(), bean.getTest_id(), user_id)) {
                dbhelper.updateTableBeforeSheetUpload(sheet);
            } else {
                dbhelper.createEntryBeforeSheetUpload(sheet);
            }
            // Offline, the row is still written but no service is started for it.
            if (!online) {
                continue;
            }
            // Each sheet starts the service separately with operation upload_single_sheet, and
            // each result arrives separately in received.
            Intent upload = new Intent(getActivity(), BackgroundSheetUploading.class);
            upload.putExtra("operation", "upload_single_sheet");
            upload.putExtra("data", sheet);
            getActivity().startService(upload);
        }
        // The draft now matches the renumbered grid.
        saveDraft();
        if (!online) {
            CommonUtilities.showDialog(getActivity(), "Connectivity Error", "Please check your internet connection.");
            return;
        }
        status_text.setText("Uploading sheets...");
        upload_buttons.setVisibility(View.GONE);
        // Checking at once covers a round in which every sheet was skipped as already uploaded, so
        // no broadcast would arrive.
        checkAllUploaded();
    }

    // The picture stored for a sheet number, or null.
    private String uploadedPath(String sheetNumber) {
        Cursor c = dbhelper.getRows("select imagepath from tests_sheet where test_id=? and user_id=? and sheet_no=?",
                new String[]{bean.getTest_id(), user_id, sheetNumber});
        // Only the first matching row is read; no row gives null, which equals no path, so the
        // sheet is sent.
        String path = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return path;
    }

    // The lot the server gave the paper's sheets (BackgroundSheetUploading stores it), or "0".
    private String uploadedLot() {
        Cursor c = dbhelper.getRows("select lot_id from tests_sheet where test_id=? and user_id=? and upload_status=?",
                new String[]{bean.getTest_id(), user_id, "1"});
        // The lot of the first uploaded row is used; with no uploaded row the request carries "0".
        String lot = c.moveToFirst() ? c.getString(0) : "0";
        c.close();
        return lot;
    }

    @Override
    public void received(final UploadSheetBean sheet) {
        // A broadcast arriving after the fragment is detached, or carrying no sheet, is dropped.
        if (sheet == null || getActivity() == null) {
            return;
        }
        // Any status other than "1" counts as a failure; the user can retry that one sheet with
        // the same bean, or decline, which brings the buttons back.
        if (!"1".equals(sheet.getUpload_status())) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Upload Failed")
                    .setMessage("Upload of Sheet No " + sheet.getSheetNumber() + " has failed. Try Again?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent upload = new Intent(getActivity(), BackgroundSheetUploading.class);
                            upload.putExtra("operation", "upload_single_sheet");
                            upload.putExtra("data", sheet);
                            getActivity().startService(upload);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            upload_buttons.setVisibility(View.VISIBLE);
                        }
                    })
                    .show();
            return;
        }
        checkAllUploaded();
    }

    // Once every sheet is on the server, the paper is proceeded for evaluation.
    private void checkAllUploaded() {
        // The count comes from the database rather than from broadcasts, so skipped sheets count
        // too: with 2 of 3 counted, the label reads "Uploaded 2 of 3 sheets" and nothing is
        // posted.
        int uploaded = dbhelper.getTotalUploadedSheets(bean.getTest_id(), user_id);
        status_text.setText("Uploaded " + uploaded + " of " + sheetsToUpload + " sheets");
        // With >=, a database count above this round's total still proceeds.
        if (sheetsToUpload > 0 && uploaded >= sheetsToUpload) {
            FormBody.Builder body = new FormBody.Builder();
            body.add("action", "paper_proceed");
            body.add("user_id", user_id);
            body.add("order_id", "" + bean.getOrder_id());
            body.add("paper_lot_id", uploadedLot());
            CallAddr task = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/app/sas_wts_Services/k12_app_services_20.php", body, CommonUtilities.SERVICE_TYPE.PAPER_PROCEEDED, this);
            // The loader is tied to the task and hidden again in getWebResponse.
            CommonUtilities.showLoading(getActivity(), task, "Please wait...", false, false);
            task.execute();
        }
    }

    private void getResultStatus() {
        // Offline, the status is not fetched and the proceeded text stays as set.
        if (!NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            return;
        }
        FormBody.Builder body = new FormBody.Builder();
        body.add("action", "result_status");
        body.add("user_id", user_id);
        body.add("order_id", "" + bean.getOrder_id());
        // Uses the same lot lookup as the proceed call.
        body.add("paper_lot_id", uploadedLot());
        new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/app/sas_wts_Services/k12_app_services_23.php", body, CommonUtilities.SERVICE_TYPE.RESULT_STATUS, this).execute();
    }

    private void showProceeded(String message) {
        status_text.setText(message);
        // Once proceeded, the grid and the add and submit buttons are hidden.
        sheet_grid.setVisibility(View.GONE);
        upload_buttons.setVisibility(View.GONE);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        CommonUtilities.hideLoading();
        // The loader is hidden first, even when the fragment is detached and the result is then
        // dropped.
        if (getActivity() == null) {
            return;
        }
        switch (type) {
            case PAPER_PROCEEDED:
                if (CommonUtilities.checkSuccess(result)) {
                    // The stored proceeded flag makes onCreateView open in the proceeded state
                    // next time, and the draft is emptied.
                    dbhelper.updatePaperProceed(bean.getTest_id(), user_id);
                    dbhelper.saveTempSheets(bean.getTest_id(), user_id, new ArrayList<UploadSheetBean>());
                    showProceeded(CommonUtilities.checkErrorMessage(result));
                } else {
                    String message = CommonUtilities.checkErrorMessage(result);
                    // An empty server message falls back to a fixed text; the buttons return so
                    // the sheets can be submitted again.
                    status_text.setText(!message.isEmpty() ? message : "Could not submit the sheets, please try again.");
                    upload_buttons.setVisibility(View.VISIBLE);
                }
                break;
            case RESULT_STATUS:
                if (CommonUtilities.checkSuccess(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // A parse failure or a missing key is only logged, and the earlier status
                        // text stays.
                        showProceeded(object.getString("result_status") + "\n" + object.getString("message")
                                + "\nTotal Uploaded Sheets " + object.getString("uploaded_sheets"));
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "UploadFragmentNew", e.toString());
                    }
                }
                break;
            default:
                break;
        }
    }
}
