/*
 * Shows a full-screen authentication failure message with a reactivate button, both set in a font
 * loaded from the app's assets; pressing the button opens MainActivity and closes this screen.
 */
package com.zennetia.android.app.atlaslife.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zennetia.android.app.atlaslife.R;

public class EnrollmentFailed extends AppCompatActivity {

    private Button mReactivateBtn;
    private TextView mAuthFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_enrollment_failed);

        mReactivateBtn = (Button) findViewById(R.id.reactivate_btn);
        mAuthFailed = (TextView)findViewById(R.id.auth_failed_tv);

        // One Typeface from the asset file is shared by the message and the button.
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/segoeuil.ttf");
        mAuthFailed.setTypeface(type);
        mReactivateBtn.setTypeface(type);

        mReactivateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                // Finishing here means pressing Back on MainActivity leaves instead of returning
                // to this failure screen.
                finish();
            }
        });
    }
}
