// Stand-in for the device vendor's content provider that ContentProviderUtil reads (package
// "es.spc.sneak", authority "es.spc.sneak.app.manager.SPCProvider"), which only the vendor's
// devices carry. It answers the "devices" query with one row holding what the run gives it; a
// value the vendor has not handed out yet is null. A run installs it: it makes the package known
// to the PackageManager and registers the provider at that authority.
package com.mivivio.support.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class VendorDeviceProvider extends ContentProvider {

    public volatile String deviceToken;
    public volatile String landingPage;
    public volatile String sku;
    public volatile String serialNumber;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"devices".equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "device_token", "landing_page", "sku", "serial_number"});
        cursor.addRow(new Object[]{1, deviceToken, landingPage, sku, serialNumber});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
