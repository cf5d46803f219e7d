// Stand-in for the ActiveAndroid ORM: base class of stored models, one row per instance.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class Model {

    /** Row id; null until the model is saved or when it was built by hand. */
    Long id;

    public Model( ) {
    }

    public Long getId( ) {
        return id;
    }

    /**
     * Inserts the row, or updates it when the model has an Id (inserting it under that Id if the
     * row is gone). A NOT NULL column left null throws SQLiteConstraintException.
     */
    public Long save( ) {
        TableInfo info = new TableInfo( getClass( ) );
        ContentValues values = info.toValues( this );
        SQLiteDatabase db = ActiveAndroid.getDatabase( );
        // ActiveAndroid never reinserts a gone row, and a failed insert there returns -1.
        if( id == null || db.update( info.getTableName( ), values, "Id = ?", new String[]{ id.toString( ) } ) == 0 ) {
            if( id != null ) values.put( "Id", id );
            id = db.insertOrThrow( info.getTableName( ), null, values );
        }
        return id;
    }

    /** Deletes the row; the instance keeps its Id. */
    public void delete( ) {
        if( id == null ) return;
        TableInfo info = new TableInfo( getClass( ) );
        ActiveAndroid.getDatabase( ).delete( info.getTableName( ), "Id = ?", new String[]{ id.toString( ) } );
    }

    public static < T extends Model > T load( Class< T > type, long id ) {
        List< T > rows = new TableInfo( type ).select( "Id = ?", new Object[]{ id }, null, "1" );
        return rows.isEmpty( ) ? null : rows.get( 0 );
    }
}
