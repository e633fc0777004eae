/*
 * Lists the offline records held in Utility.mDataList and uploads them in one batch when the user
 * taps submit. submitData decodes each entry's agent and customer face images, compresses them to
 * JPEG and starts one RestClient request per entry, with this fragment as the result handler.
 * onSuccess collects the list positions of accepted entries in successList. handleActivationResult
 * and handleErrors each count down listSize, and the call that brings it to zero finishes the
 * batch: it deletes the image files of accepted entries, drops those entries from the shared list
 * and saves it, then on the UI thread either shows the success tick or rebuilds the list with the
 * submit button back.
 */
package com.zennetia.android.app.atlaslife.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennetia.android.app.atlaslife.R;
import com.zennetia.android.app.atlaslife.adapter.OfflineDataAdapter;
import com.zennetia.android.app.atlaslife.callbacks.RestResultHandler;
import com.zennetia.android.app.atlaslife.model.SuccListResponse;
import com.zennetia.android.app.atlaslife.rest.ActivationResult;
import com.zennetia.android.app.atlaslife.rest.EnrollmentResult;
import com.zennetia.android.app.atlaslife.rest.RestClient;
import com.zennetia.android.app.atlaslife.rest.VerificationResult;
import com.zennetia.android.app.atlaslife.util.LifeConfigs;
import com.zennetia.android.app.atlaslife.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * Implements RestResultHandler and DatalistCallback so the same instance receives both the
 * per-request result callbacks and the per-entry onSuccess and onFailure notices; only
 * handleActivationResult, handleErrors and onSuccess carry logic.
 */
public class OfflineDataFragment extends Fragment implements RestResultHandler, DatalistCallback {

    private RecyclerView recyclerView;
    private OfflineDataAdapter offlineDataAdapter;

    private Button submitBtn;
    private TextView mTextSucc1, mTextSucc2;
    private View mCircleView, mTickView;
    private Context context;
    private MediaPlayer mp;
    private ProgressBar mProgress;
    private ImageButton mOfflineDataBackBtn;
    private TextView mOfflineDataFragmentTitle;
    private RelativeLayout mNoRecordsLayout;
    private TextView mNoRecordsText;

    /**
     * Positions in Utility.mDataList reported through onSuccess during the current batch; read
     * when the last response arrives and cleared afterwards.
     */
    private ArrayList<Integer> successList;
    boolean loopErrorFlag = false;
    /**
     * Counts the responses still expected for the current batch. It starts at the list size in
     * submitData and drops by one for each entry skipped before sending and for each
     * handleActivationResult or handleErrors call. Example: three entries, one with no agent image
     * path, leave 2 after the loop; the second response brings it to 0 and finishes the batch.
     */
    private int listSize = -1;
    String agentFaceImagePath;
    String custFaceImagePath;
    private int unknownProposal = 0;

    public OfflineDataFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is what saveKYC receives on the partial-failure paths.
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_offline_data, container, false);
        // The tone is played only when every entry in a batch has been accepted.
        mp = MediaPlayer.create(getContext(), R.raw.tone1);
        successList = new ArrayList<>();
        // Read here only to choose between the empty-state layout and the submit button;
        // submitData reads the size again before each batch.
        listSize = Utility.mDataList.size();
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        submitBtn = (Button) view.findViewById(R.id.offline_data_submit_btn);
        mTextSucc1 = (TextView) view.findViewById(R.id.success_tv1);
        mTextSucc2 = (TextView) view.findViewById(R.id.success_tv2);
        mCircleView = view.findViewById(R.id.circle_view);
        mTickView = view.findViewById(R.id.tick_view);
        mOfflineDataBackBtn = (ImageButton) view.findViewById(R.id.offline_data_back_btn);
        mOfflineDataFragmentTitle = (TextView) view.findViewById(R.id.offline_data_fragment_title);
        mNoRecordsLayout = (RelativeLayout) view.findViewById(R.id.offline_data_no_record_layout);
        mNoRecordsText = (TextView) view.findViewById(R.id.offline_data_no_record_text);
        mProgress = (ProgressBar) view.findViewById(R.id.progress_bar);

        mProgress.setVisibility(View.GONE);
        mTextSucc2.setVisibility(View.GONE);
        mTextSucc1.setVisibility(View.GONE);
        submitBtn.setVisibility(View.VISIBLE);

        // Loaded from the app assets each time the view is created and applied to the title,
        // status texts, button and empty-state text.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/segoeuil.ttf");

        mTextSucc1.setTypeface(font);
        mTextSucc2.setTypeface(font);
        submitBtn.setTypeface(font);
        mOfflineDataFragmentTitle.setTypeface(font);
        mNoRecordsText.setTypeface(font);


        // With no stored records only the empty-state layout shows and the submit button is
        // hidden, so no batch can start.
        if (listSize <= 0){
            mNoRecordsLayout.setVisibility(View.VISIBLE);
            submitBtn.setVisibility(View.GONE);
        }else{
            mTextSucc1.setText("Success!");
            mTextSucc1.setVisibility(View.GONE);
            submitBtn.setVisibility(View.VISIBLE);
        }

        // The adapter is built from the shared Utility.mDataList; after a partial batch the finish
        // paths replace it with a new adapter built from the trimmed list.
        offlineDataAdapter = new OfflineDataAdapter(Utility.mDataList, recyclerView.getContext());
        recyclerView.setAdapter(offlineDataAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The network is checked only at tap time; a request that fails later is counted
                // through handleErrors instead.
                if(LifeConfigs.isNetworkAvailable(getContext())){
                    submitData();
                } else {
                    Snackbar.make(getActivity().findViewById(R.id.offline_data_parent_layout), "No network connection available. Please connect your device and try again.", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        mOfflineDataBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        unknownProposal = 0;


        return view;
    }

    /**
     * Hides and disables the submit button and shows the progress bar for the whole batch, so no
     * second batch can be started while responses are outstanding; showSubmitButton or the success
     * screen ends that state.
     */
    private void submitData() {
        mProgress.setVisibility(View.VISIBLE);
        submitBtn.setEnabled(false);
        submitBtn.setClickable(false);
        submitBtn.setVisibility(View.GONE);
        loopErrorFlag = false;
        listSize = Utility.mDataList.size();
        unknownProposal = 0;
        for (int i = 0; i < Utility.mDataList.size(); i++) {
            agentFaceImagePath = Utility.mDataList.get(i).getAgentFacePath();
            custFaceImagePath = Utility.mDataList.get(i).getCustomerFacePath();

            // An entry with no agent image path is not sent and is taken off the expected-response
            // count straight away.
            if (agentFaceImagePath != null) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // BitmapFactory.decodeFile returns null when a file cannot be decoded; the
                    // compress call below then throws, and the catch counts the entry as skipped,
                    // just like a missing path.
                    Bitmap agentBitmap = BitmapFactory.decodeFile(agentFaceImagePath, options);
                    Bitmap customerBitmap = BitmapFactory.decodeFile(custFaceImagePath, options);

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Both images are re-encoded as JPEG at quality 100; a fresh stream is used
                    // for the customer image so the two byte arrays stay separate.
                    agentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    byte[] agentImage = out.toByteArray();

                    out = new ByteArrayOutputStream();
                    customerBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    byte[] customerImage = out.toByteArray();

                    RestClient restClient = new RestClient("https://203.0.113.10:8080/atlas/api/v10/", this);
                    // The loop index i is passed with the request, and the finish paths treat the
                    // indices handed to onSuccess as positions in Utility.mDataList, so the list
                    // must keep its order while a batch is running.
                    restClient.submitData(Utility.mDataList.get(i).getClientId(),
                            Utility.mDataList.get(i).getFaceId(), Utility.mDataList.get(i).getDocId(), "true", agentImage,
                            customerImage, Utility.mDataList.get(i).getTimeStamp(), Utility.mDataList.get(i).getAgentUnstableFace(), Utility.mDataList.get(i).getCustomerUnstableFace(), i, this);
                    Log.e("ODF", "submitData: SUBMITTED");
                } catch (Exception ex) {
                    // A failure while preparing one entry skips only that entry; the loop
                    // continues with the next one.
                    listSize--;
                    unknownProposal++;
                    ex.printStackTrace();
                }
            }else{
                listSize--;
                unknownProposal++;
            }
        }




    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    @Override
    public void handleVerificationResult(VerificationResult result) {

    }

    @Override
    public void handleEnrollmentResult(EnrollmentResult result) {

    }

    @Override
    public void handleActivationResult(final ActivationResult result) {
        // Every activation reply counts as one finished request, whatever its message; whether an
        // entry was accepted is known only from successList.
        Log.d("submit", result.getMessage());
        listSize--;

        Log.d("handleActivationResult", "handleActivationResult: " + listSize);
        // Only the last outstanding response finishes the batch, and only while the fragment is
        // still attached, because the UI work below needs getActivity.
        if (listSize <= 0 && getActivity() != null) {


            // Image files are deleted before any entry is removed, because successList still holds
            // the original positions here; after a removal those positions would point at other
            // entries.
            for (int j = 0; j < successList.size(); j++) {
                File file = new File(Utility.mDataList.get(successList.get(j)).getAgentFacePath());
                Log.d("file1", "" + file.exists());
                if (file.exists()) {
                    file.delete();
                }
                File file1 = new File(Utility.mDataList.get(successList.get(j)).getCustomerFacePath());
                Log.d("file1", "" + file1.exists());
                if (file1.exists()) {
                    file1.delete();
                }
            }

            Log.e("ODF", "handleActivationResult: Successlistsize="+successList.size());
            // Only when every entry went through is the whole list cleared; entries skipped for a
            // missing image stay with the failed ones.
            if(Utility.mDataList.size()==successList.size()) {

                // View changes are posted to the main thread because this callback may arrive on
                // another thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.mDataList.clear();
                        successList.clear();
                        offlineDataAdapter.clearList();
                        offlineDataAdapter.notifyDataSetChanged();
                        Utility.saveKYC(getContext());
                        mProgress.setVisibility(View.GONE);
                        submitBtn.setVisibility(View.GONE);
                        mp.start();
                        showTickMark();
                        mTextSucc2.setVisibility(View.VISIBLE);
                        mTextSucc1.setVisibility(View.VISIBLE);
                    }
                });

            }else{
                // Remove submitted entries, shifting the remaining stored indices down after each removal
                for (int j = 0; j < successList.size(); j++) {
                    // Example: with five entries and successList [1, 3], removing position 1 turns
                    // the 3 into 2, and the next pass removes position 2, which is the entry that
                    // was originally at position 3.
                    try {
                        Utility.mDataList.remove((int) successList.get(j));
                        for (int i = 0; i < successList.size(); i++) {
                            if (successList.get(i) > successList.get(j)) {
                                successList.set(i, successList.get(i) - 1);
                            }
                        }
                        Log.e("ODF", "handleErrors: " + Utility.mDataList.size() + " succeslist:" + successList.get(j));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Saved on the calling thread before the UI runnable is posted, unlike the
                // full-success path, which saves inside its runnable.
                Utility.saveKYC(context);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        successList.clear();
                        offlineDataAdapter.clearList();
                        // A new adapter is built from the trimmed shared list and swapped in,
                        // rather than notifying the old one that was just cleared.
                        offlineDataAdapter = new OfflineDataAdapter(Utility.mDataList, recyclerView.getContext());
                        recyclerView.setAdapter(offlineDataAdapter);
                        offlineDataAdapter.notifyDataSetChanged();
                        mProgress.setVisibility(View.GONE);
                        showSubmitButton();
                        // The same message is shown whether entries failed on the server or were
                        // skipped locally, since this branch is taken whenever not every entry
                        // ended up in successList.
                        Snackbar.make(getActivity().findViewById(R.id.offline_data_parent_layout), "Network Error, Please submit after sometime.", Snackbar.LENGTH_LONG).show();


                    }
                });

            }

        }
    }

    @Override
    public void onSuccess(int i) {
        // Only records the index; removal and file deletion wait for the last response, so the
        // stored indices stay valid while requests are outstanding.
        successList.add(i);
        Log.e("ODF", "onSuccess: SuccessList.Size()=" + successList.size() + " i=" + i);
    }

    @Override
    public void onFailure(int i) {
        Log.e("ODF", "onFailure: " + i);
    }

    @Override
    public void handleEnrolledCustomer(SuccListResponse customerList) {

    }

    @Override
    public void handleErrors(String error) {
        // Counts an error reply as one finished request; when it is the last one, the batch always
        // ends through the removal path below and never through the success screen, even if
        // successList covers every entry.
        listSize--;
        Log.d("ODF", "handleErrors: " + listSize);
        if (listSize <= 0 && getActivity()!=null) {

            for (int j = 0; j < successList.size(); j++) {
                File file = new File(Utility.mDataList.get(successList.get(j)).getAgentFacePath());
                Log.d("file1", "" + file.exists());
                if (file.exists()) {
                    file.delete();
                }
                File file1 = new File(Utility.mDataList.get(successList.get(j)).getCustomerFacePath());
                Log.d("file1", "" + file1.exists());
                if (file1.exists()) {
                    file1.delete();
                }
            }


            // Same index shifting as in handleActivationResult: each removal lowers by one every
            // stored position above the removed one.
            for (int j = 0; j < successList.size(); j++) {
                try {
                    Utility.mDataList.remove((int) successList.get(j));
                    for (int i = 0; i < successList.size(); i++) {
                        if (successList.get(i) > successList.get(j)) {
                            successList.set(i, successList.get(i) - 1);
                        }
                    }
                    Log.e("ODF", "handleErrorse: " + Utility.mDataList.size() + " succeslist:" + successList.get(j));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            Utility.saveKYC(context);
            Log.d("ODF", "handleErrors: Successlistsize="+successList.size());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        successList.clear();
                        offlineDataAdapter.clearList();
                        offlineDataAdapter = new OfflineDataAdapter(Utility.mDataList, recyclerView.getContext());
                        offlineDataAdapter.notifyDataSetChanged();
                        recyclerView.setAdapter(offlineDataAdapter);
                        mProgress.setVisibility(View.GONE);
                        showSubmitButton();
                        Snackbar.make(getActivity().findViewById(R.id.offline_data_parent_layout), "Network Error, Please submit after sometime.", Snackbar.LENGTH_LONG).show();

                    }
                });

        }
    }

    // For the entries left after a submission, so they can be submitted again.
    private void showSubmitButton() {
        // Reverses all three changes that submitData made to the button.
        submitBtn.setVisibility(View.VISIBLE);
        submitBtn.setEnabled(true);
        submitBtn.setClickable(true);
    }

    /**
     * Grows the circle and then the tick from zero to full size around their centres; the tick's
     * 700 ms run ends after the circle's 600 ms one, and setFillAfter keeps both at full size once
     * the animations end.
     */
    private void showTickMark() {
        mTickView.setVisibility(View.VISIBLE);
        mCircleView.setVisibility(View.VISIBLE);

        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(600);
        anim.setFillAfter(true);
        mCircleView.startAnimation(anim);

        anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(700);
        anim.setFillAfter(true);
        mTickView.startAnimation(anim);

    }
}
