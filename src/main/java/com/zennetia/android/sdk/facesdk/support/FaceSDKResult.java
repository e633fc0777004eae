/*
 * Carries the outcome of one face detection run as a Parcelable, so it can be passed between
 * Android components, for instance as an Intent extra. Constructors or setters fill five flags and
 * an image path. writeToParcel and the Parcel constructor must keep the same field order, because
 * Parcel data is read back by position with no field names.
 */
package com.zennetia.android.sdk.facesdk.support;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of the face detection that could be used for further processing.
 */
public class FaceSDKResult implements Parcelable {
    private boolean invalidSettings;
    private boolean timeout;
    private boolean faceDetected;
    private boolean eyeBlinkDetected;
    private boolean unstableFaceDetected;
    private String faceImagePath;


    /**
     * Leaves unstableFaceDetected at its default of false, so a result built this way always
     * reports no unstable face.
     */
    public FaceSDKResult(boolean invalidSettings, boolean timeout, boolean faceDetected, boolean eyeBlinkDetected, String faceImagePath) {
        this.invalidSettings = invalidSettings;
        this.timeout = timeout;
        this.faceDetected = faceDetected;
        this.eyeBlinkDetected = eyeBlinkDetected;
        this.faceImagePath = faceImagePath;
    }

    public FaceSDKResult(boolean invalidSettings, boolean timeout, boolean faceDetected, boolean eyeBlinkDetected, String faceImagePath, boolean unstableFaceDetected) {
        this.invalidSettings = invalidSettings;
        this.timeout = timeout;
        this.faceDetected = faceDetected;
        this.eyeBlinkDetected = eyeBlinkDetected;
        this.faceImagePath = faceImagePath;
        this.unstableFaceDetected = unstableFaceDetected;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: four flags, then the path, then
     * the unstable flag. Any int other than 1 becomes false.
     */
    protected FaceSDKResult(Parcel in) {
        invalidSettings = in.readInt() == 1;
        timeout = in.readInt() == 1;
        faceDetected = in.readInt() == 1;
        eyeBlinkDetected = in.readInt() == 1;
        faceImagePath = in.readString();
        unstableFaceDetected = in.readInt() == 1;
    }

    /**
     * The Android framework uses this to rebuild instances, and arrays of them, when reading them
     * back from a Parcel.
     */
    public static final Creator<FaceSDKResult> CREATOR = new Creator<FaceSDKResult>() {
        @Override
        public FaceSDKResult createFromParcel(Parcel in) {
            return new FaceSDKResult(in);
        }

        @Override
        public FaceSDKResult[] newArray(int size) {
            return new FaceSDKResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFaceImagePath() {
        return faceImagePath;
    }

    public boolean isEyeBlinkDetected() {
        return eyeBlinkDetected;
    }

    public boolean isFaceDetected() {
        return faceDetected;
    }

    public boolean isInvalidSettings() {
        return invalidSettings;
    }

    public boolean isTimeout() {
        return timeout;
    }

    public boolean isUnstableFaceDetected() {
        return unstableFaceDetected;
    }

    public void setEyeBlinkDetected(boolean eyeBlinkDetected) {
        this.eyeBlinkDetected = eyeBlinkDetected;
    }

    public void setFaceDetected(boolean faceDetected) {
        this.faceDetected = faceDetected;
    }

    public void setFaceImagePath(String faceImagePath) {
        this.faceImagePath = faceImagePath;
    }

    public void setInvalidSettings(boolean invalidSettings) {
        this.invalidSettings = invalidSettings;
    }

    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }

    public void setUnstableFaceDetected(boolean unstableFaceDetected) {
        this.unstableFaceDetected = unstableFaceDetected;
    }

    @Override
    public String toString() {
        // Quotes the path so its boundaries are visible in logs; a null path appears as 'null'.
        return "FaceSDKResult{" +
                "invalidSettings=" + invalidSettings +
                ", timeout=" + timeout +
                ", faceDetected=" + faceDetected +
                ", eyeBlinkDetected=" + eyeBlinkDetected +
                ", faceImagePath='" + faceImagePath + '\'' +
                ", unstableFaceDetected=" + unstableFaceDetected +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as ints, 1 for true and 0 for false, which matches the == 1 test in
        // the Parcel constructor.
        dest.writeInt((invalidSettings) ? 1 : 0);
        dest.writeInt((timeout) ? 1 : 0);
        dest.writeInt((faceDetected) ? 1 : 0);
        dest.writeInt((eyeBlinkDetected) ? 1 : 0);

        // The path sits between the first four flags and the unstable flag. Moving it here would
        // require the same move in the Parcel constructor, or later fields would be read from the
        // wrong positions.
        dest.writeString(faceImagePath);

        dest.writeInt(unstableFaceDetected ? 1 : 0);
    }
}
