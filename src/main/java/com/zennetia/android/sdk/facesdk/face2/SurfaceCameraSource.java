/*
 * A camera source for a SurfaceView. start opens the camera with the display's rotation, sends the
 * preview to the holder and starts it, and the base class passes the frames on.
 */
package com.zennetia.android.sdk.facesdk.face2;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;

import java.io.IOException;

public class SurfaceCameraSource extends CameraSource {
    private final Context context;

    // cameraFacing: Camera.CameraInfo.CAMERA_FACING_FRONT or CAMERA_FACING_BACK.
    public SurfaceCameraSource(Context context, Detector detector, int cameraFacing) {
        super(detector, cameraFacing);
        this.context = context;
    }

    public void start(SurfaceHolder holder) throws IOException {
        // The rotation is read once here, so turning the screen later leaves the frame rotation
        // unchanged until the camera is reopened.
        Camera camera = openCamera(DisplayUtils.getRotation(context));
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }
}
