/*
 * Runnable that animates the capture activity's progress bar, measured in milliseconds, from its
 * current value up to a target second count, cancelling any earlier animation first so only one
 * animator drives the bar.
 */
package com.zennetia.android.sdk.facesdk.activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

final class ProgressAnimationRunner implements Runnable {
    final FaceCaptureActivity owner;
    final boolean useCurrentProgress;
    final int startProgress;
    final int seconds;
    final int duration;

    ProgressAnimationRunner(FaceCaptureActivity owner, int seconds, int duration) {
        this.owner = owner;
        this.startProgress = 0;
        this.useCurrentProgress = true;
        this.seconds = seconds;
        this.duration = duration;
    }

    @Override
    public final void run() {
        // The bar's range is in milliseconds: a 10 second capture timeout gives a max of 10000, so
        // a target of 4 seconds animates to 4000.
        this.owner.progressBar.setMax(this.owner.captureTimeoutSeconds * 1000);
        int i = this.startProgress;
        // The constructor always sets this flag, so the animation starts from wherever the bar
        // currently is rather than jumping back.
        if (this.useCurrentProgress) {
            i = this.owner.progressBar.getProgress();
        }
        // An earlier animator still running would keep writing the progress property and fight the
        // new one, so it is stopped and dropped before a replacement is built.
        if (this.owner.progressAnimator != null) {
            this.owner.progressAnimator.cancel();
            this.owner.progressAnimator = null;
        }
        this.owner.progressAnimator = ObjectAnimator.ofInt(this.owner.progressBar, "progress", i, this.seconds * 1000);
        // Duration is in milliseconds and linear, so the bar moves at a constant rate between the
        // two values.
        this.owner.progressAnimator.setDuration(this.duration);
        this.owner.progressAnimator.setInterpolator(new LinearInterpolator());
        this.owner.progressAnimator.setRepeatMode(ValueAnimator.RESTART);
        this.owner.progressAnimator.start();
    }
}
