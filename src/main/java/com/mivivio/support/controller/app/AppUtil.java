/*
 * Static helpers that read device facts (serial number, firmware, app version, total RAM and
 * external storage size), check Google Play services and hand out view ids. The serial and
 * firmware lookups try several sources in order and move to the next only while nothing has been
 * found. The size helpers divide raw byte counts by the binary unit constants declared at the top.
 */
package com.mivivio.support.controller.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mivivio.support.R;
import com.mivivio.support.controller._library.util.SystemPropertiesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class AppUtil {
    private static String TAG = "AppUtil";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Shared counter for generateViewId, starting at 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Powers of 1024 in bytes; getRAM uses Mb and getMemory uses Gb.
     */
    private static long Kb = 1024;
    private static long Mb = Kb*1024;
    private static long Gb = Mb*1024;
    private static long Tb = Gb*1024;
    private static long Pb = Tb*1024;
    private static long Eb = Pb*1024;

    //Obtiene el número de serie del dispositivo.
    public static String getSerialNumber(Context ctx){
        // Falls back through a system property, Build.SERIAL and then two files, stopping at the
        // first non-empty value.
        String serialnum = SystemPropertiesUtil.getSystemProp(ctx, "ro.serialno", "");
        if(serialnum.equals(""))
            serialnum = Build.SERIAL;

        if(serialnum.equals("")) {
            File f = new File("/mnt/private/ULI/factory/snum.txt");
            if(f.exists()){
                serialnum = getSerialNumber(f);
            }
        }

        if(serialnum.equals("")) {
            File f = new File("/sys/class/android_usb/android0/iSerial");
            if(f.exists()){
                serialnum = getSerialNumber(f);
            }
        }
        return serialnum;
    }

    /**
     * Joins every line with no separator and returns an empty string if reading fails.
     */
    private static String getSerialNumber(File snumf){
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(snumf));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
        }
        catch (IOException e) {
            return "";
        }
        return text.toString();
    }

    //Obtiene el número de versión del Firmware del dispositivo.
    public static String getProductFirmware(Context ctx){
        // Tries three system properties in order and returns an empty string if none is set.
        String version = SystemPropertiesUtil.getSystemProp(ctx, "ro.product.firmware", "");
        if(version.equals(""))
            version = SystemPropertiesUtil.getSystemProp(ctx, "ro.fota.version", "");
        if(version.equals(""))
            version = SystemPropertiesUtil.getSystemProp(ctx, "ro.build.display.id", "");
        return version;
    }

    public static String getAppVersion(Context ctx){
        // Returned unchanged when the package lookup fails.
        String version = "Error checking version";
        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = ctx.getResources().getString(R.string.app_name) + " v" + pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Lock-free loop: it reads the counter, computes the next value and retries if another thread
     * changed it first. It returns the value read, and values past 0x00FFFFFF wrap to 1, so when
     * the counter holds 0x00FFFFFF that value is returned and 1 is stored.
     */
    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1;
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Returns false whenever Play services is unavailable; the resolution dialog, tagged with
     * PLAY_SERVICES_RESOLUTION_REQUEST, is shown only for user-resolvable errors.
     */
    public static boolean checkPlayServices(Activity act) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(act.getApplicationContext());
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(act, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }

            return false;
        }

        return true;
    }

    public static String getRAM(){
        ActivityManager.MemoryInfo mi;
        ActivityManager activityManager = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        // Integer division truncates, so 3221225472 bytes gives "3072".
        return String.format(Locale.ENGLISH, "%d",mi.totalMem/Mb);
    }

    public static String getMemory(){
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        // The product is computed as a long and then widened, so 4096-byte blocks times 15728640
        // blocks give 64424509440 bytes, formatted as "60.0".
        double total = blockSize*totalBlocks;
        return String.format(Locale.ENGLISH, "%.1f",total/Gb);
    }

    public static String getDeviceSN(){
        String serialnum = null;

        try {
            // Calls SystemProperties.get through reflection and returns null when that fails.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialnum = (String) (get.invoke(c, "ro.serialno"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "Exception getting serial number");
        }

        Log.i(TAG, "Serial number = " + serialnum);

        return serialnum;
    }
}
