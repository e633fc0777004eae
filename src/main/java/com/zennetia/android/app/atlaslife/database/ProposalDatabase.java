/*
 * Declares the Room database for the Proposal entity at schema version 1, with Converters handling
 * Date columns, and hands out one shared instance.
 */
package com.zennetia.android.app.atlaslife.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;

@Database(entities = Proposal.class, version = 1)
@TypeConverters(Converters.class)
public abstract class ProposalDatabase extends RoomDatabase {

    public abstract ProposalDao proposalDao();

    private static ProposalDatabase INSTANCE;
    private static final Object sLock = new Object();

    public static ProposalDatabase getInstance(Context context){
        // Every call takes sLock, so only the first call builds Proposals.db. The application
        // context is used so the database does not keep whichever caller's context arrived first.
        synchronized (sLock){
            if(INSTANCE == null){
                INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                        ProposalDatabase.class, "Proposals.db")
                        .build();
            }
            return INSTANCE;
        }
    }
}
