// Stand-in for the ActiveAndroid ORM: start of a "new Select().from(Model.class)..." query.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {

    public From from( Class< ? extends Model > table ) {
        return new From( table );
    }
}
