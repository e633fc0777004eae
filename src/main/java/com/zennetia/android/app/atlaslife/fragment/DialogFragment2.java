/*
 * Shows a two-button dialog whose title, button labels, caller tag and an integer code arrive in
 * the arguments Bundle. Either button acts only when the tag is AgentLoginActivity and the code
 * equals Utility.DIALOG_FRAG2_PROPOSAL_CHECK. In that case it re-enables the login screen's static
 * face controls and pops the dialog. The first button also clicks the activity's offline icon
 * view, so it continues into that view's listener, while the second only dismisses.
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
import com.zennetia.android.app.atlaslife.util.Utility;

public class DialogFragment2 extends Fragment {

    /**
     * getInt yields 0 when the "code" key is missing, so code selects a branch only when the
     * caller sets it.
     */
    String title, message1, message2, tag;
    int code;
    private TextView mTitle;
    private Button mBtn1;
    private Button mBtn2;

    public DialogFragment2() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog2, container, false);
        mTitle = (TextView) rootView.findViewById(R.id.frag_message);
        mBtn1 = (Button) rootView.findViewById(R.id.frag_btn1);
        mBtn2 = (Button) rootView.findViewById(R.id.frag_btn2);

        Typeface tfc = Typeface.createFromAsset(getActivity().getAssets(), "fonts/segoeuil.ttf");
        mTitle.setTypeface(tfc);
        mBtn1.setTypeface(tfc);
        mBtn2.setTypeface(tfc);

        title = getArguments().getString("title");
        message1 = getArguments().getString("message1");
        message2 = getArguments().getString("message2");
        tag = getArguments().getString("tag");
        code = getArguments().getInt("code");
        Log.d("tag2", tag);

        mTitle.setText(title);
        mBtn1.setText(message1);
        mBtn2.setText(message2);

        mBtn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Any other tag or code makes this button do nothing, and the dialog stays on
                // screen.
                if (tag.equals("AgentLoginActivity")) {
                    if(code == Utility.DIALOG_FRAG2_PROPOSAL_CHECK){
                        AgentLoginActivity.mLoginFaceBtn.setEnabled(true);
                        AgentLoginActivity.mLoginFaceView.setClickable(true);
                        getActivity().getSupportFragmentManager().popBackStack();
                        // The view is looked up in the host activity's layout, not this
                        // fragment's, so the activity must contain offline_icon_view_layout.
                        getActivity().findViewById(R.id.offline_icon_view_layout).performClick();
                        Log.d("DF2", "onClick: BTN1");
                    }
                }
            }
        });
        mBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tag.equals("AgentLoginActivity")) {
                    // Same guard as the first button; this path restores the controls and
                    // dismisses without any further action.
                    if (code == Utility.DIALOG_FRAG2_PROPOSAL_CHECK) {
                        AgentLoginActivity.mLoginFaceBtn.setEnabled(true);
                        AgentLoginActivity.mLoginFaceView.setClickable(true);
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            }
        });
        return rootView;
    }
}
