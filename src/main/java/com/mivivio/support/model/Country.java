/*
 * Maps the Country table through ActiveAndroid. Each row holds a required server id and name, and
 * regions() reads back the Region rows whose country column points at this row.
 */
package com.mivivio.support.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table( name = "Country" )
public class Country extends Model {

    @Column( name = "serverId", notNull = true )
    private String serverId;

    @Column( name = "name", notNull = true )
    private String name;

    public Country( ) {
    }

    public Country( String serverId, String name ) {
        super( );
        this.serverId = serverId;
        this.name = name;
    }

    public String getServerId( ) {
        return serverId;
    }

    public String getName( ) {
        return name;
    }

    /**
     * The query matches Region's country column against this model's local row id from getId(),
     * not serverId, so the country must have been saved before its regions can refer to it.
     */
    public List< Region > regions( ) {
        return new Select( ).from( Region.class ).where( "country = ?", getId( ) ).execute( );
    }
}
