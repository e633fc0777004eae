/*
 * Reads the screen size in pixels from the context's resources, and the rotation from the default
 * display. FaceCaptureActivity and SurfaceCameraSource pass that rotation on for the camera
 * frames.
 */
package com.zennetia.android.sdk.facesdk.face2;

import android.content.Context;
import android.view.WindowManager;

public class DisplayUtils {

    /**
     * This is the display metrics' current width, so it follows the screen's orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // One of Surface.ROTATION_0 .. ROTATION_270 for the default display.
    public static int getRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation();
    }
}
