/*
 * Shows a single-action dialog with a title, a description, an optional image and one button, all
 * configured from the arguments Bundle. message1 fills the description and message2 labels the
 * button. Only the code Utility.DIALOG_FRAG3_FACE_NOT_DETECTED shows the face image and gives the
 * button an action. That action pops the dialog and asks the activity named by tag to retry face
 * capture, first re-enabling the static capture controls on the enrollment and selfie screens.
 * With any other code or tag, the button does nothing.
 */
package com.zennetia.android.app.atlaslife.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetia.android.app.atlaslife.R;
import com.zennetia.android.app.atlaslife.activity.AgentLoginActivity;
import com.zennetia.android.app.atlaslife.activity.ManualEnrollActivity;
import com.zennetia.android.app.atlaslife.activity.OTPActivity;
import com.zennetia.android.app.atlaslife.activity.TakeSelfieActivity;
import com.zennetia.android.app.atlaslife.util.Utility;

public class DialogFragment3 extends Fragment {

    /**
     * Here message2 is the button label, not a second line of text.
     */
    String title, message1, message2, tag;
    int code;
    private TextView mTitle;
    private ImageView mImage;
    private TextView mDescription;
    private Button mBtn1;

    public DialogFragment3() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog3, container, false);

        mTitle = (TextView) rootView.findViewById(R.id.diag_frag3_title);
        mDescription = (TextView) rootView.findViewById(R.id.diag_frag3_message1);
        mBtn1 = (Button) rootView.findViewById(R.id.diag_frag3_btn1);
        mImage = (ImageView) rootView.findViewById(R.id.diag_frag3_image);

        Typeface tfc = Typeface.createFromAsset(getActivity().getAssets(), "fonts/segoeuil.ttf");
        mTitle.setTypeface(tfc);
        mDescription.setTypeface(tfc);
        mBtn1.setTypeface(tfc);

        title = getArguments().getString("title");
        message1 = getArguments().getString("message1");
        message2 = getArguments().getString("message2");
        tag = getArguments().getString("tag");
        // A missing "code" key reads as 0.
        code = getArguments().getInt("code");
        Log.d("tag2", tag);

        mTitle.setText(title);
        mDescription.setText(message1);
        mBtn1.setText(message2);

        // Hidden by default, so the image slot collapses for every code except face-not-detected.
        mImage.setVisibility(View.GONE);

        // show the face image for the face-not-detected dialog
        if(code == Utility.DIALOG_FRAG3_FACE_NOT_DETECTED){
            mImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_face_image));
            mImage.setVisibility(View.VISIBLE);
            // The description is aligned to the view start only in this case; otherwise the
            // layout's own alignment stands.
            mDescription.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }

        mBtn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each branch casts getActivity() to its activity, so the fragment must be shown
                // by the activity named in tag.
                if (tag.equals("AgentLoginActivity")) {
                    if(code == Utility.DIALOG_FRAG3_FACE_NOT_DETECTED){
                        // The login and OTP branches pass different command strings, 'callVerify'
                        // and 'faceEnrollCall', and leave the meaning of each to the activity.
                        getActivity().getSupportFragmentManager().popBackStack();
                        ((AgentLoginActivity) getActivity()).retryFaceCapture("callVerify");

                    }
                }else if (tag.equals("OTPActivity")) {
                    if(code == Utility.DIALOG_FRAG3_FACE_NOT_DETECTED){
                        getActivity().getSupportFragmentManager().popBackStack();
                        ((OTPActivity) getActivity()).retryFaceCapture("faceEnrollCall");

                    }
                }else if (tag.equals("ManualEnrollActivity")) {
                    if (code == Utility.DIALOG_FRAG3_FACE_NOT_DETECTED) {
                        getActivity().getSupportFragmentManager().popBackStack();
                        // These two screens re-enable their static capture controls before
                        // retrying, which the login and OTP branches here do not.
                        ManualEnrollActivity.mEnrollImageView.setClickable(true);
                        ManualEnrollActivity.mEnrollFaceBtn.setEnabled(true);
                        ((ManualEnrollActivity) getActivity()).retryFaceCapture("callFaceEnroll");
                    }
                }else if (tag.equals("TakeSelfieActivity")) {
                    if (code == Utility.DIALOG_FRAG3_FACE_NOT_DETECTED) {
                        getActivity().getSupportFragmentManager().popBackStack();
                        TakeSelfieActivity.mSelfieFaceView.setClickable(true);
                        TakeSelfieActivity.mTakeSelfieBtn.setEnabled(true);
                        ((TakeSelfieActivity) getActivity()).retryFaceCapture("callFaceEnroll");
                    }
                }
            }
        });
        return rootView;
    }

}
