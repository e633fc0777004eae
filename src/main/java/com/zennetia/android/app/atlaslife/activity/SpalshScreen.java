/*
 * Shows the splash layout full screen, then after the delay opens agent login and finishes itself.
 */
package com.zennetia.android.app.atlaslife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.zennetia.android.app.atlaslife.R;

/**
 * Splash shown between the launcher and agent login.
 */
public class SpalshScreen extends AppCompatActivity {

    /**
     * In milliseconds, as postDelayed expects, so the splash stays about 1.5 seconds.
     */
    private static final int SPLASH_DELAY = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_spalsh_screen);

        // A Handler made here binds to this thread's looper, so the runnable runs on the UI
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getApplicationContext(), AgentLoginActivity.class));
                // Finishing takes the splash off the back stack, so Back from login never returns
                // to it.
                finish();
            }
        }, SPLASH_DELAY);
    }
}
