/*
 * Shared constants: the keys under which settings, results and dependency availability travel as
 * Intent extras, a progress delay value, and YES/NO status strings.
 */
package com.zennetia.android.sdk.facesdk.support;

public class Utility {

    //Intent Extras
    public static final String INTENT_EXTRA_SETTINGS = "FACE_SDK_SETTINGS";
    public static final String INTENT_EXTRA_RESULT = "FACE_SDK_RESULT";
    public static final String INTENT_EXTRA_DEPENDENCY_AVAILABILITY = "INTENT_EXTRA_DEPENDENCY_AVAILABILITY";

    public static final int PROGRESS_DELAY = 1000;

    //Status
    public static final String STATUS_NO = "NO";
    public static final String STATUS_YES = "YES";

}
