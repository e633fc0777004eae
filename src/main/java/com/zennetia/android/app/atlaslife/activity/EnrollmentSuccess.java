/*
 * Shows a full-screen authentication success message, then after three seconds opens
 * AgentLoginActivity and closes itself with no user action. The delayed step is posted to a
 * Handler owned by the activity, and onDestroy clears that Handler so the step never runs after
 * the screen is gone.
 */
package com.zennetia.android.app.atlaslife.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennetia.android.app.atlaslife.R;

import java.util.Timer;

public class EnrollmentSuccess extends AppCompatActivity {

    private TextView mAuthSucc;
    private Timer timer;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_enrollment_success);

        mAuthSucc = (TextView)findViewById(R.id.auth_succ_tv1);

        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/segoeuil.ttf");
        mAuthSucc.setTypeface(type);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start the agent login activity
                Intent i = new Intent(getApplicationContext(), AgentLoginActivity.class);
                startActivity(i);

                // close this activity
                finish();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message, including the three-second
        // launch, so leaving early does not open the login screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
