/*
 * Each test drives the app through helpers inherited from AppFlow. An agent is registered with a
 * face, login is tried with matching, different, blank or shaky captures, and the test checks the
 * screen reached, stored preferences, toasts and the login buttons' visibility. Time moves by
 * advancing Robolectric's main looper, so the one-minute lock passes with no real wait. The last
 * two tests cover the options menu's deactivate and enroll-face entries.
 */
package com.zennetia.android.app.atlaslife;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import com.zennetia.android.app.atlaslife.activity.AgentLoginActivity;
import com.zennetia.android.app.atlaslife.activity.LauncherActivity;
import com.zennetia.android.app.atlaslife.activity.MainActivity;
import com.zennetia.android.app.atlaslife.activity.ProposalActivity;
import com.zennetia.android.app.atlaslife.util.LifeConfigs;
import com.zennetia.android.host.Phone;
import com.zennetia.android.sdk.facesdk.support.FaceSDKSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Agent login by face, online and offline, its lock, and its options menu. */
public class AgentLoginTest extends AppFlow {

    /**
     * LifeConfigs preferences are read through this application context, the same one the app runs
     * in.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void matchingFaceOnlineOpensTheProposalScreenInOnlineMode() throws Exception {
        // login continues from the screen that registerAgent returns, using the same face that was
        // registered.
        Activity proposal = login(registerAgent(face()), face());

        assertTrue(proposal instanceof ProposalActivity);
        assertEquals("online", LifeConfigs.getPreferences("PROPOSAL_PROCESS_STATUS", context));
    }

    @Test
    public void differentFaceFailsAndFiveFailuresLockTheButtonForAMinute() throws Exception {
        Activity login = registerAgent(face());
        tapLogin(login);
        // Four failures leave login usable, and the view clicked after each failure closes its
        // result before the next try. The fifth capture then brings the lock.
        for (int failure = 1; failure <= 4; failure++) {
            capture(login, blinking(otherFace()));
            waitForText(login, "Login Failed");
            click(login, R.id.frag_tv2);
        }
        capture(login, blinking(otherFace()));
        waitUntil(() -> login.findViewById(R.id.login_face_btn_disable).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.login_face_btn).getVisibility());

        // Advancing the looper 60 seconds runs whatever the app queued for the end of the minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_face_btn).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_face_btn_disable).getVisibility());
    }

    @Test
    public void theOfflineLockAlsoEndsAfterAMinuteWithFreshAttempts() throws Exception {
        Activity login = registerAgent(face());
        offline();
        tapLogin(login);
        // Offline, each blank capture ends in Face Not Detected, and diag_frag3_btn1 is clicked
        // before the next attempt.
        for (int failure = 1; failure <= 4; failure++) {
            capture(login, blank());
            waitForText(login, "Face Not Detected");
            click(login, R.id.diag_frag3_btn1);
        }
        capture(login, blank());
        waitUntil(() -> login.findViewById(R.id.login_face_btn_disable).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        // One more failure after the lock must show the plain message again rather than relocking.
        // That shows the failure count starts afresh.
        tapLogin(login);
        capture(login, blank());

        waitForText(login, "Face Not Detected");
    }

    @Test
    public void theScreenIsNotHeldWhileTheServerTakesItsTimeToAnswer() throws Exception {
        Activity login = registerAgent(face());
        tapLogin(login);
        // Port 0 lets the system pick a free port, and binding to loopback keeps the listener
        // local.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Phone.proxyTo(silent.getLocalPort()); // takes the connection and never answers
            long start = System.currentTimeMillis();
            capture(login, blinking(face()));
            // The silent server never completes a request, so returning within ten seconds shows
            // the capture did not wait for the reply.
            assertTrue(System.currentTimeMillis() - start < 10000);
        }
        // The test then waits for the network-error toast, which the app shows once the request
        // fails.
        waitUntil(() -> "Network Error. Please Try again later".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void capturedFaceOfflineOpensTheProposalScreenInOfflineMode() throws Exception {
        Activity login = registerAgent(face());
        offline();

        assertTrue(login(login, face()) instanceof ProposalActivity);
        assertEquals("offline", LifeConfigs.getPreferences("PROPOSAL_PROCESS_STATUS", context));
    }

    @Test
    public void twoUnstableCapturesLeadToARelaxedLastAttemptThatIsAccepted() throws Exception {
        Activity login = registerAgent(face());
        tapLogin(login);
        for (int attempt = 1; attempt <= 2; attempt++) {
            capture(login, shaky());
        }
        // peek leaves the queued intent in place, so the capture that follows still starts that
        // activity.
        FaceSDKSettings last = shadowOf(login).peekNextStartedActivity().getParcelableExtra("FACE_SDK_SETTINGS");
        assertTrue(last.isDetectUnstableFace());
        // FaceCaptureActivity marks the blink as seen when unstable-face detection is on, so a
        // face alone is enough here.
        capture(login, face());

        assertTrue(next(login) instanceof ProposalActivity);
    }

    @Test
    public void deactivateLeadsToRegisterAgainAndARestartStaysThere() throws Exception {
        Activity login = registerAgent(face());

        chooseOption(login, R.id.options_menu_activate);

        // follow creates each screen the app starts until one waits. A shown next_btn confirms the
        // launcher is waiting for input.
        Activity launcher = Phone.follow(next(login));
        assertTrue(launcher instanceof LauncherActivity);
        assertTrue(launcher.findViewById(R.id.next_btn).isShown());
        // A fresh launch from MAIN also lands on the launcher, so the deactivation outlives this
        // screen.
        assertTrue(Phone.launch() instanceof LauncherActivity);
    }

    @Test
    public void enrollFaceGoesThroughTheActivationFlowAndEnrolsTheFaceAnew() throws Exception {
        Activity login = registerAgent(face());
        // Kept so the last assertion can prove the new enrolment stored a different face id.
        String firstFaceId = LifeConfigs.getPreferences("agentFaceId", context);

        chooseOption(login, R.id.options_menu_enroll_face);
        Activity mobile = next(login);
        assertTrue(mobile instanceof MainActivity);

        assertTrue(enrolAgent(mobile, face()) instanceof AgentLoginActivity);
        assertNotEquals(firstFaceId, LifeConfigs.getPreferences("agentFaceId", context));
    }

    /**
     * The click opens the menu, and getLatestPopupMenu returns it. Its listener gets the item
     * directly, as a tap would, and the looper is idled so any activity start is queued for next.
     */
    private static void chooseOption(Activity login, int item) {
        click(login, R.id.options_image);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
