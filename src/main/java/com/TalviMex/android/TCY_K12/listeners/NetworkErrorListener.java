package com.TalviMex.android.TCY_K12.listeners;

import android.view.View;

import com.TalviMex.android.TCY_K12.network.CallAddr;

/**
 * Told by CallAddr when a request failed or came back empty; view is the one given to
 * CallAddr.setNetworkErrorListener.
 */
public interface NetworkErrorListener {
    void OnErrorHandle(CallAddr task, View view);
}
