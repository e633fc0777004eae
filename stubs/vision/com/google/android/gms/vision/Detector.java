// A plain stand-in for the unserved vision library, computing its answers from the frame.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    public abstract SparseArray<T> detect(Frame frame);

    // Detects and drops the answer; detectors that act on their frames override this.
    public void receiveFrame(Frame frame) {
        detect(frame);
    }

    public boolean isOperational() {
        return true;
    }

    public void release() {
    }
}
