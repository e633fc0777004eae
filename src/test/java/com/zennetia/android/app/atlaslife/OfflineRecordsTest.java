package com.zennetia.android.app.atlaslife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.zennetia.android.app.atlaslife.activity.AgentLoginActivity;
import com.zennetia.android.app.atlaslife.fragment.OfflineDataFragment;
import com.zennetia.android.app.atlaslife.model.OfflineKyc;
import com.zennetia.android.app.atlaslife.model.OfflineKycNew;
import com.zennetia.android.app.atlaslife.rest.ActivationResult;
import com.zennetia.android.app.atlaslife.util.Utility;
import com.zennetia.android.host.Phone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customer records kept offline, listed and submitted later from the offline screen. */
public class OfflineRecordsTest extends AppFlow {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A customer captured offline, then the network back and the app started again. */
    private Activity agentLoginWithAnOfflineRecord(String proposalNumber) throws Exception {
        capture(customerCapture(proposalNumber, false), blinking(otherFace()));
        online();
        Utility.mDataList = new ArrayList<>();
        return Phone.launch();
    }

    @Test
    public void pendingPromptOpensTheListAndSubmittingClearsIt() throws Exception {
        Activity login = agentLoginWithAnOfflineRecord("O-100");
        waitForText(login, "You have 1 offline proposal to be submitted.");
        assertFalse(login.findViewById(R.id.login_face_btn).isEnabled());

        click(login, R.id.frag_btn1);
        assertEquals(1, laidOut(login, R.id.my_recycler_view).getAdapter().getItemCount());
        assertTrue(texts(login).contains("Proposal ID: O-100"));

        click(login, R.id.offline_data_submit_btn);
        waitForText(login, "Success!");
        assertTrue(Utility.mDataList.isEmpty());
        assertEquals(0, laidOut(login, R.id.my_recycler_view).getAdapter().getItemCount());
        Utility.retrieveKYC(context);
        assertTrue(Utility.mDataList.isEmpty());
        assertTrue(serverRecords().contains("\"O-100\""));
    }

    @Test
    public void notNowClosesThePromptAndAFailingSubmissionKeepsTheRecords() throws Exception {
        Activity login = agentLoginWithAnOfflineRecord("O-200");
        waitForText(login, "You have 1 offline proposal to be submitted.");
        click(login, R.id.frag_btn2);
        assertFalse(texts(login).contains("offline proposal to be submitted"));
        assertTrue(login.findViewById(R.id.login_face_btn).isEnabled());

        click(login, R.id.offline_icon_view_layout);
        Phone.proxyTo(1); // nothing answers there: the server is unreachable
        click(login, R.id.offline_data_submit_btn);
        waitForText(login, "Network Error, Please submit after sometime.");
        assertEquals(1, Utility.mDataList.size());
        assertEquals(1, laidOut(login, R.id.my_recycler_view).getAdapter().getItemCount());
    }

    @Test
    public void recordsWhoseImagesAreGoneStayWhenTheOthersAreSubmitted() throws Exception {
        Activity login = agentLoginWithAnOfflineRecord("O-500");
        Utility.mDataList.add(new OfflineKycNew("/gone-c", "/gone-a", "CL1", "O-501", "t", "f", "false", "false"));
        click(login, R.id.frag_btn1);

        click(login, R.id.offline_data_submit_btn);

        waitForText(login, "Network Error, Please submit after sometime.");
        assertEquals(1, Utility.mDataList.size());
        assertEquals("O-501", Utility.mDataList.get(0).getDocId());
        assertTrue(serverRecords().contains("\"O-500\""));
    }

    @Test
    public void withoutNetworkNothingIsSubmitted() throws Exception {
        Activity login = agentLoginWithAnOfflineRecord("O-300");
        click(login, R.id.frag_btn1);
        offline();

        click(login, R.id.offline_data_submit_btn);

        waitForText(login, "No network connection available.");
        assertEquals(1, Utility.mDataList.size());
    }

    @Test
    public void withNoRecordsTheScreenSaysSoAndHasNoSubmitButton() throws Exception {
        Activity login = registerAgent(face());

        click(login, R.id.offline_icon_view_layout);

        assertTrue(login.findViewById(R.id.offline_data_no_record_layout).isShown());
        assertFalse(login.findViewById(R.id.offline_data_submit_btn).isShown());
    }

    @Test
    public void recordsInTheEarlierFileFormatAreMigrated() throws Exception {
        OfflineKyc old = new OfflineKyc();
        old.setDocId("O-400");
        old.setClientId("CL1");
        old.setAgentFacePath("/agent.jpg");
        old.setCustomerFacePath("/customer.jpg");
        ArrayList<OfflineKyc> oldList = new ArrayList<>();
        oldList.add(old);
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(Utility.OFFLINE_KYC_FILE_V21, 0))) {
            out.writeObject(oldList);
        }

        Activity login = Phone.start(new Intent(context, AgentLoginActivity.class));

        waitForText(login, "You have 1 offline proposal to be submitted.");
        OfflineKycNew migrated = Utility.mDataList.get(0);
        assertEquals("O-400", migrated.getDocId());
        assertEquals("/customer.jpg", migrated.getCustomerFacePath());
        assertEquals("false", migrated.getAgentUnstableFace());
        assertTrue(context.getFileStreamPath(Utility.OFFLINE_KYC_FILE).isFile());
    }

    @Test
    public void onlyTheSubmittedRecordsAreRemovedWhenSomeFail() throws Exception {
        for (int i = 0; i < 4; i++) {
            Utility.mDataList.add(new OfflineKycNew("/c" + i, "/a" + i, "CL1", "R" + i, "t", "f", "false", "false"));
        }
        AppCompatActivity login = (AppCompatActivity) Phone.start(new Intent(context, AgentLoginActivity.class));
        click(login, R.id.frag_btn2);
        click(login, R.id.offline_icon_view_layout);
        OfflineDataFragment fragment = (OfflineDataFragment) fragmentIn(login);
        ActivationResult submitted = new Gson().fromJson("{\"status\":\"success\",\"message\":\"submitted\"}", ActivationResult.class);

        fragment.onSuccess(0);
        fragment.handleActivationResult(submitted);
        fragment.onSuccess(2);
        fragment.handleActivationResult(submitted);
        fragment.onFailure(1);
        fragment.handleErrors("timeout");
        fragment.onFailure(3);
        fragment.handleErrors("timeout");

        List<String> left = new ArrayList<>();
        for (OfflineKycNew record : Utility.mDataList) {
            left.add(record.getDocId());
        }
        assertEquals(List.of("R1", "R3"), left);
    }

    private static Fragment fragmentIn(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_agent_login);
    }
}
