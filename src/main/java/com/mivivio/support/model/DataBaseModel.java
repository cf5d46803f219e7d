/*
 * Wraps one prebuilt SQLite file under a fixed app data directory and opens it read-only, outside
 * the helper's own create and upgrade path. The static exist and isEmpty calls each open and then
 * close the file. The other inspection methods use the handle set by open() and log table names,
 * row counts and every column value. open() must be called before getVersion, showTableInfo or
 * getTableNames, because the handle is null until then.
 */
package com.mivivio.support.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class DataBaseModel extends SQLiteOpenHelper
{

    private static String TAG = "DataBaseModel";
    /**
     * The file path is always this directory plus the name passed to the constructor, so open()
     * and exist() only find databases that sit here.
     */
    protected static String DB_PATH = "/data/data/com.mivivio.support/databases/";
    /**
     * Set only by open(); it is separate from any database the SQLiteOpenHelper parent opens
     * itself.
     */
    private SQLiteDatabase sqLiteDatabase;
    private Context context;
    private String name;


    public DataBaseModel( Context context, String name, SQLiteDatabase.CursorFactory factory, int version ) {
        super( context, name, factory, version );
        this.context = context;
        this.name = name;
    }

    public Context getContext( ) {
        return this.context;
    }

    /**
     * Left empty: the helper is never asked to create a schema, because the database file is
     * opened directly by open().
     */
    @Override
    public void onCreate( SQLiteDatabase db ) {

    }

    /**
     * Only logs the version change; no schema migration is done.
     */
    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
        Log.d( TAG, db.getPath( ) + " oldVersion-> " + oldVersion + " newVersion-> " + newVersion );
    }

    /**
     * Opens the file read-only, so any write through this handle fails. A missing or unreadable
     * file surfaces as the declared exception.
     */
    public void open( ) throws SQLiteCantOpenDatabaseException
    {

        sqLiteDatabase = SQLiteDatabase.openDatabase(
                DB_PATH + this.name, null, SQLiteDatabase.OPEN_READONLY
        );

    }

    /**
     * Closes the directly opened handle first and then lets the parent close its own database. The
     * field keeps its reference afterwards, so the object can be reopened with open().
     */
    @Override
    public synchronized void close( ) {
        if( sqLiteDatabase != null ) sqLiteDatabase.close( );
        super.close( );
    }

    /**
     * Reads the version stored in the opened file itself, which may differ from the version given
     * to the constructor.
     */
    public int getVersion( ) {
        return sqLiteDatabase.getVersion( );
    }

    public void showTableInfo( String table_name ) {
        // Reads the whole table to log it; the table name is put into the SQL as given.
        String query = "SELECT * from ".concat( table_name );
        Cursor cursor = sqLiteDatabase.rawQuery( query, null );
        Log.d( TAG, "Tabla: " + table_name + " son: " + cursor.getCount( ) );

        //Recorrer resultado de la consulta.
        if( cursor.moveToFirst( ) ) {
            // Walks every row and every column. The cell type decides how it is read: integers are
            // read as long, floats as float, and BLOB and null cells are logged only as markers.
            do {
                for( int i = 0; i < cursor.getColumnCount( ); i++ ) {
                    switch( cursor.getType( i ) ) {
                        case Cursor.FIELD_TYPE_BLOB:
                            Log.d( TAG, cursor.getColumnName( i ) + ": Dato -> BLOB" );
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            Log.d( TAG, cursor.getColumnName( i ) + ": String-> " + cursor.getString( i ) );
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            Log.d(
                                    TAG,
                                    cursor.getColumnName( i ) + ": Integer-> " + Long.toString(
                                            cursor.getLong( i )
                                    )
                            );
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            Log.d(
                                    TAG,
                                    cursor.getColumnName( i ) + ": Float-> " + Float.toString(
                                            cursor.getFloat( i )
                                    )
                            );
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            Log.d( TAG, cursor.getColumnName( i ) + " Nulo" );
                            break;

                    }
                }
            } while( cursor.moveToNext( ) );
        }
        // The cursor is closed only after the full walk; an exception inside the loop would skip
        // this close.
        cursor.close( );
    }

    public ArrayList< String > getTableNames( ) {
        ArrayList< String > tables = new ArrayList<>( );
        // Lists every table in sqlite_master, including the Android and SQLite bookkeeping tables;
        // a file with no tables yields an empty list.
        Cursor c = sqLiteDatabase.rawQuery( "SELECT name FROM sqlite_master WHERE type='table'", null );
        if( c.moveToFirst( ) ) {
            do {
                tables.add( c.getString( 0 ) );
            } while( c.moveToNext( ) );
        }
        c.close( );
        return tables;
    }

    /**
     * Logs each table's name and then its full contents, in list order.
     */
    public void showTablesInfo( ArrayList< String > tables ) {
        for( String table : tables ) {
            Log.i( "database", this.name + " tabla: " + table );
            showTableInfo( table );
        }
    }

    public void showAllTablesInfo( ) {
        showTablesInfo( this.getTableNames( ) );
    }

    /**
     * Returns true only if the file exists, opens read-only and its version can be read; it closes
     * the file again before returning true.
     */
    public static boolean exist( DataBaseModel db_routine_model ) {

        File dbFile = new File( db_routine_model.DB_PATH + db_routine_model.name );
        // The file check comes first, so a missing file returns false without trying to open it.
        if( !dbFile.exists( ) ) {
            //no está el archivo, no hay bbdd
            Log.d( TAG, db_routine_model.name + "el archivo no existe" );
            return false;
        } else {
            // Any failure to open, typed or not, is logged and reported as false rather than
            // thrown.
            try {
                db_routine_model.open( );
            } catch( SQLiteCantOpenDatabaseException e ) {
                Log.d( TAG, db_routine_model.name + " no se pudo abrir" );
                return false;
            }
            catch( Exception e ) {
                Log.d( TAG, db_routine_model.name + " no existe" );
                return false;
            }

            Log.d( TAG, db_routine_model.name + " existe. Versión: " + db_routine_model.getVersion( ) );
            // Closed again so that exist() leaves no open handle behind on success.
            db_routine_model.close( );
            return true;
        }


    }

    /**
     * Unlike exist, the open here is not guarded, so a missing file throws; call exist first.
     * Returns false as soon as one table holds at least one row.
     */
    public static boolean isEmpty( DataBaseModel db_routine_model ) {

        db_routine_model.open( );
        for( String table : db_routine_model.getTableNames( ) ) {
            // android_metadata and sqlite_sequence are skipped because they keep rows that are not
            // data and would mark every database as non-empty.
            if( !table.equals( "android_metadata" ) && !table.equals( "sqlite_sequence" ) ) {
                // Only the first row matters: moveToFirst on this cursor decides whether the table
                // has any data.
                Cursor c = db_routine_model.sqLiteDatabase.rawQuery( "SELECT * from ".concat( table ), null );
                if( c.moveToFirst() ) {
                    c.close( );
                    db_routine_model.close( );
                    return false;
                }
                c.close( );
            }
        }
        // Reached only when every data table, or none at all, had no rows, so a file with no
        // tables also counts as empty.
        db_routine_model.close( );
        return true;

    }


}
