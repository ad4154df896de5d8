package com.TalviMex.android.TCY_K12.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.Constants;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

/**
 * Uploads the profile picture stored under the "selected_path" pref with Upload_image, away from
 * the screen that picked it, so the upload goes on when that screen is left. It stops once the
 * answer has come. With no stored path it stops at once.
 */
public class Upload_image_service extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String path = SharedPrefManager.getPrefVal(this, Constants.PATH);
        CommonUtilities._Log(CommonUtilities.logs.e, "Upload_image_service", "path=" + path);
        if (path == null || path.isEmpty()) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Upload_image(this, path, SharedPrefManager.getPrefVal(this, "user_id")) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                stopSelf(startId);
            }
        }.execute();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
