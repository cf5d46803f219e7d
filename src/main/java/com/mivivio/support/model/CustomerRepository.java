/*
 * Static ActiveAndroid lookups of Customer rows by local row id, as a full list, or by the
 * server-side serverId, where the first matching row is returned.
 */
package com.mivivio.support.model;

import com.activeandroid.query.Select;

import java.util.List;

public class CustomerRepository {

    public static Customer find( int id )
    {
        return Customer.load( Customer.class, id );
    }

    public static List< Customer > findAll( )
    {
        // The always-true "1 = 1" condition applies no filter, so every Customer row is returned.
        return new Select( )
                .from( Customer.class )
                .where( "1 = 1" )
                .execute( );
    }

    public static Customer findByServerId( int serverId )
    {
        return new Select( )
                .from( Customer.class )
                .where( "serverId = ?", serverId )
                .executeSingle( );
    }
}
