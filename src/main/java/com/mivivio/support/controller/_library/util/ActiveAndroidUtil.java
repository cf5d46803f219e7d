/*
 * Adds a column to a model's table with ALTER TABLE unless ActiveAndroid's TableInfo for the model
 * class already lists a Java field of exactly that name; the check uses the class's field names,
 * not the live table.
 */
package com.mivivio.support.controller._library.util;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.lang.reflect.Field;

public class ActiveAndroidUtil {

    public static boolean createIfNeedColumn(Class<? extends Model> modelClass, String colName, String colType) {
        TableInfo tableInfo = new TableInfo(modelClass);

        boolean columnExists = false;
        for (Field field : tableInfo.getFields()) {
            if (field != null) {
                if (colName.equals(field.getName())) {
                    columnExists = true;
                    break;
                }
            }
        }
        if (!columnExists) {
            ActiveAndroid.execSQL("ALTER TABLE " + tableInfo.getTableName()
                    + " ADD COLUMN " + colName + " " + colType + ";");
        }
        // True means the field was found and no SQL ran; false means the ALTER TABLE statement was
        // executed.
        return columnExists;
    }
}
