package com.zennetia.android.app.atlaslife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zennetia.android.app.atlaslife.activity.ActivationScreen;
import com.zennetia.android.app.atlaslife.activity.AgentLoginActivity;
import com.zennetia.android.app.atlaslife.activity.EnrollmentFailed;
import com.zennetia.android.app.atlaslife.activity.MainActivity;
import com.zennetia.android.app.atlaslife.activity.OTPActivity;
import com.zennetia.android.app.atlaslife.util.LifeConfigs;
import com.zennetia.android.host.Phone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launcher, mobile number, OTP and the agent's face enrolment. */
public class OnboardingTest extends AppFlow {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void registerPassesTheDependencyCheckToActivationAndTheMobileNumberScreen() throws Exception {
        Activity launcher = Phone.launch();
        click(launcher, R.id.next_btn);
        capture(launcher);
        Activity activation = next(launcher);
        assertTrue(activation instanceof ActivationScreen);

        click(activation, R.id.activate_btn);
        assertStarted(activation, MainActivity.class);
    }

    @Test
    public void registerWithoutNetworkShowsTheNoInternetDialog() throws Exception {
        Activity launcher = Phone.launch();
        offline();

        click(launcher, R.id.next_btn);

        assertTrue(texts(launcher).contains(context.getString(R.string.msg_no_internet)));
        assertNull(shadowOf(launcher).peekNextStartedActivity());
    }

    @Test
    public void onlyANewerServerVersionShowsTheUpdateDialogWhoseButtonOpensTheStore() throws Exception {
        int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        server.setVersion(current);
        Activity sameVersion = Phone.launch();
        // The version checks run one after the other on AsyncTask's serial executor: the first is
        // answered before a task queued after it runs.
        CountDownLatch firstAnswered = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(firstAnswered::countDown);
        firstAnswered.await();
        server.setVersion(current + 1);
        Activity launcher = Phone.launch();
        waitForText(launcher, "There is a new version");
        assertFalse(texts(sameVersion).contains("new version"));
        assertTrue(sameVersion.findViewById(R.id.next_btn).isEnabled());

        assertFalse(launcher.findViewById(R.id.next_btn).isEnabled());
        click(launcher, R.id.frag_tv2);
        Intent store = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
    }

    @Test
    public void aFullMobileNumberReachesTheOtpScreenAndARefusedOneShowsTheServersMessage() throws Exception {
        Activity mobile = Phone.start(new Intent(context, MainActivity.class));
        type(mobile, R.id.editTextMobileNumber, "98765abcde");
        waitForText(mobile, "Invalid mobile number");

        type(mobile, R.id.editTextMobileNumber, MOBILE);
        Activity otp = next(mobile);
        assertTrue(otp instanceof OTPActivity);
        assertEquals(MOBILE, otp.getIntent().getStringExtra("mobileNumber"));
    }

    @Test
    public void rightOtpAndABlinkingFaceEnrolTheAgent() throws Exception {
        Activity agentLogin = registerAgent(face());

        assertTrue(agentLogin instanceof AgentLoginActivity);
        assertNotNull(LifeConfigs.getPreferences("agentFaceId", context));
        assertEquals("ACTIVATED", LifeConfigs.getPreferences(LifeConfigs.SHARED_PREF_KEY_ACTIVATION_STATUS, context));
    }

    @Test
    public void wrongOtpShowsTheServersMessage() throws Exception {
        Activity mobile = Phone.start(new Intent(context, MainActivity.class));
        type(mobile, R.id.editTextMobileNumber, MOBILE);
        Activity otp = next(mobile);
        String right = server.otpFor(MOBILE);
        type(otp, R.id.editTextOTP, right.equals("000000") ? "111111" : "000000");

        waitForText(otp, "Invalid OTP");
        assertNull(shadowOf(otp).peekNextStartedActivity());
    }

    @Test
    public void threeCapturesWithoutAFaceEndOnEnrollmentFailed() throws Exception {
        Activity mobile = Phone.start(new Intent(context, MainActivity.class));
        type(mobile, R.id.editTextMobileNumber, MOBILE);
        Activity otp = next(mobile);
        type(otp, R.id.editTextOTP, server.otpFor(MOBILE));

        for (int attempt = 1; attempt < 3; attempt++) {
            capture(otp, blank(), blank(), blank());
            assertTrue(texts(otp).contains("Face Not Detected"));
            click(otp, R.id.diag_frag3_btn1);
        }
        capture(otp, blank());

        assertStarted(otp, EnrollmentFailed.class);
        assertNull(LifeConfigs.getPreferences("agentFaceId", context));
    }
}
