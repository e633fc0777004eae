package com.zennetia.android.app.atlaslife;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.zennetia.android.app.atlaslife.activity.AgentLoginActivity;
import com.zennetia.android.app.atlaslife.activity.LauncherActivity;
import com.zennetia.android.app.atlaslife.util.LifeConfigs;
import com.zennetia.android.host.Phone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppFlow {

    @Test
    public void startShowsTheLauncherWithItsRegisterButton() throws Exception {
        Activity screen = Phone.launch();

        assertTrue(screen instanceof LauncherActivity);
        Button register = screen.findViewById(R.id.next_btn);
        assertTrue(register.isShown());
        assertEquals("Register", register.getText().toString());
    }

    @Test
    public void faceIdOfTheEarlierVersionIsCarriedOverToAgentLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("com.zennetia.android.sdk.face.activities.FaceCaptureActivity", Context.MODE_PRIVATE)
                .edit().putString(LifeConfigs.SHARED_PREF_KEY_FACE_ID, "old-face").commit();

        Activity screen = Phone.launch();

        assertTrue(screen instanceof AgentLoginActivity);
        assertEquals("old-face", LifeConfigs.getPreferences("agentFaceId", context));
    }
}
