// Stand-in for the ActiveAndroid ORM: a SELECT on one model table with where/and/orderBy.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class From {

    private final Class< ? extends Model > type;
    private final StringBuilder where = new StringBuilder( );
    private final List< Object > args = new ArrayList<>( );
    private String orderBy;

    From( Class< ? extends Model > type ) {
        this.type = type;
    }

    /**
     * Each "?" in the clause is bound to the next arg: numbers as they are, Boolean as 0/1,
     * Calendar as millis, a Model as its Id, anything else as text.
     */
    public From where( String clause, Object... args ) {
        return and( clause, args );
    }

    /**
     * Values are bound by type here; ActiveAndroid passes every argument to SQLite as text.
     */
    public From and( String clause, Object... args ) {
        if( where.length( ) > 0 ) where.append( " AND " );
        where.append( '(' ).append( clause ).append( ')' );
        if( args != null ) this.args.addAll( Arrays.asList( args ) );
        return this;
    }

    public From orderBy( String orderBy ) {
        this.orderBy = orderBy;
        return this;
    }

    public < T extends Model > List< T > execute( ) {
        return run( null );
    }

    /** The first row, or null when there is none. */
    public < T extends Model > T executeSingle( ) {
        List< T > rows = run( "1" );
        return rows.isEmpty( ) ? null : rows.get( 0 );
    }

    private < T extends Model > List< T > run( String limit ) {
        return new TableInfo( type ).select( where.length( ) > 0 ? where.toString( ) : null,
                args.toArray( ), orderBy, limit );
    }
}
