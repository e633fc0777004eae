/*
 * Opens the dashboard's online KYC list from the agent login screen and checks what it shows in
 * three cases: one customer enrolled online, no records at all, and no reachable server. In the
 * first case the RecyclerView is laid out so that its first row is bound, then the row's texts are
 * read and its face image is waited for.
 */
package com.zennetia.android.app.atlaslife;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zennetia.android.host.Phone;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list of KYC records submitted to the server. */
public class KycListTest extends AppFlow {

    @Test
    public void rowsComeFromTheServerWithProposalTimeReferenceAndFace() throws Exception {
        Activity manual = customerCapture("K-100", true);
        capture(manual, blinking(otherFace()));
        Activity success = next(manual);
        // done_btn on the success screen leads back to agent login, where the dashboard icon opens
        // the list.
        click(success, R.id.done_btn);
        Activity login = next(success);

        click(login, R.id.dashboard_icon_view_layout);

        // The adapter is set only after the server has answered, so the wait must come before
        // laying the list out.
        waitUntil(() -> ((RecyclerView) login.findViewById(R.id.online_kyc_recycler_view)).getAdapter() != null);
        RecyclerView list = laidOut(login, R.id.online_kyc_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("PROPOSAL NO: K-100", text(row, R.id.tv_kyc_doc_id));
        // Only the time's shape is checked: a four-digit year, then two-digit month, day, hour,
        // minute and second.
        assertTrue(text(row, R.id.tv_kyc_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(row, R.id.tv_kyc_ref_id).startsWith("REF"));
        ImageView face = row.findViewById(R.id.customer_face_online);
        // The image loader delivers its results in batches a moment apart.
        waitUntil(() -> {
            // Each round moves the main looper's clock on by 100 ms, so that the loader's delayed
            // batches get delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return face.getDrawable() != null;
        });
    }

    @Test
    public void noRecordsSaysSo() throws Exception {
        // A freshly registered agent has enrolled no customers, so the list has nothing to show.
        Activity login = registerAgent(face());

        click(login, R.id.dashboard_icon_view_layout);

        waitForText(login, "No proposals submitted.");
    }

    @Test
    public void unreachableServerSaysSo() throws Exception {
        Activity login = registerAgent(face());
        Phone.proxyTo(1); // nothing answers there: the server is unreachable
        click(login, R.id.dashboard_icon_view_layout);
        waitForText(login, "Network error. Please try again later.");
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
