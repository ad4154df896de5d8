/*
 * Hands a Barcode parcelled in a broadcast's "data" extra to one listener set through
 * setResponseListener. Each broadcast is logged, and the barcode is forwarded only when a listener
 * exists; otherwise it is discarded.
 */
package com.TalviMex.android.TCY_K12.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeCaptureReceiver extends BroadcastReceiver {
    public static String PROCESS_RESPONSE = "com.TalviMex.android.TCY_K12.broadcastreceiver.barcodecapturereceiver.action.receive";

    ResponseListener responseListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        CommonUtilities._Log(CommonUtilities.logs.e,"BCR","Got the event");
        // If the extra is absent, getParcelableExtra yields null, and that null is what the
        // listener receives.
        Barcode barcode= intent.getParcelableExtra("data");
        if (responseListener != null){
            responseListener.onResponse(barcode);
            CommonUtilities._Log(CommonUtilities.logs.e,"BCR","Event Fired");
        }
    }

    public void setResponseListener(ResponseListener responseListener){
        this.responseListener=responseListener;
    }

    public interface ResponseListener{
        public void onResponse(Barcode barcode);
    }
}
