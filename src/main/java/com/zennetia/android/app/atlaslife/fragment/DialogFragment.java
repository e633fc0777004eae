/*
 * Shows a one-button message dialog as a fragment, taking its title, button label and caller tag
 * from the arguments Bundle. The button label works as a command. On click, the tag and label
 * decide whether the dialog is dismissed, whether the caller's static face-capture controls are
 * re-enabled, and whether that activity is asked to retry capture or update the app. The click
 * handler casts getActivity() to the class the tag names, so the fragment must be hosted by that
 * activity.
 */
package com.zennetia.android.app.atlaslife.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zennetia.android.app.atlaslife.R;
import com.zennetia.android.app.atlaslife.activity.AgentLoginActivity;
import com.zennetia.android.app.atlaslife.activity.LauncherActivity;
import com.zennetia.android.app.atlaslife.activity.ManualEnrollActivity;
import com.zennetia.android.app.atlaslife.activity.OTPActivity;
import com.zennetia.android.app.atlaslife.activity.TakeSelfieActivity;

public class DialogFragment extends Fragment {

    /**
     * Filled from the arguments in onCreateView; message is both the button text and the value the
     * click handler and setTextViewSizes branch on.
     */
    String title, message, tag;
    private TextView mTitle;
    private Button mButton;

    public DialogFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog, container, false);
        mTitle = (TextView) rootView.findViewById(R.id.frag_tv1);
        mButton = (Button) rootView.findViewById(R.id.frag_tv2);

        Typeface tfc = Typeface.createFromAsset(getActivity().getAssets(), "fonts/segoeuil.ttf");
        mTitle.setTypeface(tfc);
        mButton.setTypeface(tfc);

        // getArguments() must be non-null, so the fragment has to be created with a Bundle
        // carrying the title, message and tag keys.
        title = getArguments().getString("title");
        message = getArguments().getString("message");
        tag = getArguments().getString("tag");
        Log.d("tag2", tag);

        mTitle.setText(title);
        mButton.setText(message);
        setTextViewSizes(message);

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag selects the host activity and the cast that follows; every tag
                // comparison is case-sensitive except the LauncherActivity one.
                if (tag.equals("AgentLoginActivity")) {
                    if (message.equalsIgnoreCase("update")) {
                        Log.d("dialog", "agent-app-update");
                        // re-enable the login face button and view on the activity
                        AgentLoginActivity.mLoginFaceBtn.setEnabled(true);
                        AgentLoginActivity.mLoginFaceView.setClickable(true);
                        // The update path leaves through onBackPressed instead of popping the back
                        // stack, then hands 'update' to the activity.
                        getActivity().onBackPressed();
                        ((AgentLoginActivity) getActivity()).updateAppVersion("update");
                    }
                    else {
                        // Any other label on the login screen, for example 'Ok' as well as 'Try
                        // again', dismisses the dialog and restarts face verification.
                        getActivity().getSupportFragmentManager().popBackStack();
                        AgentLoginActivity.mLoginFaceBtn.setEnabled(true);
                        AgentLoginActivity.mLoginFaceView.setClickable(true);
                        ((AgentLoginActivity) getActivity()).retryFaceCapture("callVerify");

                    }
                } else if (tag.equals("ManualEnrollActivity")) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    ManualEnrollActivity.mEnrollImageView.setClickable(true);
                    ManualEnrollActivity.mEnrollFaceBtn.setEnabled(true);
                    // Unlike the login screen, enrollment retries only when the label is exactly
                    // 'Try again'; 'Ok' just dismisses and re-enables the controls.
                    if (message.equals("Try again"))
                        ((ManualEnrollActivity) getActivity()).retryFaceCapture("callFaceEnroll");

                } else if (tag.equals("TakeSelfieActivity")) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    TakeSelfieActivity.mSelfieFaceView.setClickable(true);
                    TakeSelfieActivity.mTakeSelfieBtn.setEnabled(true);
                    if (message.equals("Try again"))
                        ((TakeSelfieActivity) getActivity()).retryFaceCapture("callFaceEnroll");

                } else if (tag.equals("OTPActivity")) {
                    // The OTP screen retries on any label and has no static controls to restore.
                    getActivity().getSupportFragmentManager().popBackStack();
                    ((OTPActivity) getActivity()).retryFaceCapture("faceEnrollCall");
                } else if (tag.equalsIgnoreCase("LauncherActivity")) {
                    // This branch never dismisses the dialog, and any label other than 'update'
                    // makes the click do nothing.
                    if (message.equalsIgnoreCase("update")) {
                        Log.d("dialog", "agent-app-update-launcher");
                        ((LauncherActivity) getActivity()).updateAppVersion("update");
                    }
                } else if (tag.equals("close")) {
                    // The 'close' tag only dismisses the dialog, with no call back into the
                    // activity.
                    getActivity().getSupportFragmentManager().popBackStack();
                }

            }
        });
        return rootView;
    }

    /**
     * Sizes follow the label: 'Try again' gives title 22 and button 20, 'Ok' gives 18 and 20, and
     * any other label keeps the layout's sizes; a string switch needs btn to be non-null.
     */
    private void setTextViewSizes(String btn) {
        switch (btn) {
            case "Try again":
                mTitle.setTextSize(22);
                mButton.setTextSize(20);
                break;
            case "Ok":
                mTitle.setTextSize(18);
                mButton.setTextSize(20);
                break;
        }
    }
}
