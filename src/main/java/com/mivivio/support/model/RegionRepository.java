/*
 * Static ActiveAndroid lookups of Region rows by local id, as a full list, by serverId, or by the
 * country column.
 */
package com.mivivio.support.model;

import com.activeandroid.query.Select;

import java.util.List;

public class RegionRepository {

    public static Region find( int id )
    {
        return Region.load( Region.class, id );
    }



    public static List< Region > findAll( )
    {
        return new Select().from( Region.class ).where( "1 = 1" ).execute( );

    }

    public static Region findByServerId( int serverId )
    {
        return new Select( ).from( Region.class )
                .where( "serverId = ?", serverId )
                .executeSingle( );
    }

    /**
     * executeSingle yields one row, so when several regions share a country only one of them is
     * returned.
     */
    public static Region findByCountry( int country )
    {
        return new Select().from( Region.class )
                .where( "country = ?",  country )
                .executeSingle( );
    }

}
