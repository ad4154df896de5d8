/*
 * Shows one page of the sheet pager and takes that page's photo. onCreateView labels the page from
 * the "data" argument and loads its stored picture. takePicture starts the camera through
 * UploadFragmentNew.takeSheetPicture and keeps the returned path in photoPath. onActivityResult
 * then shows that file, switches the page to its progress state and hands the path to the host.
 * The host must be set with setCustomFragmentManager; until then, touches and camera results reach
 * no host, and the host later calls progressCompleted to mark the upload done.
 */
package com.TalviMex.android.TCY_K12.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.model.UploadSheetBean;
import com.bumptech.glide.Glide;

import java.io.File;

/**
 * One page of the sheet pager in UploadSheetFragment: the photo of one answer sheet ("data"
 * argument), or a blank page whose picture adds a sheet. A new picture is handed to the host,
 * which stores and uploads it; the host reports the finished upload with progressCompleted.
 */
public class UploadInnerFragment extends Fragment {

    /**
     * Request code sent with the camera request; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int TAKE_PICTURE = 21;
    private CustomFragmentManager customFragmentManager;
    /**
     * Label kept apart from the view, so setTv_sheet_number works before onCreateView;
     * onCreateView only builds a default when this is still null.
     */
    private String sheetNumberText;
    /**
     * Path of the photo being taken, saved in onSaveInstanceState and restored in onCreate, so the
     * camera result still finds it after the fragment is recreated.
     */
    private String photoPath;
    ImageView sheet_image;
    TextView tv_sheet_number, upload_done;
    View upload_progress;

    /**
     * The page's host: it keeps the sheet list, uploads sheets and shows the pager's buttons.
     */
    public interface CustomFragmentManager {
        void addFragment();

        void updateList(String imagepath);

        void uploadSingleSheet(String imagePath);

        void showButtons();
    }

    public void setCustomFragmentManager(CustomFragmentManager customFragmentManager) {
        this.customFragmentManager = customFragmentManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_inner_fragment, container, false);
        sheet_image = (ImageView) view.findViewById(R.id.sheet_image);
        tv_sheet_number = (TextView) view.findViewById(R.id.tv_sheet_number);
        upload_done = (TextView) view.findViewById(R.id.upload_done);
        upload_progress = view.findViewById(R.id.upload_progress);
        view.findViewById(R.id.btn_take_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        // Returning false lets the touch go on to other handlers; the listener only asks the host
        // to show its buttons.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (customFragmentManager != null) {
                    customFragmentManager.showButtons();
                }
                return false;
            }
        });

        // With no arguments or no "data" entry, bean is null and the page is treated as a new one
        // labelled "Sheet 1".
        UploadSheetBean bean = getArguments() != null ? (UploadSheetBean) getArguments().getSerializable("data") : null;
        // getSheetNumber must hold an integer string: "2" gives "Sheet 3", while a non-numeric
        // value makes parseInt throw.
        if (sheetNumberText == null) {
            // Stored sheets are numbered from 0, pages from 1.
            sheetNumberText = "Sheet " + (bean != null ? Integer.parseInt(bean.getSheetNumber()) + 1 : 1);
        }
        tv_sheet_number.setText(sheetNumberText);
        // An image_url of "new" marks a blank page, so no file is loaded and the layout's own
        // picture stays.
        if (bean != null && !"new".equals(bean.getImage_url())) {
            showImage(bean.getImage_url());
        }
        return view;
    }

    public void setTv_sheet_number(String text) {
        sheetNumberText = text;
        if (tv_sheet_number != null) {
            tv_sheet_number.setText(text);
        }
    }

    /**
     * Before onCreateView has run, the views are null and the call does nothing.
     */
    public void progressCompleted() {
        if (upload_progress != null) {
            upload_progress.setVisibility(View.GONE);
            upload_done.setVisibility(View.VISIBLE);
        }
    }

    private void showImage(String path) {
        Glide.with(getActivity()).load(new File(path)).into(sheet_image);
    }

    private void takePicture() {
        // A null path leaves any earlier photoPath in place.
        String path = UploadFragmentNew.takeSheetPicture(this, TAKE_PICTURE);
        if (path != null)
            photoPath = path;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that arrives without a stored path is ignored.
        if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK && photoPath != null) {
            showImage(photoPath);
            upload_done.setVisibility(View.GONE);
            // The done mark is hidden and the progress shown until the host calls
            // progressCompleted.
            upload_progress.setVisibility(View.VISIBLE);
            if (customFragmentManager != null) {
                // The host's list gets the path first, then the upload of the same path starts.
                customFragmentManager.updateList(photoPath);
                customFragmentManager.uploadSingleSheet(photoPath);
            }
        }
    }
}
