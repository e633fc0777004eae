/*
 * A camera source for a TextureView. The caller passes the display rotation, and start opens the
 * camera, points its preview at the view's SurfaceTexture and starts it.
 */
package com.zennetia.android.sdk.facesdk.face2;

import android.hardware.Camera;
import android.view.TextureView;

import com.google.android.gms.vision.Detector;

import java.io.IOException;

public class TextureCameraSource extends CameraSource {

    // cameraFacing: Camera.CameraInfo.CAMERA_FACING_FRONT or CAMERA_FACING_BACK.
    public TextureCameraSource(Detector detector, int cameraFacing) {
        super(detector, cameraFacing);
    }

    // rotation: the display's rotation, one of Surface.ROTATION_*.
    public void start(TextureView textureView, int rotation) throws IOException {
        Camera camera = openCamera(rotation);
        // A TextureView has its SurfaceTexture only once its texture is available, so start has to
        // wait for that.
        camera.setPreviewTexture(textureView.getSurfaceTexture());
        camera.startPreview();
    }
}
