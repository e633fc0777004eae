/*
 * Starts EkycActivity directly with a proposal number and checks both of its halves. The URL its
 * WebView loads is built from the stored client id, the proposal number and the stored face
 * verification id. HTML handed to the page's ajaxHandler JavaScript interface yields an enrolment
 * id, which comes back as the activity's result.
 */
package com.zennetia.android.app.atlaslife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.zennetia.android.app.atlaslife.activity.EkycActivity;
import com.zennetia.android.app.atlaslife.util.LifeConfigs;
import com.zennetia.android.host.Phone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The eKYC page (nothing in the app starts it). */
public class EkycTest extends AppFlow {

    @Test
    public void loadsThePageForTheProposalAndReturnsTheEnrolmentIdItFinds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both preferences are set before the activity starts, because the URL is checked as soon
        // as it has been created.
        LifeConfigs.setPreferences("SHARED_PREF_KEY_CLIENT_ID", "CL9", context);
        LifeConfigs.setPreferences("face_verification_id", "V9", context);
        Activity ekyc = Phone.start(new Intent(context, EkycActivity.class).putExtra("INTENT_EXTRA_KEY_PROPOSAL_NUMBER", "E-100"));

        WebView page = ekyc.findViewById(R.id.webView);
        String url = shadowOf(page).getLastLoadedUrl();
        // Only the scheme and the query tail are checked, so the host and path before ekyc.jsp are
        // left open.
        assertTrue(url.startsWith("https://") && url.endsWith("ekyc.jsp?clientId=CL9&docId=E-100&faceVerificationId=V9"));

        Object handler = shadowOf(page).getJavascriptInterface("ajaxHandler");
        // The handler's class is known only at run time, so showHTML is found by reflection;
        // invoking it plays the part of the page's script handing over its HTML.
        Method showHtml = handler.getClass().getMethod("showHTML", String.class);
        showHtml.setAccessible(true);
        showHtml.invoke(handler, "<html><body><p>EnrollmentId: EN-42</p></body></html>");

        // waitUntil runs the main looper until a result intent is set; the id expected is the text
        // after "EnrollmentId: ".
        waitUntil(() -> shadowOf(ekyc).getResultIntent() != null);
        assertEquals("EN-42", shadowOf(ekyc).getResultIntent().getStringExtra("INTENT_EXTRA_KEY_RESULT_ENROLLMENT"));
    }
}
