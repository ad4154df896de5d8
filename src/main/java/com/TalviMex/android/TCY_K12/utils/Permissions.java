/*
 * Holds Android permission names as string constants, which an interface makes implicitly public,
 * static and final. Callers can refer to them by name instead of spelling out the strings.
 */
package com.TalviMex.android.TCY_K12.utils;

public interface Permissions {

    String READ_CONTACTS = "android.permission.READ_CONTACTS";
    String WRITE_CONTACTS = "android.permission.WRITE_CONTACTS";
    String GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";


    String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";

    String RECORD_AUDIO = "android.permission.RECORD_AUDIO";


    String USE_SIP = "android.permission.USE_SIP";
    String PROCESS_OUTGOING_CALLS = "android.permission.PROCESS_OUTGOING_CALLS";
    /**
     * Unlike the others, this name has the com.android.voicemail prefix, which is how the platform
     * defines it.
     */
    String ADD_VOICEMAIL = "com.android.voicemail.permission.ADD_VOICEMAIL";
    String READ_CALL_LOG = "android.permission.READ_CALL_LOG";
    String WRITE_CALL_LOG = "android.permission.WRITE_CALL_LOG";

    String READ_CALENDAR = "android.permission.READ_CALENDAR";
    String WRITE_CALENDAR = "android.permission.WRITE_CALENDAR";

    String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";

    String CAMERA = "android.permission.CAMERA";

    String BODY_SENSORS = "android.permission.BODY_SENSORS";

    String RECEIVE_WAP_PUSH = "android.permission.RECEIVE_WAP_PUSH";
    String RECEIVE_MMS = "android.permission.RECEIVE_MMS";
}
