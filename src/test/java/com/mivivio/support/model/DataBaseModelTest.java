package com.mivivio.support.model;

import static com.mivivio.support.TestSupport.context;
import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DataBaseModelTest {

    private final String path = DataBaseModel.DB_PATH;

    @After
    public void tearDown() {
        DataBaseModel.DB_PATH = path;
    }

    private static void create(File file, String... sql) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String s : sql) db.execSQL(s);
        db.close();
    }

    @Test
    public void checksAndDumpsTheDatabaseFileItIsPointedAt() {
        File dir = context().getDir("dbmodel", 0);
        DataBaseModel.DB_PATH = dir.getPath() + "/";
        create(new File(dir, "vacia.db"), "CREATE TABLE rutina (id INTEGER)");
        create(new File(dir, "llena.db"), "CREATE TABLE rutina (id INTEGER)",
                "CREATE TABLE dato (i INTEGER, s TEXT, f REAL, b BLOB, n TEXT)",
                "INSERT INTO dato VALUES (5, 'hola', 1.5, x'00', NULL)");

        assertFalse(DataBaseModel.exist(new DataBaseModel(context(), "falta.db", null, 1)));
        DataBaseModel empty = new DataBaseModel(context(), "vacia.db", null, 1);
        assertTrue(DataBaseModel.exist(empty));
        assertTrue(DataBaseModel.isEmpty(empty));
        DataBaseModel full = new DataBaseModel(context(), "llena.db", null, 1);
        assertTrue(DataBaseModel.exist(full));
        assertFalse(DataBaseModel.isEmpty(full));

        full.open();
        ArrayList<String> tables = full.getTableNames();
        assertTrue(tables.containsAll(List.of("android_metadata", "rutina", "dato")));
        ShadowLog.clear();
        full.showAllTablesInfo();
        full.close();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DataBaseModel")) logged.add(item.msg);
        assertTrue(logged.toString(), logged.containsAll(List.of("Tabla: rutina son: 0", "Tabla: dato son: 1",
                "i: Integer-> 5", "s: String-> hola", "f: Float-> 1.5", "b: Dato -> BLOB", "n Nulo")));
    }
}
