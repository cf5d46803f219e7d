/*
 * ActiveAndroid row for one notification: type code, message, content, an extra string kept in the
 * url column, a date, read and sync flags, a status and an optional server id. Two constructors
 * stamp the current time and set either the read flag alone or the full sync state.
 * setDate(String) parses a day-only text, and toString prints only the fields that are set.
 * NotificationRepository queries these rows by sync state and date.
 */
package com.mivivio.support.model;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@Table( name = "Notification" )
public class Notification extends Model {

    @Column( name = "type", notNull = true )
    private int type;

    @Column( name = "message", notNull = true )
    private String message;

    @Column( name = "content", notNull = true )
    private String content;

    /**
     * The Java field is named extra but the column is url, so queries must use "url".
     */
    @Column( name = "url" )
    private String extra;

    @Column( name = "date" )
    private Calendar date;

    /**
     * Declared notNull along with synced and status, so these must hold values before save.
     */
    @Column( name = "visited", notNull = true )
    private Boolean visited;

    @Column( name = "serverId"   )
    private Integer serverId;

    /**
     * Stays false until setSynced changes it; getNotSynced in NotificationRepository selects rows
     * where it is 0.
     */
    @Column( name = "synced", notNull = true )
    private Boolean synced;

    @Column( name = "status", notNull = true )
    private Integer status;

    public Notification( ) {
    }


    /**
     * Sets the read flag and stamps the current time, but leaves extra, serverId, synced and
     * status unset.
     */
    public Notification( int type, String message, String content, Boolean visited ) {
        super( );

        this.type = type;
        this.message = message;
        this.content = content;
        this.visited = visited;
        this.date = Calendar.getInstance( );
    }

    /**
     * Builds an unread, unsynced notification with status 0, stamped with the current time. This
     * is the constructor that fills every notNull column.
     */
    public Notification( int type, String message, String content, String extra, Integer serverId ) {
        super( );

        this.type = type;
        this.message = message;
        this.content = content;
        this.extra = extra;
        this.serverId = serverId;
        this.date = Calendar.getInstance( );

        // Chained assignment: visited gets false, and the same value is then stored in synced.
        this.synced = this.visited = false;
        this.status = 0;

    }

    public int getType( ) {
        return this.type;
    }

    public void setType( int type ) {
        this.type = type;
    }

    public String getMessage( ) {
        return this.message;
    }

    public void setMessage( String message ) {
        this.message = message;
    }

    public String getContent( ) {
        return this.content;
    }

    public void setContent( String content ) {
        this.content = content;
    }

    public String getExtra( ) {
        return this.extra;
    }

    public void setExtra( String extra ) {
        this.extra = extra;
    }

    public Calendar getDate( ) {
        return this.date;
    }

    public void setDate( Calendar date ) {
        this.date = date;
    }

    /**
     * Accepts a day only, with no time. On success the time of day is midnight in the default
     * zone; on a parse failure the error is logged and the previous date is kept.
     */
    public void setDate( String date ) {
        try {
            // The format is built on each call, so no SimpleDateFormat instance is shared between
            // calls.
            SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd", Locale.getDefault( ) );
            Date auxDate = dateFormat.parse( date );
            Calendar cal = Calendar.getInstance( );
            cal.setTime( auxDate );
            this.date = cal;
        }catch( Exception e ){
            Log.e( "ERROR", "Parsing date" );
        }
    }

    public Boolean isVisited( ) {
        return this.visited;
    }

    public void setVisited( Boolean visited ) {
        this.visited = visited;
    }

    public Integer getServerId( ) {
        return serverId;
    }

    public void setServerId( Integer serverId ) {
        this.serverId = serverId;
    }

    public Boolean isSynced( ) {
        return synced;
    }

    public void setSynced( Boolean synced ) {
        this.synced = synced;
    }

    public Integer getStatus( ) {
        return status;
    }

    public void setStatus( Integer status ) {
        this.status = status;
    }

    /**
     * Appends only fields that carry a value: type is skipped when 0, and the others when null.
     * synced and status are never printed.
     */
    @Override
    public String toString( ) {

        String info_notification = "Notification{";

        if( this.type != 0 ) info_notification += "type='" + this.type + ", '";
        if( this.message != null ) info_notification += "message='" + this.message + ", '";
        if( this.content != null ) info_notification += "content='" + this.content + ", '";
        if( this.extra != null ) info_notification += "extra='" + this.extra + ", '";
        if( this.serverId != null ) info_notification += "serverId='" + this.serverId + ", '";
        // kk is the hour of day counted from 1 to 24, so a time at midnight prints as 24:00, not
        // 00:00.
        if( this.date != null ) info_notification += "date='" + new SimpleDateFormat( "dd/MM/yyyy kk:mm", Locale.getDefault( ) )
                .format( this.date.getTime( ) ) + ", '";
        if( this.visited != null ) info_notification += "visited=" + this.visited + ", '";

        info_notification += "}";

        return info_notification;
    }
}
