/*
 * Static ActiveAndroid queries of Notification rows: by local id, all rows newest first, or only
 * rows not yet synced that carry a server id.
 */
package com.mivivio.support.model;

import com.activeandroid.query.Select;

import java.util.List;

public class NotificationRepository {

    public static Notification find( int id ) {
        return Notification.load(Notification.class, id);
    }

    public static List< Notification > getAll() {
        return new Select().from( Notification.class ).where("1 = 1").orderBy("date DESC").execute();
    }

    public static List< Notification > getNotSynced( ) {
        // Keeps rows whose synced flag is stored as 0 and whose serverId is set, newest first, so
        // rows without a server id never appear here.
        return new Select( ).from( Notification.class )
                .where( "synced = 0 " )
                .and( "serverId not null" )
                .orderBy("date DESC")
                .execute();
    }

}
