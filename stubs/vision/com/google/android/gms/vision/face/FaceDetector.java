// A plain stand-in for the unserved vision library, computing its answers from the frame.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.nio.ByteBuffer;
import java.util.Arrays;

// Finds the face as the box of the bright pixels of the frame's luma, turned upright by the
// frame's rotation; the eyes stand at fixed places in that box.
public class FaceDetector extends Detector<Face> {
    public static final int ALL_LANDMARKS = 1;
    public static final int ALL_CLASSIFICATIONS = 1;

    private static final int BRIGHT_LUMA = 128;
    private static final float MIN_BRIGHT_SHARE = 0.02f;
    private static final float EYE_HEIGHT = 0.4f;
    private static final float LEFT_EYE_X = 0.7f;
    private static final float RIGHT_EYE_X = 0.3f;

    private int nextFaceId = 0;

    private FaceDetector() {
    }

    @Override
    public SparseArray<Face> detect(Frame frame) {
        SparseArray<Face> faces = new SparseArray<>();
        Frame.Metadata metadata = frame.getMetadata();
        boolean turned = metadata.getRotation() % 2 == 1;
        int width = turned ? metadata.getHeight() : metadata.getWidth();
        int height = turned ? metadata.getWidth() : metadata.getHeight();

        int left = width, top = height, right = -1, bottom = -1, bright = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (luma(frame, x, y) >= BRIGHT_LUMA) {
                    bright++;
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (bright < MIN_BRIGHT_SHARE * width * height) {
            return faces;
        }

        float boxWidth = right - left + 1;
        float boxHeight = bottom - top + 1;
        float eyeY = top + EYE_HEIGHT * boxHeight;
        PointF leftEye = new PointF(left + LEFT_EYE_X * boxWidth, eyeY);
        PointF rightEye = new PointF(left + RIGHT_EYE_X * boxWidth, eyeY);
        int eyeSide = Math.max(1, (int) (boxWidth / 8));

        // Z: the tilt of the line between the eyes. Y: how far the eyes' middle is off the box's
        // middle, as a share of half the box width, scaled to 90 degrees.
        float eulerZ = (float) Math.toDegrees(Math.atan2(leftEye.y - rightEye.y, leftEye.x - rightEye.x));
        float eulerY = ((leftEye.x + rightEye.x) / 2 - (left + boxWidth / 2)) / (boxWidth / 2) * 90;

        Face face = new Face(nextFaceId++, new PointF(left, top), boxWidth, boxHeight,
                Arrays.asList(new Landmark(leftEye, Landmark.LEFT_EYE), new Landmark(rightEye, Landmark.RIGHT_EYE)),
                meanLuma(frame, leftEye, eyeSide, width, height) / 255,
                meanLuma(frame, rightEye, eyeSide, width, height) / 255,
                eulerY, eulerZ);
        faces.put(face.getId(), face);
        return faces;
    }

    // Luma at (x, y) of the upright image, read from the frame as it was taken.
    private static int luma(Frame frame, int x, int y) {
        Frame.Metadata metadata = frame.getMetadata();
        int w = metadata.getWidth();
        int h = metadata.getHeight();
        int sourceX, sourceY;
        switch (metadata.getRotation()) {
            case Frame.ROTATION_90:
                sourceX = y;
                sourceY = h - 1 - x;
                break;
            case Frame.ROTATION_180:
                sourceX = w - 1 - x;
                sourceY = h - 1 - y;
                break;
            case Frame.ROTATION_270:
                sourceX = w - 1 - y;
                sourceY = x;
                break;
            default:
                sourceX = x;
                sourceY = y;
        }
        ByteBuffer data = frame.getGrayscaleImageData();
        return data.get(sourceY * w + sourceX) & 0xFF;
    }

    // Mean luma of the square of the given side around the point, kept inside the image.
    private static float meanLuma(Frame frame, PointF center, int side, int width, int height) {
        int x0 = Math.max(0, (int) center.x - side / 2);
        int y0 = Math.max(0, (int) center.y - side / 2);
        int x1 = Math.min(width, x0 + side);
        int y1 = Math.min(height, y0 + side);
        long sum = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                sum += luma(frame, x, y);
            }
        }
        return (float) sum / ((x1 - x0) * (y1 - y0));
    }

    public static class Builder {

        public Builder(Context context) {
        }

        // This stand-in always finds both eyes and rates how open they are, whatever is set here.
        public Builder setLandmarkType(int landmarkType) {
            return this;
        }

        public Builder setClassificationType(int classificationType) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
