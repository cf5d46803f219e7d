/*
 * Reads device details exposed by another installed app's content provider. getDeviceDetails first
 * checks that the provider's package is installed. It then queries the devices URI and copies the
 * first row's token, landing page, sku and serial number into a map keyed by column name. Each
 * single-value getter runs that whole query again and returns one entry, or null when the map
 * lacks it. A missing package, a null cursor, no rows or a SecurityException each give an empty
 * map rather than an exception.
 */
package com.mivivio.support.controller._library.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.mivivio.support.controller.app.App;

import java.util.HashMap;
import java.util.Map;

public class ContentProviderUtil {

    private static final String TAG = ContentProviderUtil.class.getSimpleName();

    /**
     * Package that must be installed; the provider authority below is built from it.
     */
    private static final String PACKAGE_NAME = "es.spc.sneak";
    private static final String PROVIDER_NAME = PACKAGE_NAME + ".app.manager.SPCProvider";
    /**
     * Column names in the provider's table; the last four are also the keys of the returned map,
     * while _id is only logged.
     */
    private static final String _ID = "_id";
    private static final String TOKEN = "device_token";
    private static final String PAGE = "landing_page";
    private static final String SKU = "sku";
    public static final String SERIAL_NUMBER = "serial_number";

    public static boolean isContentProviderInstalled(Context context) {
        try {
            // Flags 0 asks for no extra package data, since the call only tests existence;
            // NameNotFoundException means absent.
            context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Map<String, String> getDeviceDetails(Context context) {
        Map<String, String> details = new HashMap<>();
        if(isContentProviderInstalled(context)) {
            try {
                Uri DEVICES = Uri.parse("content://" + PROVIDER_NAME + "/devices");

                // The query goes through the application-wide resolver from App; the passed
                // context is used only for the install check.
                Cursor cursor = App.getInstance().getContentResolver().query(DEVICES, null, null, null, null);

                // Only the first row is read, and any further rows are ignored.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

                        String id = cursor.getString(cursor.getColumnIndex(_ID));
                        String token = cursor.getString(cursor.getColumnIndex(TOKEN));
                        String page = cursor.getString(cursor.getColumnIndex(PAGE));
                        String sku = cursor.getString(cursor.getColumnIndex(SKU));
                        String serialNumber = cursor.getString(cursor.getColumnIndex(SERIAL_NUMBER));

                        details.put(TOKEN, token);
                        details.put(PAGE, page);
                        details.put(SKU, sku);
                        details.put(SERIAL_NUMBER, serialNumber);

                        Log.i(TAG, "Content provider's device data: _id: " + id +
                                " " + TOKEN + ": " + token +
                                " " + PAGE + ": " + page +
                                " " + SKU + ": " + sku +
                                " " + SERIAL_NUMBER + ": " + serialNumber
                        );
                }

                // The cursor is closed on every non-null result, whether or not a row was read.
                if (cursor != null) {
                    cursor.close();
                } else {
                    Log.w(TAG, "Content provider installed but retuning null!");
                }
            } catch (SecurityException e) {
                // A SecurityException from the query is logged and leaves the map empty.
                Log.e(TAG, "Content provider is not exported -> " + e.getMessage());
            }
        } else {
            Log.i(TAG, "Content provider not installed!");
        }


        return details;
    }

    /**
     * Each getter pays for a full provider query, so reading several values this way queries
     * several times; getDeviceDetails returns them all at once.
     */
    public static String getDeviceToken(Context context) {
        String token = null;
        Map<String, String> deviceDetails = getDeviceDetails(context);
        if(deviceDetails.containsKey(TOKEN)) {
            token = deviceDetails.get(TOKEN);
        }

        return token;
    }

    public static String getDevicePage(Context context) {
        String page = null;
        Map<String, String> deviceDetails = getDeviceDetails(context);
        if(deviceDetails.containsKey(PAGE)) {
            page = deviceDetails.get(PAGE);
        }

        return page;
    }

    public static String getDeviceSku(Context context) {
        String sku = null;
        Map<String, String> deviceDetails = getDeviceDetails(context);
        if(deviceDetails.containsKey(SKU)) {
            sku = deviceDetails.get(SKU);
        }

        return sku;
    }
    public static String getDeviceSerialNumber(Context context) {
        String serialNumber = null;
        Map<String, String> deviceDetails = getDeviceDetails(context);
        if(deviceDetails.containsKey(SERIAL_NUMBER)) {
            serialNumber = deviceDetails.get(SERIAL_NUMBER);
        }

        return serialNumber;
    }
}
