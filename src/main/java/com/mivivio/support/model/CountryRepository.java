/*
 * Static ActiveAndroid lookups of Country rows: by local row id, every row, or the first row whose
 * serverId column equals a given string.
 */
package com.mivivio.support.model;

import com.activeandroid.query.Select;

import java.util.List;

public class CountryRepository {

    public static Country find( int id )
    {
        return Country.load( Country.class, id );
    }



    public static List< Country > findAll( )
    {
        return new Select().from( Country.class ).where( "1 = 1" ).execute( );

    }

    public static Country findByServerId( String serverId )
    {
        return new Select().from( Country.class )
                .where( "serverId = ?",  serverId )
                .executeSingle( );
    }

}
