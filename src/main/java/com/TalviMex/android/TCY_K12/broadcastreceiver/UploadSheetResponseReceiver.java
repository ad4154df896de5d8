/*
 * Forwards an UploadSheetBean from a broadcast's "data" extra to one callback set through
 * setResponseFromService. Broadcasts that arrive with no callback set are ignored.
 */
package com.TalviMex.android.TCY_K12.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.TalviMex.android.TCY_K12.model.UploadSheetBean;

public class UploadSheetResponseReceiver extends BroadcastReceiver {
    public static String PROCESS_RESPONSE="com.TalviMex.android.TCY_K12.broadcastreceiver.action.receive";
    ResponseFromService responseFromService;
    @Override
    public void onReceive(Context context, Intent intent) {
            // The cast expects an UploadSheetBean under "data"; a missing extra gives null, which
            // is passed on unchanged.
            UploadSheetBean uploadSheetBean = (UploadSheetBean) intent.getSerializableExtra("data");
            if (responseFromService != null)
                responseFromService.received(uploadSheetBean);
    }

    public void setResponseFromService(ResponseFromService r){
        this.responseFromService=r;
    }

    public interface ResponseFromService{
        public void received(UploadSheetBean responseString);
    }
}
