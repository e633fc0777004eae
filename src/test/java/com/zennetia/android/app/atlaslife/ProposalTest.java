package com.zennetia.android.app.atlaslife;

import android.app.Activity;
import android.content.Context;

import com.zennetia.android.app.atlaslife.activity.KycEntryActivity;
import com.zennetia.android.app.atlaslife.activity.ManualEnrollActivity;
import com.zennetia.android.app.atlaslife.database.Proposal;
import com.zennetia.android.app.atlaslife.database.ProposalDao;
import com.zennetia.android.app.atlaslife.database.ProposalDatabase;
import com.zennetia.android.app.atlaslife.util.LifeConfigs;
import com.zennetia.android.host.Phone;
import com.zennetia.android.sdk.facesdk.activities.FaceCaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The proposal number, kept in the local database and checked with the server, and the KYC choice. */
public class ProposalTest extends AppFlow {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();

    private Activity proposalOnline() throws Exception {
        return login(registerAgent(face()), face());
    }

    private Activity proposalOffline() throws Exception {
        Activity login = registerAgent(face());
        offline();
        return login(login, face());
    }

    private static Activity submit(Activity proposal, String number) {
        type(proposal, R.id.editTextProposalNumber, number);
        click(proposal, R.id.submit_proposal);
        return proposal;
    }

    @Test
    public void newNumberOnlineIsCheckedWithTheServerAndLeadsToTheKycChoice() throws Exception {
        Activity proposal = submit(proposalOnline(), "P-100");

        Activity kyc = next(proposal);
        assertTrue(kyc instanceof KycEntryActivity);
        assertEquals("P-100", kyc.getIntent().getStringExtra("proposal_number"));
        assertNotNull(find("P-100"));
    }

    @Test
    public void numberCheckedWhileTheServerIsUnreachableCanBeEnteredAgain() throws Exception {
        Activity proposal = proposalOnline();
        Phone.proxyTo(1); // nothing answers there: the server is unreachable
        submit(proposal, "P-500");
        waitForText(proposal, "No Internet Connection, Try again.");

        Phone.proxyTo(server.port());
        submit(proposal, "P-500");

        assertTrue(next(proposal) instanceof KycEntryActivity);
    }

    @Test
    public void numberTheServerKnowsIsADuplicate() throws Exception {
        Activity proposal = proposalOnline();
        String clientId = LifeConfigs.getPreferences("SHARED_PREF_KEY_CLIENT_ID", context);
        serverGet("client/user/verify/doc?clientId=" + clientId + "&docId=P-200");

        submit(proposal, "P-200");

        waitForText(proposal, "Duplicate proposal number, Try again.");
        assertNull(shadowOf(proposal).peekNextStartedActivity());
    }

    @Test
    public void offlineNumberIsKeptAndASecondEntryOfItIsADuplicate() throws Exception {
        Activity proposal = submit(proposalOffline(), "P-300");
        Activity kyc = next(proposal);
        assertTrue(kyc instanceof KycEntryActivity);
        assertNotNull(find("P-300"));

        Activity again = submit(Phone.start(proposal.getIntent()), "P-300");
        waitForText(again, "Duplicate proposal number.");
        assertNull(shadowOf(again).peekNextStartedActivity());
    }

    @Test
    public void emptyNumberAsksForOne() throws Exception {
        Activity proposal = submit(proposalOffline(), "  ");

        waitForText(proposal, "Enter proposal number");
        assertNull(shadowOf(proposal).peekNextStartedActivity());
    }

    @Test
    public void proposalsOlderThanNinetyDaysArePurgedWhenAgentLoginOpens() throws Exception {
        ProposalDao dao = ProposalDatabase.getInstance(context).proposalDao();
        onDiskThread(() -> dao.insertProposal(new Proposal("OLD", new Date(System.currentTimeMillis() - 91 * DAY))));
        onDiskThread(() -> dao.insertProposal(new Proposal("RECENT", new Date(System.currentTimeMillis() - 89 * DAY))));

        registerAgent(face());

        waitUntil(() -> find("OLD") == null);
        assertNotNull(find("RECENT"));
    }

    @Test
    public void aadhaarIsDisabledAndManualOpensTheCustomerCapture() throws Exception {
        Activity kyc = next(submit(proposalOnline(), "P-400"));

        click(kyc, R.id.aadhaar_kyc);
        assertEquals("Aadhaar eKYC is disabled", ShadowToast.getTextOfLatestToast());

        click(kyc, R.id.manual_kyc);
        Activity manual = next(kyc);
        assertTrue(manual instanceof ManualEnrollActivity);
        click(manual, R.id.frag_tv2);
        click(manual, R.id.enroll_face_btn);
        assertEquals(FaceCaptureActivity.class.getName(), shadowOf(manual).peekNextStartedActivity().getComponent().getClassName());
    }

    private Proposal find(String number) {
        return onDiskThread(() -> ProposalDatabase.getInstance(context).proposalDao().findByProposalNumber(number));
    }

    private static <T> T onDiskThread(Callable<T> work) {
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            return thread.submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            thread.shutdown();
        }
    }
}
