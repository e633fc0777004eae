/*
 * Camera preview container that can show frames through either a SurfaceView or a TextureView,
 * chosen by useSurfaceView, and starts the matching camera source only once a start has been
 * requested and the drawing surface exists. The surface callbacks and onLayout all call start, so
 * whichever of these events comes last actually starts the camera. onLayout sizes every child to
 * the preview aspect ratio, fitting it inside the view in texture mode and cropping it around the
 * centre in surface mode.
 */
package com.zennetia.android.sdk.facesdk.face2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

public class CameraSourcePreview extends ViewGroup {
    private int rotation;
    private int screenWidth;
    private int screenHeight;
    /**
     * Set by callers to ask for a start; start clears it after a successful start and stop clears
     * it too.
     */
    public boolean startRequested = false;
    /**
     * Tracks whether the active drawing surface exists, flipped by the surface and texture
     * callbacks.
     */
    private boolean surfaceAvailable = false;
    /**
     * Chooses which view, camera source and layout branch are used; all methods read it at call
     * time.
     */
    public boolean useSurfaceView;
    public boolean paused = false;

    public SurfaceView surfaceView;
    public AutoFitTextureView textureView;

    public SurfaceCameraSource surfaceCameraSource;
    public TextureCameraSource textureCameraSource;

    private final SurfaceHolder.Callback surfaceCallback  = new SurfaceHolder.Callback() {
        @Override
        public final void surfaceChanged(SurfaceHolder surface, int unused, int unused2, int unused3) {
        }

        @Override
        public final void surfaceCreated(SurfaceHolder surface) {
            surfaceAvailable = true;
            try {
                start();
            } catch (IOException e) {
                Log.e("CameraSourcePreview", "Could not start camera source.", e);
            }
        }

        @Override
        public final void surfaceDestroyed(SurfaceHolder surface) {
            surfaceAvailable = false;
        }
    };

    // Texture Callbacks
    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            surfaceAvailable = true;
            try {
                start();
            } catch (IOException e) {
                Log.e("CameraSourcePreview", "Could not start camera source.", e);
            }

        }

        @Override
        public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            surfaceAvailable = false;
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        }

        @Override
        public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    /**
     * Screen size and rotation are read once here and are not refreshed later.
     */
    public CameraSourcePreview(Context context) {
        super(context);
        screenWidth = DisplayUtils.getScreenWidth(context);
        screenHeight = DisplayUtils.getScreenHeight(context);
        rotation = DisplayUtils.getRotation(context);

        startRequested = false;
        surfaceAvailable = false;

        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(surfaceCallback);

        textureView = new AutoFitTextureView(context);
        textureView.setSurfaceTextureListener(surfaceTextureListener);
    }

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        screenWidth = DisplayUtils.getScreenWidth(context);
        screenHeight = DisplayUtils.getScreenHeight(context);
        rotation = DisplayUtils.getRotation(context);

        startRequested = false;
        surfaceAvailable = false;

        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(surfaceCallback);

        textureView = new AutoFitTextureView(context);
        textureView.setSurfaceTextureListener(surfaceTextureListener);
    }

    /**
     * Clearing the request flag first stops a later surface or layout callback from restarting the
     * camera.
     */
    public final void stop() {
        startRequested = false;
        if(useSurfaceView) {
            if (surfaceCameraSource != null) {
                surfaceCameraSource.stop();
            }
        }else{
            if(textureCameraSource != null){
                textureCameraSource.stop();
            }
        }
    }

    /**
     * If the source throws, the request flag stays set, so the next surface or layout callback
     * tries again.
     */
    public final void start() throws IOException {
        if (startRequested) {
            if(surfaceAvailable){
                try {
                    if(useSurfaceView){
                        surfaceCameraSource.start(surfaceView.getHolder());
                        startRequested = false;
                    }else{
                        textureCameraSource.start(textureView, rotation);
                        startRequested = false;
                    }
                } catch (SecurityException e) {
                    // Without the camera permission the preview stays empty.
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 640x480 is used until the active camera source reports a preview size.
        int previewHeight = 480;
        int previewWidth = 640;

        if (useSurfaceView) {
            if (this.surfaceCameraSource != null && this.surfaceCameraSource.previewSize != null) {
                Size size = this.surfaceCameraSource.previewSize;
                previewWidth = size.getWidth();
                previewHeight = size.getHeight();
            }
        }else{
            if (this.textureCameraSource != null && this.textureCameraSource.previewSize != null) {
                Size size = this.textureCameraSource.previewSize;
                previewWidth = size.getWidth();
                previewHeight = size.getHeight();
            }
        }


        if(!useSurfaceView){
            // Preview width scaled by the screen's height to width ratio; with a 1080x1920 screen
            // and the 640 default this is 1228800 / 1080 = 1137 after integer division.
            int newWidth = (this.screenHeight * previewWidth) / this.screenWidth;
            int originalWidth = right-left;
            int originalHeight = bottom-top;

            int childWidth = originalWidth;
            // Fits the child to the view width first: a 1080x1920 view gives (1080 / 1137) * 640 =
            // 607, so the child is 1080x607.
            int childHeight = (int) ((originalWidth / (float)newWidth) * previewWidth);

            // If fitting to the width would overflow the height, the child is fitted to the height
            // instead and its width shrinks by the same ratio.
            if (childHeight > originalHeight) {
                childWidth = (int) ((originalHeight / (float)previewWidth) * newWidth);
                childHeight = originalHeight;
            }

            for (int i = 0; i < this.getChildCount(); ++i) {
                // Children are anchored at the top-left corner, not centred.
                this.getChildAt(i).layout(0, 0, childWidth, childHeight);
            }

            try {
                // Layout is another moment the surface may have become usable, so a pending start
                // is attempted; it does nothing unless both flags allow it.
                start();
            } catch (IOException e) {
                Log.e("CameraSourcePreview", "Could not start camera source.", e);
            }

        }else{
            int originalWidth = right-left;
            int originalHeight = bottom-top;

            // Width and height are swapped here, comparing the view height against the preview
            // width and the view width against the preview height.
            float ratioOriginalDimens = originalHeight/ (float)previewWidth;
            float ratioPreviewDimens = originalWidth/ (float)previewHeight;

            int childWidth;
            int childHeight;
            int heightOffset;
            int widthOffset;

            // The larger scale factor wins so the child covers the whole view and overflows on one
            // axis, split evenly by the offset. For a 1080x1920 view and a 640x480 preview the
            // ratios are 3.0 and 2.25, so the else branch gives a 1440x1920 child with a 180 pixel
            // width offset.
            if (ratioPreviewDimens > ratioOriginalDimens) {
                childHeight = (int) (previewWidth*ratioPreviewDimens);
                heightOffset = (childHeight - originalHeight)/2;
                childWidth = originalWidth;
                widthOffset = 0;
            } else {
                childWidth = (int) (previewHeight*ratioOriginalDimens);
                widthOffset = (childWidth - originalWidth)/2;
                childHeight = originalHeight;
                heightOffset = 0;
            }

            for (int i = 0; i < this.getChildCount(); ++i) {
                // Negative offsets push the overflow off both edges equally; in the example the
                // child spans -180 to 1260 horizontally, cropping the centre.
                getChildAt(i).layout(widthOffset * -1, heightOffset * -1, childWidth - widthOffset, childHeight - heightOffset);
            }

            try {
                start();
            } catch (IOException e) {
                Log.e("CameraSourcePreview", "Could not start camera source.", e);
            }
        }
    }
}
