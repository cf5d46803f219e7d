/*
 * Maps the Region table through ActiveAndroid: a required integer server id and name, plus a
 * country column that ties the region to the Country row.
 */
package com.mivivio.support.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table( name = "Region" )
public class Region extends Model {

    @Column( name = "serverId", notNull = true )
    private int serverId;

    @Column( name = "name", notNull = true )
    private String name;

    /**
     * Unlike the other two columns it may be null; Country.regions() finds regions by comparing
     * this column with the country's getId().
     */
    @Column( name = "country" )
    private Country country;

    public Region( ) {
    }

    public Region( int serverId, String name, Country country ) {
        super( );
        this.serverId = serverId;
        this.name = name;
        this.country = country;
    }

    public int getServerId( ) {
        return serverId;
    }

    public String getName( ) {
        return name;
    }
}
