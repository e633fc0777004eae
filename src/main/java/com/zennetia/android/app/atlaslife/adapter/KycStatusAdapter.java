/*
 * Binds a list of completed KYC records to cards that show the proposal number, creation time, a
 * reference id and the customer's face image fetched over the network. The constructor copies the
 * records into the adapter's own list. onCreateViewHolder inflates a row whose ViewHolder looks up
 * the views and sets the font once, and onBindViewHolder fills those views for each position.
 */
package com.zennetia.android.app.atlaslife.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetia.android.app.atlaslife.R;
import com.zennetia.android.app.atlaslife.model.SuccessKyc;
import com.zennetia.android.app.atlaslife.util.LifeConfigs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class KycStatusAdapter extends RecyclerView.Adapter<KycStatusAdapter.ViewHolder> {

    /**
     * The adapter's own copy, filled in the constructor; later changes to the caller's list do not
     * reach it.
     */
    List<SuccessKyc> kycList = new ArrayList<>();
    Context context;

    public KycStatusAdapter(List<SuccessKyc> kycList, Context context) {
        this.context = context;
        this.kycList.addAll(kycList);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kyc_status_row, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        SuccessKyc successKyc = kycList.get(position);
        String uniq = successKyc.getUniqReferenceNo();
        String time = successKyc.getCreatedDate();
        String proposalID = successKyc.getUniqDocId();
        int enrolStatus = successKyc.getIsAgentAuthenticated();
        int recordStatus = successKyc.getRecordStatus();
        Log.d("enrolStatus",""+enrolStatus);
        Log.d("recordStatus",""+recordStatus);
        holder._timeStamp.setText(time);
        holder._proposalId.setText("PROPOSAL NO: " + proposalID);
        // For status 0 or 1, a "-" reference is shown as "N/A"; for any other status the raw value
        // is shown, "-" included.
        if (enrolStatus == 1) {
            if (!uniq.equals("-")) {
                holder._refId.setText(uniq);
            } else {
                holder._refId.setText("N/A");
            }
        } else if (enrolStatus == 0){
            if (!uniq.equals("-")) {
                holder._refId.setText(uniq);
            } else {
                holder._refId.setText("N/A");
            }

        }else {
            holder._refId.setText(uniq);
        }

        // Read on every bind; the path is only logged when present, and the face id is not used in
        // the row.
        String agentFacePath = LifeConfigs.getPreferences("agent_face_path", context);
        String agentFaceId = LifeConfigs.getPreferences("agentFaceId", context);
        if (agentFacePath != null){
            Log.d("agentFacePathAdapter", agentFacePath);
        }

        // Each row fetches the customer's face from the enrollment endpoint, keyed by the record's
        // client id and its own id. Picasso loads it asynchronously into the image view.
        String URL = "https://203.0.113.10:8080/atlas/api/v10/client/user/face/enrollment/showface?clientId=" + successKyc.getClientId() + "&clientUserId=" + successKyc.getId();
        Picasso.with(context).load(URL).into(holder._customerFaceOnline);

    }


    @Override
    public int getItemCount() {
        return kycList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView _proposalId, _timeStamp, _tvDoc, _refId;
        private ImageView _customerFaceOnline, _EnrolStatusIcon;
        private CardView _offlineDataRow;

        public ViewHolder(View itemView) {
            super(itemView);
            _proposalId = (TextView) itemView.findViewById(R.id.tv_kyc_doc_id);
            _tvDoc = (TextView) itemView.findViewById(R.id.tv_doc);
            _customerFaceOnline = (ImageView) itemView.findViewById(R.id.customer_face_online);
            _timeStamp = (TextView) itemView.findViewById(R.id.tv_kyc_time);
            _offlineDataRow = (CardView) itemView.findViewById(R.id.kyc_card_view);
            _refId = (TextView) itemView.findViewById(R.id.tv_kyc_ref_id);
            _EnrolStatusIcon = (ImageView) itemView.findViewById(R.id.iv_status_icon);


            // The font is loaded once per holder and applied to the four text views; the two image
            // views and the card are left as they are.
            Typeface typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/segoeuil.ttf");
            _proposalId.setTypeface(typeface);
            _timeStamp.setTypeface(typeface);
            _tvDoc.setTypeface(typeface);
            _refId.setTypeface(typeface);

        }

    }
}
