// A plain stand-in for the unserved vision library, computing its answers from the frame.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

import java.util.List;

/**
 * Holds one detected face's box, eye landmarks, eye-open probabilities and head angles, fixed at
 * construction by FaceDetector in this package and read back through getters.
 */
public class Face {
    private final int id;
    private final PointF position;
    private final float width;
    private final float height;
    private final List<Landmark> landmarks;
    private final float leftEyeOpenProbability;
    private final float rightEyeOpenProbability;
    private final float eulerY;
    private final float eulerZ;

    Face(int id, PointF position, float width, float height, List<Landmark> landmarks,
         float leftEyeOpenProbability, float rightEyeOpenProbability, float eulerY, float eulerZ) {
        this.id = id;
        this.position = position;
        this.width = width;
        this.height = height;
        this.landmarks = landmarks;
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
        this.eulerY = eulerY;
        this.eulerZ = eulerZ;
    }

    public int getId() {
        return id;
    }

    // Top-left corner of the face's box, in the upright image.
    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public List<Landmark> getLandmarks() {
        return landmarks;
    }

    public float getIsLeftEyeOpenProbability() {
        return leftEyeOpenProbability;
    }

    public float getIsRightEyeOpenProbability() {
        return rightEyeOpenProbability;
    }

    public float getEulerY() {
        return eulerY;
    }

    public float getEulerZ() {
        return eulerZ;
    }
}
