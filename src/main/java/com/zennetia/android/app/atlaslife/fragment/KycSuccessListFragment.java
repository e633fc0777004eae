/*
 * Fragment that lists an agent's records fetched with RestClient.fetchSuccessList. onCreateView
 * shows the stored agent mobile number, starts the fetch with this fragment as the
 * RestResultHandler, and prepares the RecyclerView. Results come back through
 * handleEnrolledCustomer, which hides the progress bar and either attaches a KycStatusAdapter or
 * shows a Snackbar when the list is empty. Failures come through handleErrors, which shows a
 * no-network panel or an error Snackbar. The verification, enrollment and activation callbacks of
 * the handler interface do nothing here.
 */
package com.zennetia.android.app.atlaslife.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennetia.android.app.atlaslife.R;
import com.zennetia.android.app.atlaslife.adapter.KycStatusAdapter;
import com.zennetia.android.app.atlaslife.callbacks.RestResultHandler;
import com.zennetia.android.app.atlaslife.model.SuccListResponse;
import com.zennetia.android.app.atlaslife.model.SuccessKyc;
import com.zennetia.android.app.atlaslife.rest.ActivationResult;
import com.zennetia.android.app.atlaslife.rest.EnrollmentResult;
import com.zennetia.android.app.atlaslife.rest.RestClient;
import com.zennetia.android.app.atlaslife.rest.VerificationResult;
import com.zennetia.android.app.atlaslife.util.LifeConfigs;

import java.util.ArrayList;
import java.util.List;

public class KycSuccessListFragment extends Fragment implements RestResultHandler {


    private TextView mAgentMobNumberText;
    private TextView mRecyclerViewTitle;
    private TextView mAgentMobileNumber;
    private RecyclerView recyclerView;
    private ProgressBar mProgressBar;
    private RelativeLayout mNoNetLayout;
    private TextView mNoNetText;
    private ImageButton mBackButton;
    private KycStatusAdapter kycStatusAdapter;
    /**
     * Starts as an empty list so it is non-null before any response, and is then replaced
     * wholesale by the response's list.
     */
    private List<SuccessKyc> mDataList;

    public KycSuccessListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_kyc_success_list, container, false);
        mDataList=new ArrayList<>();
        mAgentMobileNumber= (TextView) view.findViewById(R.id.agent_mobile_number);
        mProgressBar= (ProgressBar) view.findViewById(R.id.progress_kyc_list);
        mAgentMobNumberText= (TextView) view.findViewById(R.id.tv_agent_mob_number_text);
        mRecyclerViewTitle = (TextView) view.findViewById(R.id.tv_proposals_sub);
        mBackButton= (ImageButton) view.findViewById(R.id.kyc_success_back_btn);
        mNoNetLayout= (RelativeLayout) view.findViewById(R.id.kyc_success_nonet_layout);
        mNoNetText= (TextView) view.findViewById(R.id.kyc_success_nonet_text);
        Typeface tfc = Typeface.createFromAsset(getContext().getAssets(),"fonts/segoeuil.ttf");
        mAgentMobileNumber.setTypeface(tfc);
        mAgentMobNumberText.setTypeface(tfc);
        mRecyclerViewTitle.setTypeface(tfc);
        mNoNetText.setTypeface(tfc);

        setAgentProfileImage();
        // The request starts before recyclerView is assigned below, and handleEnrolledCustomer
        // reads recyclerView, so the response must arrive after onCreateView returns.
        getListFromServer();

        recyclerView= (RecyclerView) view.findViewById(R.id.online_kyc_recycler_view);
        // Tells RecyclerView that item changes do not change its own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    /**
     * Fills the mobile number label from shared preferences read through LifeConfigs.
     */
    private void setAgentProfileImage(){

        String mobNumber = LifeConfigs.getPreferences("agent_mobile_number", getContext());
        mAgentMobileNumber.setText(mobNumber);
        LifeConfigs.getPreferences("agentFaceId", getContext());
        LifeConfigs.getPreferences("SHARED_PREF_KEY_CLIENT_ID", getContext());
    }

    private void getListFromServer(){
        String url = "https://203.0.113.10:8080/atlas/api/v10/";
        // The client id read from preferences selects whose list the server returns.
        String clientId= LifeConfigs.getPreferences("SHARED_PREF_KEY_CLIENT_ID",getContext());
        Log.d("clientId_adapter",clientId);

        // Stays visible until handleEnrolledCustomer or handleErrors hides it.
        mProgressBar.setVisibility(View.VISIBLE);

        RestClient restClient=new RestClient(url,this);
        restClient.fetchSuccessList(clientId,"20");
    }

    /**
     * Does nothing here; this fragment only issues the success-list request, so only handleErrors
     * and handleEnrolledCustomer react.
     */
    @Override
    public void handleVerificationResult(VerificationResult verificationResult) {

    }

    @Override
    public void handleEnrollmentResult(EnrollmentResult enrollmentResult) {

    }

    @Override
    public void handleActivationResult(ActivationResult activationResult) {

    }

    @Override
    public void handleErrors(String errorMessage) {
        // An empty error message is ignored, which leaves the progress bar as it is.
        if(!errorMessage.isEmpty()){
            // getActivity() returns null once the fragment is detached, so errors arriving after
            // that are dropped.
            if(getActivity()!=null){
                // Separates a device with no connectivity, shown as the in-layout no-network panel
                // with the list title hidden, from a failure while connected, shown as a Snackbar.
                if(!LifeConfigs.isNetworkAvailable(getActivity())){
                    //No internet due to network not available
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mProgressBar.getVisibility()==View.VISIBLE){
                                mProgressBar.setVisibility(View.GONE);
                            }
                            mNoNetLayout.setVisibility(View.VISIBLE);
                            mRecyclerViewTitle.setVisibility(View.GONE);
                        }
                    });
                }else {
                    // Both branches move to the UI thread before touching views, so this callback
                    // may be delivered on a background thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mProgressBar.getVisibility()==View.VISIBLE){
                                mProgressBar.setVisibility(View.GONE);
                            }
                            // The Snackbar anchors on the activity's kyc_success_parent_layout, so
                            // the hosting layout must contain that id.
                            final Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.kyc_success_parent_layout), "Network error. Please try again later.", Snackbar.LENGTH_LONG);
                            snackbar.show();

                        }
                    });
                }
            }
        }

    }

    @Override
    public void handleEnrolledCustomer(SuccListResponse successListResponse) {
        // Unlike handleErrors, this touches views directly without runOnUiThread, so the callback
        // has to be delivered on the main thread.
        mProgressBar.setVisibility(View.GONE);
        // getData() must be non-null. For example, 3 items build an adapter over those 3, while 0
        // items show a Snackbar and attach no new adapter.
        if(successListResponse.getData().size()>0){
            mDataList=successListResponse.getData();
            // A new adapter is built for each response instead of updating an existing one.
            kycStatusAdapter =new KycStatusAdapter(mDataList,recyclerView.getContext());
            recyclerView.setAdapter(kycStatusAdapter);
        }else {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.kyc_success_parent_layout), "No proposals submitted. ", Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }
}
