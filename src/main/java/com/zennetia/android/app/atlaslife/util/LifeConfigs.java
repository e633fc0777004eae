/*
 * Holds the string keys, status values and server base addresses used across the app, plus two
 * helpers around the app's default SharedPreferences and one connectivity check. Values written by
 * setPreferences are read back by getPreferences under the same key, so callers must share the key
 * constants defined here.
 */
package com.zennetia.android.app.atlaslife.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

public class LifeConfigs {

    public static final String SHARED_PREF_FLAG_DEVICE_DATA_SENT = "SHARED_PREF_FLAG_DEVICE_DATA_SENT";
    public static final String SHARED_PREF_KEY_CLIENT_ID = "SHARED_PREF_KEY_CLIENT_ID";

    public static final String URL = "https://203.0.113.10:8080/atlas/api/v10/";
    public static final String AADHAAR_URL = "https://203.0.113.10:8080/atlas/";
    public static final String APP_VERSION_URL = "https://203.0.113.10:8080/atlas/api/";

    public static final String SHARED_PREF_KEY_FACE_ID = "SHARED_PREF_KEY_FACE_ID";
    public static final String SHARED_PREF_KEY_ACTIVATION_STATUS = "SHARED_PREF_KEY_ACTIVATION_STATUS";
    public static final String STATUS_ACTIVATED = "ACTIVATED";
    public static final String STATUS_DEACTIVATED = "DEACTIVATED";
    public static final String INTENT_EXTRA_KEY_PROPOSAL_NUMBER = "INTENT_EXTRA_KEY_PROPOSAL_NUMBER";
    public static final String PROPOSAL_PROCESS_STATUS = "PROPOSAL_PROCESS_STATUS";
    public static final String STATUS_SUCCESS = "SUCCESS";
    public static final String STATUS_FAILURE = "FAILURE";
    public static final String USER_TYPE_AGENT = "AGENT";
    public static final String USER_TYPE_CUSTOMER = "CUSTOMER";





    /**
     * Writes with commit(), which saves to disk synchronously on the calling thread before
     * returning; its boolean result is ignored.
     */
    public static void setPreferences(String key, String value, Context context){

        SharedPreferences.Editor pEditor= PreferenceManager.getDefaultSharedPreferences(context).edit();
        pEditor.putString(key,value);
        pEditor.commit();
    }
    public static String getPreferences(String key, Context context){
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        // A key that was never stored yields null, so callers must handle null.
        return shared.getString(key,null);
    }
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself connected; having no active
        // network returns false rather than throwing.
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected();
    }
}
