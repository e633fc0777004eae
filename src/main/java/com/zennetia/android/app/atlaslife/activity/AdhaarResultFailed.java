/*
 * Shows a full-screen Aadhaar failure message with a button, both set in a font loaded from the
 * app's assets; pressing the button sends the user back to AgentLoginActivity and closes this
 * screen.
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

public class AdhaarResultFailed extends AppCompatActivity {

    private TextView mAdhaarTv1;
    private Button mAdhaarFailedBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_adhaar_result_failed);

        mAdhaarTv1 = (TextView)findViewById(R.id.aadhaar_failed_tv1);
        mAdhaarFailedBtn = (Button)findViewById(R.id.aadhaar_failed_btn);

        // The same asset Typeface is applied to both views, so they match the other result
        // screens.
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/segoeuil.ttf");
        mAdhaarTv1.setTypeface(type);
        mAdhaarFailedBtn.setTypeface(type);

        mAdhaarFailedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AgentLoginActivity.class);
                startActivity(intent);
                // Finishing removes the failure screen, so Back from the login screen does not
                // show it again.
                finish();
            }
        });
    }
}
