package com.TalviMex.android.TCY_K12;

import android.app.Application;

import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

/**
 * The application object. It holds the token of the last server answer, which the next request
 * sends back in its "token" header (see CommonUtilities.getToken).
 */
public class TCYK12 extends Application {
    /**
     * Written by every request from the answer's "token" header, so it may be null (no header) or
     * "" (after a failed request).
     */
    public static String token = "";
    private static TCYK12 instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized TCYK12 getInstance() {
        return instance;
    }

    /**
     * Records that a screen was shown. There is no analytics service, so the name is only logged.
     */
    public void trackScreenView(String screenName) {
        CommonUtilities._Log(CommonUtilities.logs.e, "ScreenView", "screen=" + screenName);
    }
}
