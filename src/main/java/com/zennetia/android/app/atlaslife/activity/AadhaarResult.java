/*
 * Shows a full-screen Aadhaar success message with a done button, both set in a font loaded from
 * the app's assets; pressing the button opens AgentLoginActivity and closes this screen.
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

public class AadhaarResult extends AppCompatActivity {

    private Button mAdhaarresultBtn;
    private TextView mAdhaarTextView1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_aadhaar_result);

        mAdhaarresultBtn = (Button) findViewById(R.id.aadhaar_done_btn);
        mAdhaarTextView1 = (TextView)findViewById(R.id.aadhaar_succ_tv1);
        // One Typeface is built from the asset file and shared by the text view and the button.
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/segoeuil.ttf");
        mAdhaarresultBtn.setTypeface(type);
        mAdhaarTextView1.setTypeface(type);

        mAdhaarresultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AgentLoginActivity.class);
                startActivity(intent);
                // Finishing here drops this screen from the back stack, so pressing Back on the
                // login screen does not return to the result.
                finish();
            }
        });
    }
}
