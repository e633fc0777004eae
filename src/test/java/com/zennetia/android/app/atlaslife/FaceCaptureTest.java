/*
 * Runs FaceCaptureActivity on its own. run starts it for a result from a bare Activity with the
 * given FaceSDKSettings, and AppFlow.capture feeds the synthetic NV21 frames, idles on to the
 * timeout if the capture has not finished, and hands the result back. result and availability read
 * the returned intent's extras, and message reads the guidance text left on screen. The cases
 * cover the dependency check, face and blink detection, timeouts, instability, the relaxed
 * settings, camera permission and the positional guidance.
 */
package com.zennetia.android.app.atlaslife;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.zennetia.android.sdk.facesdk.activities.FaceCaptureActivity;
import com.zennetia.android.sdk.facesdk.face2.CameraSourcePreview;
import com.zennetia.android.sdk.facesdk.support.FaceSDKResult;
import com.zennetia.android.sdk.facesdk.support.FaceSDKSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The face-capture component on its own, as each face step of the app starts it. */
public class FaceCaptureTest extends AppFlow {

    /**
     * Judging by the tests below, a single true asks for the dependency check, a second flag of
     * false asks for no blink, and a fourth flag of true is the relaxed last attempt; BLINK keeps
     * both of these strict.
     */
    private static final FaceSDKSettings BLINK = new FaceSDKSettings(false, true, true, false);

    private static FaceCaptureActivity run(FaceSDKSettings settings, byte[]... frames) throws Exception {
        // capture takes the started intent from this caller, so the activity must be started for a
        // result before capture is called.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        caller.startActivityForResult(new Intent(caller, FaceCaptureActivity.class).putExtra("FACE_SDK_SETTINGS", settings), 1);
        return capture(caller, frames);
    }

    private static FaceSDKResult result(FaceCaptureActivity capture) {
        return shadowOf(capture).getResultIntent().getParcelableExtra("FACE_SDK_RESULT");
    }

    private static String availability(FaceCaptureActivity capture) {
        return shadowOf(capture).getResultIntent().getStringExtra("INTENT_EXTRA_DEPENDENCY_AVAILABILITY");
    }

    @Test
    public void dependencyCheckSaysYesWithACameraAndNoWithout() throws Exception {
        // With the cameras present at setup the check answers YES; clearCameraInfo removes them,
        // and the same settings then answer NO.
        assertEquals("YES", availability(run(new FaceSDKSettings(true))));

        ShadowCamera.clearCameraInfo();
        assertEquals("NO", availability(run(new FaceSDKSettings(true))));
    }

    @Test
    public void faceAndBlinkGiveTheResultWithAReadableCropAndTheCallbackGetsIt() throws Exception {
        FaceSDKResult[] called = new FaceSDKResult[1];
        // The static callback should receive the same result as the intent; setUpPhone resets it
        // to null before each test.
        FaceCaptureActivity.setmFaceSDKCallback(result -> called[0] = result);

        FaceSDKResult result = result(run(BLINK, blinking(face())));

        assertTrue(result.isFaceDetected());
        assertTrue(result.isEyeBlinkDetected());
        assertFalse(result.isTimeout());
        assertFalse(result.isUnstableFaceDetected());
        Bitmap crop = BitmapFactory.decodeFile(result.getFaceImagePath());
        // The crop has the size of face()'s upright box, 240 wide and 360 high, so the saved image
        // is turned upright and cut to the face.
        assertEquals(240, crop.getWidth());
        assertEquals(360, crop.getHeight());
        assertNotNull(called[0]);
        assertEquals(result.getFaceImagePath(), called[0].getFaceImagePath());
    }

    @Test
    public void faceWithoutBlinkTimesOutWithTheFaceOnly() throws Exception {
        // Three open-eyed frames and no closed one: a face is seen but no blink, so capture's
        // 11-second idle reaches the timeout.
        FaceSDKResult result = result(run(BLINK, face(), face(), face()));

        assertTrue(result.isTimeout());
        assertTrue(result.isFaceDetected());
        assertFalse(result.isEyeBlinkDetected());
    }

    @Test
    public void noFaceTimesOutWithoutAFace() throws Exception {
        // Blank frames never show a face, so the timeout carries neither a face nor instability.
        FaceSDKResult result = result(run(BLINK, blank(), blank(), blank()));

        assertTrue(result.isTimeout());
        assertFalse(result.isFaceDetected());
        assertFalse(result.isUnstableFaceDetected());
    }

    @Test
    public void faceTooShakyUntilTheTimeoutIsUnstable() throws Exception {
        // The alternating box leaves the shake message on screen, and the result reports
        // instability without a face.
        FaceCaptureActivity capture = run(BLINK, shaky());

        assertEquals("Face too shaky", message(capture));
        assertTrue(result(capture).isUnstableFaceDetected());
        assertFalse(result(capture).isFaceDetected());
    }

    @Test
    public void relaxedLastAttemptAndNoBlinkAskedAcceptAFaceAlone() throws Exception {
        // With the fourth flag set, one steady face frame is enough, and the result also reports a
        // blink and instability.
        FaceSDKResult relaxed = result(run(new FaceSDKSettings(false, true, true, true), face()));
        assertTrue(relaxed.isFaceDetected());
        assertTrue(relaxed.isEyeBlinkDetected());
        assertTrue(relaxed.isUnstableFaceDetected());

        // With the second flag false, two face frames suffice and the blink is reported as
        // detected without one.
        FaceSDKResult noBlinkAsked = result(run(new FaceSDKSettings(false, false, true, false), face(), face()));
        assertTrue(noBlinkAsked.isFaceDetected());
        assertTrue(noBlinkAsked.isEyeBlinkDetected());
        assertFalse(noBlinkAsked.isUnstableFaceDetected());
    }

    @Test
    public void withoutCameraPermissionItAsksAgainByItsButtonAndCapturesOnceGranted() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The permission is denied before the activity is built, so the preview gets no camera
        // source.
        shadowOf(application).denyPermissions(Manifest.permission.CAMERA);
        FaceCaptureActivity capture = Robolectric.buildActivity(FaceCaptureActivity.class,
                new Intent(application, FaceCaptureActivity.class).putExtra("FACE_SDK_SETTINGS", BLINK)).setup().get();
        CameraSourcePreview preview = capture.findViewById(R.id.face_capture_preview);
        assertNull(preview.textureCameraSource);

        // The allow-camera button requests the permission with request code 2; the test grants it
        // and feeds the result back by hand, as the system would.
        assertTrue(capture.findViewById(R.id.face_capture_allow_camera).performClick());
        ShadowActivity.PermissionsRequest request = shadowOf(capture).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        capture.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // Once the permission is granted, the button is hidden and the camera source is created.
        assertFalse(capture.findViewById(R.id.face_capture_allow_camera).isShown());
        assertNotNull(preview.textureCameraSource);
    }

    @Test
    public void detectorGuidesTheFaceIntoPlace() throws Exception {
        // Upright boxes in the 480x640 frame: 160x240 is too far and 440x500 too close. A box at x
        // 10 is reported as close to the right side and one at x 230, reaching 470, as close to
        // the left; y 20 is near the top and y 270, reaching 630, near the bottom.
        assertEquals("Face too far", guidance(frame(160, 200, 160, 240, true, 220)));
        assertEquals("Face too close", guidance(frame(20, 100, 440, 500, true, 220)));
        assertEquals("Face close to right side", guidance(frame(10, 200, 240, 360, true, 220)));
        assertEquals("Face close to left side", guidance(frame(230, 200, 240, 360, true, 220)));
        assertEquals("Face close to top", guidance(frame(120, 20, 240, 360, true, 220)));
        assertEquals("Face close to bottom", guidance(frame(120, 270, 240, 360, true, 220)));
        assertEquals("Keep eyes open", guidance(eyesClosed()));
        assertEquals("Face not visible", guidance(blank()));
    }

    private static String guidance(byte[] frame) throws Exception {
        // Three identical frames and then the timeout, so the message read is the guidance the
        // last frame left.
        return message(run(BLINK, frame, frame, frame));
    }

    private static String message(FaceCaptureActivity capture) {
        return ((TextView) capture.findViewById(R.id.face_capture_message)).getText().toString();
    }
}
