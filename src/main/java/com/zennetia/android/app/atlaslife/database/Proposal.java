/*
 * Defines the one Room entity of the proposal database: a row per proposal number with the date it
 * was entered, which deleteProposal compares against.
 */
package com.zennetia.android.app.atlaslife.database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.util.Date;

@Entity
public class Proposal {

    /**
     * Primary key, so inserting a second proposal with the same number fails under the DAO's FAIL
     * conflict strategy.
     */
    @PrimaryKey @NonNull
    private String proposalNo;

    @NonNull
    private Date entryDate;

    public Proposal(@NonNull String proposalNo, @NonNull Date entryDate){
        this.proposalNo = proposalNo;
        this.entryDate = entryDate;

    }

    @NonNull
    public String getProposalNo() {
        return proposalNo;
    }

    public void setProposalNo(@NonNull String proposalNo) {
        this.proposalNo = proposalNo;
    }

    @NonNull
    public Date getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(@NonNull Date entryDate) {
        this.entryDate = entryDate;
    }

    @Override
    public String toString() {
        return "Proposal{" +
                "proposalNo='" + proposalNo + '\'' +
                ", entryDate=" + entryDate +
                '}';
    }
}
