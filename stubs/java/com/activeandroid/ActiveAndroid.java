// Stand-in for the ActiveAndroid ORM: holds the "Application.db" handle and creates model tables lazily.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {

    private static SQLiteOpenHelper helper;
    private static final Set< String > createdTables = new HashSet<>( );

    private ActiveAndroid( ) {
    }

    /**
     * Opens the database; a handle left by an earlier initialize is closed first.
     */
    public static synchronized void initialize( Context context ) {
        // Reopens on every call; ActiveAndroid ignores an initialize once already initialized.
        dispose( );
        helper = new SQLiteOpenHelper( context, "Application.db", null, 1 ) {
            @Override
            public void onCreate( SQLiteDatabase db ) {
            }

            @Override
            public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
            }
        };
    }

    public static void execSQL( String sql ) {
        getDatabase( ).execSQL( sql );
    }

    public static synchronized void dispose( ) {
        if( helper != null ) helper.close( );
        helper = null;
        createdTables.clear( );
    }

    static synchronized SQLiteDatabase getDatabase( ) {
        if( helper == null ) throw new IllegalStateException( "ActiveAndroid is not initialized" );
        return helper.getWritableDatabase( );
    }

    /**
     * Runs CREATE TABLE IF NOT EXISTS once per table for the current database.
     */
    static synchronized void createTable( TableInfo info ) {
        SQLiteDatabase db = getDatabase( );
        if( createdTables.contains( info.getTableName( ) ) ) return;
        db.execSQL( info.createTableSql( ) );
        createdTables.add( info.getTableName( ) );
    }
}
