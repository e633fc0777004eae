/*
 * Holds the options that steer a face detection run, packaged as a Parcelable so it can travel
 * between components, for instance as an Intent extra. Each constructor sets some of the five
 * flags and leaves the rest false, and setters can change single flags afterwards. writeToParcel
 * and the Parcel constructor share one fixed order of five ints, and both must stay in step.
 */
package com.zennetia.android.sdk.facesdk.support;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings for the face detection.
 */
public class FaceSDKSettings implements Parcelable {

    private boolean showInstructions;
    private boolean detectEyeBlink;
    private boolean checkDependenciesAndExit;
    private boolean disableExposure;
    private boolean detectUnstableFace;

    /**
     * Reads the five flags in the order writeToParcel writes them, treating only 1 as true. Adding
     * a field means adding it to both methods at the same position.
     */
    protected FaceSDKSettings(Parcel in) {
        showInstructions = in.readInt() == 1;
        detectEyeBlink = in.readInt() == 1;
        checkDependenciesAndExit = in.readInt() == 1;
        disableExposure = in.readInt() == 1;
        detectUnstableFace = in.readInt() == 1;
    }

    public static final Creator<FaceSDKSettings> CREATOR = new Creator<FaceSDKSettings>() {
        @Override
        public FaceSDKSettings createFromParcel(Parcel in) {
            return new FaceSDKSettings(in);
        }

        @Override
        public FaceSDKSettings[] newArray(int size) {
            return new FaceSDKSettings[size];
        }
    };

    /**
     * All five flags start false.
     */
    public FaceSDKSettings() {

    }

    /**
     * Sets only the two listed flags; the other three remain false.
     */
    public FaceSDKSettings(boolean showInstructions, boolean detectEyeBlink) {
        this.showInstructions = showInstructions;
        this.detectEyeBlink = detectEyeBlink;
    }

    public FaceSDKSettings(boolean showInstructions, boolean detectEyeBlink, boolean disableExposure) {
        this.showInstructions = showInstructions;
        this.detectEyeBlink = detectEyeBlink;
        this.disableExposure = disableExposure;
    }

    /**
     * Covers every flag except checkDependenciesAndExit, which stays false.
     */
    public FaceSDKSettings(boolean showInstructions, boolean detectEyeBlink, boolean disableExposure, boolean detectUnstableFace) {
        this.showInstructions = showInstructions;
        this.detectEyeBlink = detectEyeBlink;
        this.disableExposure = disableExposure;
        this.detectUnstableFace = detectUnstableFace;
    }

    /**
     * @param checkDependenciesAndExit check dependencies for FaceSDK
     */
    public FaceSDKSettings(boolean checkDependenciesAndExit) {
        // Sets only this flag, so the other four options, including showInstructions and
        // detectEyeBlink, stay false.
        this.checkDependenciesAndExit = checkDependenciesAndExit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isCheckDependenciesAndExit() {
        return checkDependenciesAndExit;
    }

    public boolean isDetectEyeBlink() {
        return detectEyeBlink;
    }

    public boolean isDetectUnstableFace() {
        return detectUnstableFace;
    }

    public boolean isDisableExposure() {
        return disableExposure;
    }

    public boolean isShowInstructions() {
        return showInstructions;
    }

    public void setCheckDependenciesAndExit(boolean checkDependenciesAndExit) {
        this.checkDependenciesAndExit = checkDependenciesAndExit;
    }

    public void setDetectEyeBlink(boolean detectEyeBlink) {
        this.detectEyeBlink = detectEyeBlink;
    }

    public void setDetectUnstableFace(boolean detectUnstableFace) {
        this.detectUnstableFace = detectUnstableFace;
    }

    public void setDisableExposure(boolean disableExposure) {
        this.disableExposure = disableExposure;
    }

    public void setShowInstructions(boolean showInstructions) {
        this.showInstructions = showInstructions;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag becomes one int, 1 for true and 0 for false, in the order the Parcel
        // constructor expects: showInstructions, detectEyeBlink, checkDependenciesAndExit,
        // disableExposure, detectUnstableFace.
        dest.writeInt(showInstructions ? 1 : 0);
        dest.writeInt(detectEyeBlink ? 1 : 0);
        dest.writeInt(checkDependenciesAndExit ? 1 : 0);
        dest.writeInt(disableExposure ? 1 : 0);
        dest.writeInt(detectUnstableFace ? 1 : 0);
    }
}
