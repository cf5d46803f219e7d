/*
 * Points DataBaseModel's static file path at an app-private test folder and writes SQLite files
 * there directly. It then checks the existence and emptiness tests and the per-table dump written
 * to the log. The path is static and shared, so it is restored after each test.
 */
package com.mivivio.support.model;

import static com.mivivio.support.TestSupport.context;
import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DataBaseModelTest {

    /**
     * Read when the test object is built, so tearDown can put the shared static path back for
     * later tests.
     */
    private final String path = DataBaseModel.DB_PATH;

    @After
    public void tearDown() {
        DataBaseModel.DB_PATH = path;
    }

    private static DataBaseModel db(String name, String... sql) {
        File dir = context().getDir("dbmodel", 0);
        DataBaseModel.DB_PATH = dir.getPath() + "/";
        // With no SQL no file is written, which is how the missing-database case is built.
        if (sql.length > 0) {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, name), null);
            for (String s : sql) db.execSQL(s);
            db.close();
        }
        return new DataBaseModel(context(), name, null, 1);
    }

    @Test
    public void checksAndDumpsTheDatabaseFileItIsPointedAt() {
        assertFalse(DataBaseModel.exist(db("falta.db")));
        DataBaseModel empty = db("vacia.db", "CREATE TABLE rutina (id INTEGER PRIMARY KEY AUTOINCREMENT)",
                "INSERT INTO rutina DEFAULT VALUES", "DELETE FROM rutina"); // sqlite_sequence keeps a row
        assertTrue(DataBaseModel.exist(empty));
        // Expected to count as empty even though sqlite_sequence still holds a row.
        assertTrue(DataBaseModel.isEmpty(empty));
        DataBaseModel full = db("llena.db", "CREATE TABLE rutina (id INTEGER)", "CREATE TABLE dato (i INTEGER, s TEXT, f REAL, b BLOB, n TEXT)",
                "INSERT INTO dato VALUES (631152000000, 'hola', 1.5, x'00', NULL)");
        assertTrue(DataBaseModel.exist(full));
        assertFalse(DataBaseModel.isEmpty(full));

        full.open();
        // Tables are expected in creation order, with android_metadata first. sqlite_sequence is
        // absent because this file uses no AUTOINCREMENT.
        assertEquals(List.of("android_metadata", "rutina", "dato"), full.getTableNames());
        // Clears earlier log lines, so only this dump is compared.
        ShadowLog.clear();
        full.showAllTablesInfo();
        full.close();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DataBaseModel")) logged.add(item.msg);
        // Each table gives a header with its row count, then one line per column of each row,
        // typed by what SQLite stored. Integer, text and real values are shown, a blob without its
        // bytes, and null in its own form; rutina, having no rows, gives only its header.
        assertEquals(List.of("Tabla: android_metadata son: 1", "locale: String-> en_US", "Tabla: rutina son: 0", "Tabla: dato son: 1",
                "i: Integer-> 631152000000", "s: String-> hola", "f: Float-> 1.5", "b: Dato -> BLOB", "n Nulo"), logged);
    }
}
