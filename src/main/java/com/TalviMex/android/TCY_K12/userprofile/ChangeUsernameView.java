package com.TalviMex.android.TCY_K12.userprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.TalviMex.android.TCY_K12.listeners.OnWebServiceResult;
import com.TalviMex.android.TCY_K12.network.CallAddr;
import com.TalviMex.android.TCY_K12.network.NetworkStatus;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.Constants;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import okhttp3.FormBody;

/**
 * Dialog in which the user picks a new user name, the name used to log in. The name goes to the
 * profile service's username_change_request (CallAddr adds beta_id); once the server accepts it,
 * the saved log-in name follows, the change is no longer offered and the listener gets 1. Opened
 * with 0 by the dashboard, where it can be skipped (the dashboard then stops asking), and with 1
 * by the profile, where it can be cancelled; both give the listener 0.
 */
public class ChangeUsernameView implements OnWebServiceResult {

    private final Activity activity;
    private final OnUserNameChangeResult listener;
    private AlertDialog dialog;
    private String newName;

    public ChangeUsernameView(Activity activity, OnUserNameChangeResult listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void changeUsername(final int from) {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setHint("New username");
        CommonUtilities.setTypeface(activity, input, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Change Username")
                .setView(input)
                .setCancelable(false)
                .setPositiveButton("Change", null)
                .setNegativeButton(from == 0 ? "Skip" : "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (from == 0)
                            SharedPrefManager.setBooleanPrefVal(activity, Constants.USERNAME_CHANGE_SKIP, true);
                        listener.getUserNameChangeResult(0);
                    }
                })
                .create();
        dialog.show();
        // Set after show, so that an empty name or a refused one leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newName = input.getText().toString().trim();
                if (newName.isEmpty()) {
                    input.setError("Enter a username");
                } else if (NetworkStatus.getInstance(activity).isConnectedToInternet()) {
                    FormBody.Builder body = new FormBody.Builder();
                    body.add("username", newName);
                    CallAddr task = new CallAddr(activity, CommonUtilities.getDomainTwoUrl(activity) + Constants.PROFILE_BASE_URL + Constants.USERNAME_CHANGE_REQUEST, body, CommonUtilities.SERVICE_TYPE.USERNAME_CHANGE_REQUEST, ChangeUsernameView.this);
                    CommonUtilities.showLoading(activity, task, "Please wait...", false, false);
                    task.execute();
                } else {
                    CommonUtilities.showToast(activity, "Please check your internet connection.");
                }
            }
        });
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        CommonUtilities.hideLoading();
        if (CommonUtilities.checkSuccess(result)) {
            SharedPrefManager.setPrefVal(activity, Constants.USERNAME, newName);
            SharedPrefManager.setIntPrefVal(activity, Constants.USERNAME_CHANGE, 0);
            dialog.dismiss();
            listener.getUserNameChangeResult(1);
        }
        CommonUtilities.showToast(activity, CommonUtilities.checkErrorMessage(result));
    }

    public interface OnUserNameChangeResult {
        /**
         * result is 1 when the user name was changed, 0 when it was skipped or cancelled.
         */
        void getUserNameChangeResult(int result);
    }
}
