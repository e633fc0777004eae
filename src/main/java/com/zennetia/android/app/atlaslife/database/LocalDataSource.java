/*
 * Wraps the Room ProposalDao behind the DataSource interface and hands each call to the disk I/O
 * executor from AppExecutors as a Runnable. Nothing is returned to the caller: inserts and deletes
 * only take effect. Lookups report through ProposalInsertedCallback from inside the runnable, so
 * the callback runs on the executor's thread rather than necessarily the caller's.
 */
package com.zennetia.android.app.atlaslife.database;

import android.support.annotation.NonNull;
import android.util.Log;

import com.zennetia.android.app.atlaslife.util.AppExecutors;

import java.util.Date;

public class LocalDataSource implements DataSource{
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance; once it
     * is set, later getInstance calls return it and ignore their arguments.
     */
    private static volatile LocalDataSource INSTANCE;
    private ProposalDao mProposalDao;
    private AppExecutors mAppExecutors;

    private LocalDataSource(@NonNull AppExecutors appExecutors, @NonNull ProposalDao proposalDao){
        mAppExecutors = appExecutors;
        this.mProposalDao = proposalDao;
    }

    public static LocalDataSource getInstance(@NonNull AppExecutors appExecutors, @NonNull ProposalDao proposalDao){
        if(INSTANCE == null){
            synchronized (LocalDataSource.class){
                if(INSTANCE == null){
                    INSTANCE = new LocalDataSource(appExecutors,proposalDao);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void insertProposal(final Proposal proposal) {
        Runnable insert = new Runnable() {
            @Override
            public void run() {
                mProposalDao.insertProposal(proposal);
            }
        };
        mAppExecutors.diskIO().execute(insert);

    }

    @Override
    public void findByProposalNumber(final String proposalNumber,final ProposalInsertedCallback proposalInsertedCallback) {
        Runnable findByProposalNumber = new Runnable() {
            @Override
            public void run() {
                // The DAO matches with LIKE, which in SQLite ignores ASCII case, so the exact
                // equals check decides. A stored "AB12" found for "ab12" reports onNewProposal,
                // and only an exact match reports onAlreadyInserted.
                if(mProposalDao.findByProposalNumber(proposalNumber)!= null) {
                    if(mProposalDao.findByProposalNumber(proposalNumber).getProposalNo().equals(proposalNumber)) proposalInsertedCallback.onAlreadyInserted();
                    else proposalInsertedCallback.onNewProposal();
                }
                else {
                    proposalInsertedCallback.onNewProposal();
                }
            }
        };
        mAppExecutors.diskIO().execute(findByProposalNumber);
    }

    @Override
    public void deleteProposal(final Date date) {
        Runnable deleteProposal = new Runnable() {
            @Override
            public void run() {
                // Removes rows entered strictly before date; the returned count is only logged.
                final int deleted = mProposalDao.deleteProposal(date);
                Log.d("localDataSource", "run: deleted Id:"+deleted);
            }
        };
        mAppExecutors.diskIO().execute(deleteProposal);
    }
}
