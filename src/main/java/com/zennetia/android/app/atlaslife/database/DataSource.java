package com.zennetia.android.app.atlaslife.database;

import java.util.Date;

public interface DataSource {

    /**
     * Callback for proposal insertion status
     */
    public interface ProposalInsertedCallback {
        void onNewProposal();

        void onAlreadyInserted();
    }

    /**
     * Inserts a new proposal into the local database
     * @param proposal Proposals to be inserted
     */
    void insertProposal(Proposal proposal);

    /**
     * Find a proposal by proposalNumber
     * @param proposalNumber The proposal number
     * @param proposalInsertedCallback Told whether the proposal is already stored or new
     */
    void findByProposalNumber(String proposalNumber,ProposalInsertedCallback proposalInsertedCallback);

    void deleteProposal(Date date);
}
