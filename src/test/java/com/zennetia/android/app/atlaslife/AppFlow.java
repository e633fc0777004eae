package com.zennetia.android.app.atlaslife;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennetia.android.app.atlaslife.database.LocalDataSource;
import com.zennetia.android.app.atlaslife.database.ProposalDatabase;
import com.zennetia.android.app.atlaslife.util.LifeConfigs;
import com.zennetia.android.app.atlaslife.util.Utility;
import com.zennetia.android.host.Phone;
import com.zennetia.android.sdk.facesdk.activities.FaceCaptureActivity;
import com.zennetia.android.sdk.facesdk.face2.CameraSourcePreview;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as it joins itself: activities created when the app starts them, results handed
 * back, the stand-in server behind the proxy, frames fed to the registered front camera.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {

    protected static final String MOBILE = "9876543210";
    private static final int W = 640;
    private static final int H = 480;

    protected StubServer server;

    @Before
    public void setUpPhone() throws Exception {
        server = StubServer.start(0);
        Phone.setUp(server.port());
        // Animations end at once, so the capture's progress bar does not run the clock on by itself.
        ValueAnimator.setDurationScale(0);
        // A new app process starts with none of the previous run's static state.
        Utility.mDataList = new ArrayList<>();
        for (Class<?> type : new Class<?>[]{LocalDataSource.class, ProposalDatabase.class}) {
            Field instance = type.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        FaceCaptureActivity.setmFaceSDKCallback(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the app's work on other threads (network, database) is done. */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The next activity the app starts, created. */
    protected static Activity next(Activity from) throws Exception {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Phone.start(shadowOf(from).getNextStartedActivity());
    }

    /** The texts the screen shows. */
    protected static String texts(Activity activity) {
        return String.join("\n", Phone.visibleTexts(activity));
    }

    /** The list, laid out on a phone-sized screen so that its rows are bound. */
    protected static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    protected static void waitForText(Activity activity, String text) throws InterruptedException {
        waitUntil(() -> texts(activity).contains(text));
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays the face capture that the caller started for a result: the camera's surface comes up,
     * the frames arrive one by one, the capture times out if it has not finished by then, and its
     * result goes back to the caller.
     */
    protected static FaceCaptureActivity capture(Activity caller, byte[]... frames) throws Exception {
        waitUntil(() -> shadowOf(caller).peekNextStartedActivity() != null);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(FaceCaptureActivity.class.getName(), started.getComponent().getClassName());
        FaceCaptureActivity capture = Robolectric.buildActivity(FaceCaptureActivity.class, started).setup().get();
        if (!capture.isFinishing()) {
            CameraSourcePreview preview = capture.findViewById(R.id.face_capture_preview);
            preview.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(null, W, H);
            Camera camera = fieldOf(preview.textureCameraSource, Camera.class);
            Looper frameThread = fieldOf(preview.textureCameraSource, HandlerThread.class).getLooper();
            for (byte[] frame : frames) {
                shadowOf(camera).invokePreviewCallback(frame);
                shadowOf(frameThread).idle();
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (!capture.isFinishing()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            }
        }
        assertTrue(capture.isFinishing());
        Intent result = shadowOf(capture).getResultIntent();
        shadowOf(caller).receiveResult(started, shadowOf(capture).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        return capture;
    }

    /** The camera source's own camera or frame thread, which a run reaches as the phone would. */
    private static <T> T fieldOf(Object source, Class<T> type) throws IllegalAccessException {
        for (Class<?> owner = source.getClass(); owner != null; owner = owner.getSuperclass()) {
            for (Field field : owner.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    return type.cast(field.get(source));
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    // Frames: 640x480 NV21 from a front camera, which the detector turns 90 degrees counterclockwise
    // to stand upright (480 wide, 640 high). The face is a bright box, x 120..360 and y 200..560
    // upright, with its eyes at 40% of its height, 30% and 70% of its width.

    protected static byte[] face() {
        return frame(120, 200, 240, 360, true, 220);
    }

    protected static byte[] eyesClosed() {
        return frame(120, 200, 240, 360, false, 220);
    }

    /** Another person: the lower half of the face is darker. */
    protected static byte[] otherFace() {
        return frame(120, 200, 240, 360, true, 140);
    }

    protected static byte[] blank() {
        return frame(0, 0, 0, 0, true, 0);
    }

    /** A face in the upright box x, y, w, h; the eyes are dark squares when closed. */
    protected static byte[] frame(int x, int y, int w, int h, boolean eyesOpen, int lowerLuma) {
        byte[] nv21 = new byte[W * H * 3 / 2];
        Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        fill(nv21, x, y, x + w, y + h / 2, 220);
        fill(nv21, x, y + h / 2, x + w, y + h, lowerLuma);
        if (!eyesOpen) {
            int eyeY = y + h * 2 / 5;
            for (int eyeX : new int[]{x + w * 3 / 10, x + w * 7 / 10}) {
                fill(nv21, eyeX - 20, eyeY - 20, eyeX + 20, eyeY + 20, 20);
            }
        }
        return nv21;
    }

    /** Fills an upright rectangle of the frame's luma. */
    private static void fill(byte[] nv21, int x0, int y0, int x1, int y1, int luma) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                nv21[x * W + (W - 1 - y)] = (byte) luma;
            }
        }
    }

    /** A face that moves sideways between frames until the detector calls it too shaky. */
    protected static byte[][] shaky() {
        byte[][] frames = new byte[7][];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = frame(120 + i % 2 * 20, 200, 240, 360, true, 220);
        }
        return frames;
    }

    protected static byte[][] blinking(byte[] face) {
        return new byte[][]{face, face, eyesClosed(), face};
    }

    /** Registers the phone: launcher, activation, mobile number, OTP and the agent's face. */
    protected Activity registerAgent(byte[] agentFace) throws Exception {
        Activity launcher = Phone.launch();
        click(launcher, R.id.next_btn);
        capture(launcher);
        Activity activation = next(launcher);
        click(activation, R.id.activate_btn);
        return enrolAgent(next(activation), agentFace);
    }

    /** From the mobile number screen through the OTP and the face to agent login. */
    protected Activity enrolAgent(Activity mobileScreen, byte[] agentFace) throws Exception {
        type(mobileScreen, R.id.editTextMobileNumber, MOBILE);
        Activity otp = next(mobileScreen);
        type(otp, R.id.editTextOTP, server.otpFor(MOBILE));
        capture(otp, blinking(agentFace));
        return Phone.follow(next(otp));
    }

    /** Taps the login button, which checks the face capture's dependencies first. */
    protected static void tapLogin(Activity agentLogin) throws Exception {
        click(agentLogin, R.id.login_face_btn);
        capture(agentLogin);
    }

    /** Logs the agent in by face (online or offline, as the network is) and returns the proposal screen. */
    protected static Activity login(Activity agentLogin, byte[] agentFace) throws Exception {
        tapLogin(agentLogin);
        capture(agentLogin, blinking(agentFace));
        return next(agentLogin);
    }

    /** From a new agent through login, the proposal number and the KYC choice to the customer capture. */
    protected Activity customerCapture(String proposalNumber, boolean online) throws Exception {
        Activity login = registerAgent(face());
        if (!online) {
            offline();
        }
        Activity proposal = login(login, face());
        type(proposal, R.id.editTextProposalNumber, proposalNumber);
        click(proposal, R.id.submit_proposal);
        Activity kyc = next(proposal);
        click(kyc, R.id.manual_kyc);
        Activity manual = next(kyc);
        click(manual, R.id.frag_tv2);
        click(manual, R.id.enroll_face_btn);
        return manual;
    }

    protected static void offline() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static void online() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    /** The records the server lists for this phone's client. */
    protected String serverRecords() throws IOException {
        String clientId = LifeConfigs.getPreferences("SHARED_PREF_KEY_CLIENT_ID", RuntimeEnvironment.getApplication());
        return serverGet("client/user/get/customer/enrollment?clientId=" + clientId + "&limit=20");
    }

    /** Asks the stand-in server directly, as another device of the same client would. */
    protected String serverGet(String path) throws IOException {
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/atlas/api/v10/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static void assertStarted(Activity from, Class<? extends Activity> expected) throws InterruptedException {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(expected.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
    }
}
