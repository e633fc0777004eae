/*
 * Declares the Room operations on the Proposal table: insert, list all, find one by number, and
 * delete old rows.
 */
package com.zennetia.android.app.atlaslife.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.Date;
import java.util.List;

@Dao
public interface ProposalDao {
    /**
     * FAIL makes a duplicate proposalNo throw rather than replace the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.FAIL)
    long insertProposal(Proposal proposal);

    @Query("SELECT * FROM proposal")
    List<Proposal> getAllProposals();

    @Query("SELECT * FROM proposal WHERE proposalNo LIKE :proposalNumber LIMIT 1")
    Proposal findByProposalNumber(String proposalNumber);

    /**
     * Strictly earlier dates only, so a row entered exactly at date is kept; returns the number of
     * rows removed.
     */
    @Query("DELETE FROM proposal WHERE entryDate < :date")
    int deleteProposal(Date date);

}
