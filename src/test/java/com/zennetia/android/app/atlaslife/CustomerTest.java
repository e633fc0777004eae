/*
 * Drives the customer's face step end to end on top of AppFlow's helpers. customerCapture
 * registers and logs in an agent whose face is face(), enters a proposal number and opens the
 * manual enrolment capture; each test then plays a blinking face and checks which screen follows.
 * Online results are confirmed through serverRecords, offline ones through Utility.mDataList,
 * which retrieveKYC refills from storage. The customer is otherFace(), so a capture that uses
 * face() presents the agent's own face.
 */
package com.zennetia.android.app.atlaslife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.zennetia.android.app.atlaslife.activity.AadhaarResult;
import com.zennetia.android.app.atlaslife.activity.AdhaarResultFailed;
import com.zennetia.android.app.atlaslife.activity.ManualEnrollSuccess;
import com.zennetia.android.app.atlaslife.activity.TakeSelfieActivity;
import com.zennetia.android.app.atlaslife.model.OfflineKycNew;
import com.zennetia.android.app.atlaslife.util.Utility;
import com.zennetia.android.host.Phone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer's face: enrolled online, kept offline, and checked again by a selfie. */
public class CustomerTest extends AppFlow {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void customerEnrolledOnlineShowsTheSuccessScreenWithItsToneAndIsOnTheServer() throws Exception {
        Activity manual = customerCapture("C-100", true);
        capture(manual, blinking(otherFace()));

        Activity success = next(manual);
        assertTrue(success instanceof ManualEnrollSuccess);
        // tone reads the success screen's private MediaPlayer, which must already be playing once
        // the screen is created.
        assertTrue(tone(success).isPlaying());
        // The quotes around the number make only a value equal to C-100 count, not one that merely
        // contains it.
        assertTrue(serverRecords().contains("\"C-100\""));
    }

    @Test
    public void enrolmentTheServerRefusesEndsOnTheFailureScreen() throws Exception {
        Activity manual = customerCapture("C-200", true);
        // Here the customer shows the agent's own face(), and the flow is expected to end on the
        // failure screen.
        capture(manual, blinking(face()));

        assertTrue(next(manual) instanceof AdhaarResultFailed);
    }

    @Test
    public void serverErrorOnTheEnrolmentIsShown() throws Exception {
        Activity manual = customerCapture("C-500", true);
        // Set only after customerCapture, so registration and login, which also talk to the
        // server, go through first and the enrolment meets the 500.
        server.failWith(500);

        capture(manual, blinking(otherFace()));

        waitUntil(() -> "Network Error. Please Try again later".equals(ShadowToast.getTextOfLatestToast()));
        // After the error no screen is started; the app stays on the capture screen.
        assertNull(shadowOf(manual).peekNextStartedActivity());
    }

    @Test
    public void offlineCaptureRetriedAfterAnUnstableFaceStaysOfflineWhenTheNetworkIsBack() throws Exception {
        Activity manual = customerCapture("C-600", false);
        // Login ran offline; turning the network back on before the captures shows that the
        // enrolment still takes the offline path.
        online();

        // shaky moves the box between x 120 and x 140, so this attempt ends unstable; the retry
        // with a steady blinking face then succeeds.
        capture(manual, shaky());
        capture(manual, blinking(otherFace()));

        assertTrue(next(manual) instanceof ManualEnrollSuccess);
        // One offline record for the two attempts, and none on the server.
        assertEquals(1, Utility.mDataList.size());
        assertFalse(serverRecords().contains("\"C-600\""));
    }

    @Test
    public void customerCapturedOfflineIsKeptOnFileAcrossARestart() throws Exception {
        Activity manual = customerCapture("C-300", false);
        capture(manual, blinking(otherFace()));

        Activity success = next(manual);
        assertTrue(success instanceof ManualEnrollSuccess);
        assertTrue(tone(success).isPlaying());
        // Clearing the list acts like a fresh process, so the record can only come back from what
        // retrieveKYC reads from storage.
        Utility.mDataList = new ArrayList<>();
        Utility.retrieveKYC(context);
        assertEquals(1, Utility.mDataList.size());
        OfflineKycNew record = Utility.mDataList.get(0);
        assertEquals("C-300", record.getDocId());
        // Both faces are kept as files whose paths the record holds.
        assertTrue(new File(record.getCustomerFacePath()).isFile());
        assertTrue(new File(record.getAgentFacePath()).isFile());
    }

    @Test
    public void selfieOfTheEnrolledCustomerIsVerifiedAndAnotherFaceFails() throws Exception {
        Activity manual = customerCapture("C-400", true);
        capture(manual, blinking(otherFace()));
        // The success screen is not used; the enrolment gives C-400 a face for the selfies to be
        // compared with.
        next(manual);

        // The enrolled customer's face passes, while the agent's face() against the same proposal
        // fails.
        assertTrue(selfie(otherFace()) instanceof AadhaarResult);
        assertTrue(selfie(face()) instanceof AdhaarResultFailed);
    }

    @Test
    public void selfieWithoutAFaceFailsOnTheThirdTryAndANewSelfieStartsAfresh() throws Exception {
        Activity selfie = selfieScreen();
        // Each of the first two blank captures shows the Face Not Detected dialog, whose button
        // dismisses it for another try.
        for (int failure = 1; failure <= 2; failure++) {
            capture(selfie, blank());
            waitForText(selfie, "Face Not Detected");
            click(selfie, R.id.diag_frag3_btn1);
        }
        // The third failure starts the failure screen instead of the dialog.
        capture(selfie, blank());
        assertTrue(next(selfie) instanceof AdhaarResultFailed);

        // A new selfie screen shows the dialog again rather than failing at once, so the count of
        // tries does not carry over.
        Activity again = selfieScreen();
        capture(again, blank());
        waitForText(again, "Face Not Detected");
    }

    private Activity selfieScreen() throws Exception {
        // Started directly with C-400 as its proposal; frag_tv2 and then selfie_btn lead to the
        // face capture.
        Activity selfie = Phone.start(new Intent(context, TakeSelfieActivity.class)
                .putExtra("proposalNumber", "C-400"));
        click(selfie, R.id.frag_tv2);
        click(selfie, R.id.selfie_btn);
        return selfie;
    }

    private Activity selfie(byte[] face) throws Exception {
        Activity selfie = selfieScreen();
        capture(selfie, blinking(face));
        return next(selfie);
    }

    private static MediaPlayer tone(Activity success) throws Exception {
        // successRingtone is a private field of ManualEnrollSuccess, so it is read by reflection.
        Field field = ManualEnrollSuccess.class.getDeclaredField("successRingtone");
        field.setAccessible(true);
        return (MediaPlayer) field.get(success);
    }
}
