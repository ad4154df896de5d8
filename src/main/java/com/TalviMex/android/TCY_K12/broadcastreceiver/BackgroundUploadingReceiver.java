/*
 * Relays a string sent in a broadcast's "data" extra to one listener set through
 * setResponseFromService. Each arrival is logged, and the string is forwarded only when a listener
 * has been set, so broadcasts that come before registration are logged and then dropped.
 */
package com.TalviMex.android.TCY_K12.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

public class BackgroundUploadingReceiver extends BroadcastReceiver{
    public static String PROCESS_RESPONSE="com.TalviMex.android.TCY_K12.broadcastreceiver.backgrounduploading.action.receive";
    ResponseFromService responseFromService;
    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra("data");
        CommonUtilities._Log(CommonUtilities.logs.e,"BUR","Got the event = "+ event);
        // With no listener registered, the event is dropped after logging.
        if (responseFromService != null){
            responseFromService.onResponse(event);
            CommonUtilities._Log(CommonUtilities.logs.e,"BUR","Event Fired");
        }
    }

    public void setResponseFromService(ResponseFromService mService){
        this.responseFromService=mService;
    }

    public interface ResponseFromService{
        public void onResponse(String event);
    }
}
