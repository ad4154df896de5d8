package com.TalviMex.android.TCY_K12.listeners;

import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

/**
 * Receives the body of a finished request, or the "Unauthorized access" answer that the network
 * classes put in its place, together with the type the request was started with.
 */
public interface OnWebServiceResult {
    void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type);
}
