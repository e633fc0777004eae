/*
 * Click handler that asks the system for the stored permissions on behalf of the stored activity.
 */
package com.zennetia.android.sdk.facesdk.activities;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.view.View;

final class PermissionButtonListener implements View.OnClickListener {
    final FaceCaptureActivity activity;
    final Activity permissionActivity;
    final String[] permissions;

    PermissionButtonListener(FaceCaptureActivity activity, Activity permissionActivity, String[] permissions) {
        this.activity = activity;
        this.permissionActivity = permissionActivity;
        this.permissions = permissions;
    }

    @Override
    public final void onClick(View view) {
        // The request code is the capture activity's camera request constant, so the activity's
        // permission result callback can tell this request apart.
        ActivityCompat.requestPermissions(this.permissionActivity, this.permissions, FaceCaptureActivity.CAMERA_PERMISSION_REQUEST);
    }
}
