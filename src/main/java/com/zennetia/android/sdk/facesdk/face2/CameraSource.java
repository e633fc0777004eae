/*
 * openCamera picks the first camera facing the wanted way, sets a preview size near 640x480, works
 * out the frames' rotation and starts a worker thread. Each preview frame is then copied, wrapped
 * as a vision Frame and posted to that thread for the detector. stop stops the preview, releases
 * the camera and ends the thread. previewSize is set by openCamera and read for every frame.
 */
package com.zennetia.android.sdk.facesdk.face2;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

// Shared part of the two camera sources: opens the camera and hands every preview frame to the
// detector on a background thread.
abstract class CameraSource {
    /**
     * The target size. choosePreviewSize takes the supported size with the smallest summed width
     * and height difference from it.
     */
    private static final int PREFERRED_WIDTH = 640;
    private static final int PREFERRED_HEIGHT = 480;

    private final Detector detector;
    private final int cameraFacing;
    private Camera camera;
    private HandlerThread frameThread;
    private Handler frameHandler;
    /**
     * Grows by one per preview frame, so frames get ids 0, 1, 2 and so on. stop does not reset it,
     * so a reopened camera carries on the count.
     */
    private int frameId = 0;

    /**
     * Null until openCamera runs; after that, every Frame takes its width and height from it.
     */
    public Size previewSize;

    CameraSource(Detector detector, int cameraFacing) {
        this.detector = detector;
        this.cameraFacing = cameraFacing;
    }

    // Opens the camera of the wanted facing with an NV21 preview; the caller sets the display and
    // starts the preview. displayRotation is one of Surface.ROTATION_*.
    final Camera openCamera(int displayRotation) throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        // The loop ends right after the first match, so info still holds the matched camera's data
        // for the rotation below. With two cameras of the same facing, the lower id wins.
        for (int i = 0; i < Camera.getNumberOfCameras() && cameraId == -1; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing) {
                cameraId = i;
            }
        }
        if (cameraId == -1) {
            throw new IOException("No camera with facing " + cameraFacing);
        }
        camera = Camera.open(cameraId);

        Camera.Parameters parameters = camera.getParameters();
        previewSize = choosePreviewSize(parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
        // NV21 is the format each Frame declares to the detector, so the two must agree.
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);

        // Turns a Surface rotation of 0 to 3 into degrees, and the front and back formulas give a
        // frame rotation from 0 to 3. Example: a front camera at 270 with ROTATION_0 gives
        // (270+0)%360/90 = 3, and with ROTATION_90 gives 0. A back camera at 90 with ROTATION_90
        // gives (90-90+360)%360/90 = 0.
        int degrees = displayRotation * 90;
        int frameRotation = (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (info.orientation + degrees) % 360
                : (info.orientation - degrees + 360) % 360) / 90;

        // Detection runs on this thread, so frame analysis does not hold up the thread that
        // delivers preview callbacks.
        frameThread = new HandlerThread("CameraSourceFrames");
        frameThread.start();
        frameHandler = new Handler(frameThread.getLooper());
        camera.setPreviewCallback(new FrameCallback(frameRotation));
        return camera;
    }

    public void stop() {
        if (camera != null) {
            camera.stopPreview();
            // The callback is cleared before release so no more frames are queued. camera is then
            // set to null, so a second stop does nothing.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        if (frameThread != null) {
            // quit discards any frames still queued and not yet handed to the detector.
            frameThread.quit();
            frameThread = null;
        }
    }

    // The supported size closest to 640x480; 640x480 when the camera names none.
    private static Size choosePreviewSize(List<Camera.Size> sizes) {
        Size best = new Size(PREFERRED_WIDTH, PREFERRED_HEIGHT);
        int bestDistance = Integer.MAX_VALUE;
        // A null list keeps the 640x480 default. Example: 1280x720 scores 640+240=880 and 352x288
        // scores 288+192=480, so 352x288 wins. On a tie the first size listed stays, since the
        // test is strictly less than.
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                int distance = Math.abs(size.width - PREFERRED_WIDTH) + Math.abs(size.height - PREFERRED_HEIGHT);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Size(size.width, size.height);
                }
            }
        }
        return best;
    }

    private class FrameCallback implements Camera.PreviewCallback {
        private final int frameRotation;

        FrameCallback(int frameRotation) {
            this.frameRotation = frameRotation;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The camera may reuse its array, so the detector gets a copy.
            final Frame frame = new Frame.Builder()
                    .setImageData(ByteBuffer.wrap(data.clone()), previewSize.getWidth(), previewSize.getHeight(), ImageFormat.NV21)
                    .setId(frameId++)
                    .setTimestampMillis(SystemClock.elapsedRealtime())
                    .setRotation(frameRotation)
                    .build();
            // Posting keeps the camera callback short. Frames queue on the worker thread in
            // arrival order, so the detector sees them in sequence.
            frameHandler.post(new Runnable() {
                @Override
                public void run() {
                    detector.receiveFrame(frame);
                }
            });
        }
    }
}
