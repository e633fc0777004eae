/*
 * Shows a full-screen activation prompt whose title, message and button all use a font loaded from
 * the app's assets; pressing the button opens MainActivity and closes this screen.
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

public class ActivationScreen extends AppCompatActivity {
    private TextView mTitle;
    private TextView mTextView;
    private Button mActivateBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_activation_screen);

        mTitle = (TextView)findViewById(R.id.title_activation);
        mTextView = (TextView)findViewById(R.id.activation_text);
        mActivateBtn = (Button) findViewById(R.id.activate_btn);

        // A single Typeface from the asset file is applied to all three views, so changing the
        // font path here changes the whole screen.
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/segoeuil.ttf");
        mTitle.setTypeface(type);
        mTextView.setTypeface(type);
        mActivateBtn.setTypeface(type);

        mActivateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                startActivity(intent);
                // Finishing after the start keeps this prompt out of the back stack once
                // MainActivity is showing.
                finish();
            }
        });
    }
}
