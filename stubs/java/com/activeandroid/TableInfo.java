// Stand-in for the ActiveAndroid ORM: maps a Model class to its table, columns and rows.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class TableInfo {

    private final Class< ? extends Model > type;
    private final String tableName;
    private final List< Field > fields = new ArrayList<>( );

    /**
     * Collects the @Column fields of the class and its superclasses below Model, and creates the
     * table if the current database does not have it yet.
     */
    public TableInfo( Class< ? extends Model > type ) {
        this.type = type;
        Table table = type.getAnnotation( Table.class );
        this.tableName = ( table != null ) ? table.name( ) : type.getSimpleName( );
        for( Class< ? > c = type; c != null && c != Model.class; c = c.getSuperclass( ) ) {
            for( Field field : c.getDeclaredFields( ) ) {
                if( field.isAnnotationPresent( Column.class ) ) {
                    field.setAccessible( true );
                    fields.add( field );
                }
            }
        }
        // Creating the table on first use differs from ActiveAndroid's own TableInfo, which only
        // describes the table; there, every model's table is created when the database is first
        // created.
        ActiveAndroid.createTable( this );
    }

    public String getTableName( ) {
        return tableName;
    }

    public Collection< Field > getFields( ) {
        return Collections.unmodifiableList( fields );
    }

    String getColumnName( Field field ) {
        return field.getAnnotation( Column.class ).name( );
    }

    String createTableSql( ) {
        StringBuilder sql = new StringBuilder( "CREATE TABLE IF NOT EXISTS \"" + tableName
                + "\" (Id INTEGER PRIMARY KEY AUTOINCREMENT" );
        for( Field field : fields ) {
            sql.append( ", \"" ).append( getColumnName( field ) ).append( "\" " ).append( sqlType( field.getType( ) ) );
            if( field.getAnnotation( Column.class ).notNull( ) ) sql.append( " NOT NULL" );
        }
        return sql.append( ")" ).toString( );
    }

    private static String sqlType( Class< ? > t ) {
        if( t == String.class ) return "TEXT";
        if( t == float.class || t == Float.class || t == double.class || t == Double.class ) return "REAL";
        if( t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class
                || Calendar.class.isAssignableFrom( t ) || Model.class.isAssignableFrom( t ) ) return "INTEGER";
        throw new IllegalArgumentException( "Unsupported column type: " + t.getName( ) );
    }

    /**
     * The value as SQLite stores it: Long (integers, booleans as 0/1, Calendar millis, a model's
     * Id), Double, String or null.
     */
    static Object toSqlValue( Object value ) {
        if( value instanceof Boolean ) return ( ( Boolean ) value ) ? 1L : 0L;
        if( value instanceof Calendar ) return ( ( Calendar ) value ).getTimeInMillis( );
        if( value instanceof Model ) return ( ( Model ) value ).getId( );
        if( value instanceof Float || value instanceof Double ) return ( ( Number ) value ).doubleValue( );
        if( value instanceof Number ) return ( ( Number ) value ).longValue( );
        return ( value == null ) ? null : value.toString( );
    }

    ContentValues toValues( Model model ) {
        ContentValues values = new ContentValues( );
        try {
            for( Field field : fields ) {
                String column = getColumnName( field );
                Object value = toSqlValue( field.get( model ) );
                if( value == null ) values.putNull( column );
                else if( value instanceof Long ) values.put( column, ( Long ) value );
                else if( value instanceof Double ) values.put( column, ( Double ) value );
                else values.put( column, ( String ) value );
            }
        } catch( IllegalAccessException e ) {
            throw new RuntimeException( e );
        }
        return values;
    }

    /**
     * Runs SELECT * on this table with the args bound by type (see toSqlValue) and builds one
     * model per row. where, orderBy and limit may be null. Used by Model.load and query.From.
     */
    @SuppressWarnings( "unchecked" )
    public < T extends Model > List< T > select( String where, final Object[] args, String orderBy, String limit ) {
        String sql = "SELECT * FROM \"" + tableName + "\""
                + ( where != null ? " WHERE " + where : "" )
                + ( orderBy != null ? " ORDER BY " + orderBy : "" )
                + ( limit != null ? " LIMIT " + limit : "" );
        SQLiteDatabase.CursorFactory binder = ( db, driver, editTable, query ) -> {
            for( int i = 0; args != null && i < args.length; i++ ) {
                Object value = toSqlValue( args[ i ] );
                if( value == null ) query.bindNull( i + 1 );
                else if( value instanceof Long ) query.bindLong( i + 1, ( Long ) value );
                else if( value instanceof Double ) query.bindDouble( i + 1, ( Double ) value );
                else query.bindString( i + 1, ( String ) value );
            }
            return new SQLiteCursor( driver, editTable, query );
        };
        List< T > rows = new ArrayList<>( );
        try( Cursor cursor = ActiveAndroid.getDatabase( ).rawQueryWithFactory( binder, sql, null, tableName ) ) {
            while( cursor.moveToNext( ) ) rows.add( ( T ) read( cursor ) );
        }
        return rows;
    }

    private Model read( Cursor cursor ) {
        try {
            Constructor< ? extends Model > constructor = type.getDeclaredConstructor( );
            constructor.setAccessible( true );
            Model model = constructor.newInstance( );
            model.id = cursor.getLong( cursor.getColumnIndexOrThrow( "Id" ) );
            for( Field field : fields ) {
                int i = cursor.getColumnIndex( getColumnName( field ) );
                if( i < 0 ) continue;
                if( !cursor.isNull( i ) ) field.set( model, fromCursor( cursor, i, field.getType( ) ) );
                else if( !field.getType( ).isPrimitive( ) ) field.set( model, null );
            }
            return model;
        } catch( ReflectiveOperationException e ) {
            throw new RuntimeException( e );
        }
    }

    private static Object fromCursor( Cursor cursor, int i, Class< ? > t ) {
        if( t == String.class ) return cursor.getString( i );
        if( t == int.class || t == Integer.class ) return cursor.getInt( i );
        if( t == long.class || t == Long.class ) return cursor.getLong( i );
        if( t == boolean.class || t == Boolean.class ) return cursor.getLong( i ) != 0;
        if( t == float.class || t == Float.class ) return cursor.getFloat( i );
        if( t == double.class || t == Double.class ) return cursor.getDouble( i );
        if( Calendar.class.isAssignableFrom( t ) ) {
            Calendar calendar = Calendar.getInstance( );
            calendar.setTimeInMillis( cursor.getLong( i ) );
            return calendar;
        }
        return Model.load( t.asSubclass( Model.class ), cursor.getLong( i ) );
    }
}
