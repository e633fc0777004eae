/*
 * Copies a face id from this activity's own preferences into the app-wide default preferences
 * under "agentFaceId", then starts LauncherActivity and finishes itself, so it shows no screen of
 * its own.
 */
package com.zennetia.android.sdk.face.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zennetia.android.app.atlaslife.activity.LauncherActivity;
import com.zennetia.android.app.atlaslife.util.LifeConfigs;

public class FaceCaptureActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getPreferences reads a file private to this activity, which is not the default file that
        // LifeConfigs uses.
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        String oldFaceIdAgent = pref.getString(LifeConfigs.SHARED_PREF_KEY_FACE_ID,null);
        if (oldFaceIdAgent != null){
            Log.d("old_face_id",oldFaceIdAgent);
            LifeConfigs.setPreferences("agentFaceId",oldFaceIdAgent,getApplicationContext());
        } else {
            Log.d("old_face_id","not found");

        }

        Intent intent = new Intent(getApplicationContext(),LauncherActivity.class);
        startActivity(intent);
        finish();
    }


}
