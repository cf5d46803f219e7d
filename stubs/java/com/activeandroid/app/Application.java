// Stand-in for the ActiveAndroid ORM: an Application that opens the ORM database on create.
package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

public class Application extends android.app.Application {

    /**
     * Unlike ActiveAndroid's, no onTerminate disposes the database.
     */
    @Override
    public void onCreate( ) {
        super.onCreate( );
        ActiveAndroid.initialize( this );
    }
}
