/*
 * Shows offline KYC records as cards with a proposal id, a timestamp and the agent and customer
 * face images decoded from local files. The constructor copies the given list. Each DataViewHolder
 * looks up its views, sets the font and registers itself as the row's click listener, and
 * onBindViewHolder fills a holder for its position.
 */
package com.zennetia.android.app.atlaslife.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennetia.android.app.atlaslife.R;
import com.zennetia.android.app.atlaslife.model.OfflineKycNew;

import java.util.ArrayList;
import java.util.List;

public class OfflineDataAdapter extends RecyclerView.Adapter<OfflineDataAdapter.DataViewHolder> {

    /**
     * A copy made in the constructor; clearList empties only this copy, not the caller's list.
     */
    List<OfflineKycNew> list = new ArrayList<>();
    Context context;

    public OfflineDataAdapter(ArrayList<OfflineKycNew> list, Context context) {

        this.context = context;
        this.list.addAll(list);

    }

    public OfflineDataAdapter.DataViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_data_row, parent, false);
        return new DataViewHolder(view);
    }

    public void clearList() {
        list.clear();
    }

    public void onBindViewHolder(DataViewHolder holder, int position) {

        final OfflineKycNew offlineKycNew = list.get(position);
        holder._proposalId.setText("Proposal ID: " + offlineKycNew.getDocId());
        holder._timeStamp.setText(offlineKycNew.getTimeStamp());
        // Both images are decoded only when the agent path is set, and the customer path is not
        // checked. BitmapFactory returns null for a file it cannot decode, which clears that image
        // view. Default options decode each file at full size.
        if (offlineKycNew.getAgentFacePath() != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap agentBitmap = BitmapFactory.decodeFile(offlineKycNew.getAgentFacePath(), options);
            holder._agentFace.setImageBitmap(agentBitmap);

            Bitmap bitmap = BitmapFactory.decodeFile(offlineKycNew.getCustomerFacePath(), options);
            holder._customerFace.setImageBitmap(bitmap);
        } else {
            // With no agent path, a toast appears on every bind of that row, and the image views
            // keep whatever a recycled holder showed before.
            Toast.makeText(context, "Face path is not getting", Toast.LENGTH_SHORT).show();
        }

    }

    public int getItemCount() {
        return list.size();
    }

    public class DataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView _proposalId, _timeStamp;
        ImageView _agentFace, _customerFace;
        CardView _offlineDataRow;

        public DataViewHolder(@NonNull View itemView) {
            super(itemView);

            _proposalId = (TextView) itemView.findViewById(R.id.tv_doc_id);
            _agentFace = (ImageView) itemView.findViewById(R.id.iv_agent_face);
            _customerFace = (ImageView) itemView.findViewById(R.id.iv_customer_face);
            _timeStamp = (TextView) itemView.findViewById(R.id.tv_time);
            _offlineDataRow = (CardView) itemView.findViewById(R.id.card_view);

            Typeface typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/segoeuil.ttf");
            _proposalId.setTypeface(typeface);
            _timeStamp.setTypeface(typeface);

            // The holder itself receives row clicks through its onClick.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

        }
    }

}
