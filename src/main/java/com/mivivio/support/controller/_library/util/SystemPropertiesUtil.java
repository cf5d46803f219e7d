/*
 * Reads and writes Android system properties by reflection on android.os.SystemProperties, so this
 * code compiles without linking to that class. Each getter loads the class, looks up a method by
 * name and exact parameter types, and invokes it with the key and, in the typed variants, the
 * caller's default. An IllegalArgumentException from these steps is rethrown. Any other failure
 * leaves the result at its starting value, which is an empty string or the given default.
 * getSystemProp wraps the one-argument get and logs instead of throwing.
 */
package com.mivivio.support.controller._library.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class SystemPropertiesUtil {

    /**
     * Starts from an empty string, so a failed class load, method lookup or call returns "" rather
     * than null; only a successful call replaces it.
     */
    public static String get(Context context, String key)throws IllegalArgumentException {
        String ret = "";
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class systemPropertiesClass = cl.loadClass("android.os.SystemProperties");
            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes= new Class[]{ String.class };

            Method getMethod = systemPropertiesClass.getMethod("get", paramTypes);

            //Parameters
            Object[] params = new Object[]{ key };

            // Method.invoke ignores its first argument when the target method is static. An
            // IllegalArgumentException thrown inside the called method arrives wrapped in
            // InvocationTargetException, so it reaches the generic catch, not the
            // IllegalArgumentException clause.
            ret = (String) getMethod.invoke(systemPropertiesClass, params);

        }
        catch(IllegalArgumentException iAE){
            // Only an IllegalArgumentException raised by the reflective machinery itself, such as
            // invoke rejecting the arguments, propagates to the caller.
            throw iAE;
        }
        catch (Exception e) {
        }

        return ret;
    }

    /**
     * Uses the two-String get overload and passes defaultValue both as the starting result and to
     * the called method, so a reflection failure here returns defaultValue unchanged.
     */
    public static String get(Context context, String key, String defaultValue)throws IllegalArgumentException {
        String ret = defaultValue;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class systemPropertiesClass = cl.loadClass("android.os.SystemProperties");
            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes= new Class[]{ String.class, String.class };
            Method getMethod = systemPropertiesClass.getMethod("get", paramTypes);
            //Parameters
            Object[] params = new Object[]{ key, defaultValue};
            ret = (String) getMethod.invoke(systemPropertiesClass, params);
        }
        catch(IllegalArgumentException iAE){
            throw iAE;
        }
        catch (Exception e) {
        }

        return ret;
    }

    /**
     * The int.class parameter type must match the primitive signature exactly, because getMethod
     * does not treat Integer.class as int. invoke boxes the int result back into an Integer.
     */
    public static Integer getInt(Context context, String key, int defaultValue)throws IllegalArgumentException {
        Integer ret = defaultValue;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class systemPropertiesClass = cl.loadClass("android.os.SystemProperties");
            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes= new Class[]{ String.class, int.class };
            Method getMethod = systemPropertiesClass.getMethod("getInt", paramTypes);
            //Parameters
            Object[] params = new Object[]{ key, defaultValue};
            ret = (Integer) getMethod.invoke(systemPropertiesClass, params);
        }
        catch(IllegalArgumentException iAE){
            throw iAE;
        }
        catch (Exception e) {
        }

        return ret;
    }

    public static Long getLong(Context context, String key, long defaultValue)throws IllegalArgumentException {
        Long ret = defaultValue;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class systemPropertiesClass = cl.loadClass("android.os.SystemProperties");
            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes= new Class[]{ String.class, long.class };
            Method getMethod = systemPropertiesClass.getMethod("getLong", paramTypes);
            //Parameters
            Object[] params = new Object[]{ key, defaultValue};
            ret = (Long) getMethod.invoke(systemPropertiesClass, params);
        }
        catch(IllegalArgumentException iAE){
            throw iAE;
        }
        catch (Exception e) {
        }

        return ret;
    }

    /**
     * Same pattern with boolean.class; on the failure path the result is the boxed default, never
     * null.
     */
    public static Boolean getBoolean(Context context, String key, boolean defaultValue)throws IllegalArgumentException {
        Boolean ret = defaultValue;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class systemPropertiesClass = cl.loadClass("android.os.SystemProperties");
            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes= new Class[]{ String.class, boolean.class };
            Method getMethod = systemPropertiesClass.getMethod("getBoolean", paramTypes);
            //Parameters
            Object[] params = new Object[]{ key, defaultValue};
            ret = (Boolean) getMethod.invoke(systemPropertiesClass, params);
        }
        catch(IllegalArgumentException iAE){
            throw iAE;
        }
        catch (Exception e) {

        }
        return ret;
    }

    /**
     * Uses Class.forName rather than the context's class loader, so context is unused here. A
     * failed write is only logged.
     */
    public static void set(Context context, String key, String value)throws IllegalArgumentException {
        try {
            @SuppressWarnings("rawtypes")
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes= new Class[]{ String.class, String.class };
            Method methodSet = systemPropertiesClass.getMethod("set", paramTypes);
            //Parameters
            Object[] params = new Object[]{ key, value};
            methodSet.invoke(systemPropertiesClass, params);
        }catch(IllegalArgumentException iAE){
            throw iAE;
        }catch (Exception e) {
            // Any failure other than IllegalArgumentException, including one wrapped in
            // InvocationTargetException from the called set, is logged by its toString and
            // otherwise dropped.
            Log.e("SystemPropertiesUtil", e.toString());
        }
    }

    /**
     * value stays null only when get throws IllegalArgumentException, which is logged, or when the
     * reflected call returns null. get's own failure result is an empty string, and that is
     * returned as is rather than replaced by fallback.
     */
    public static String getSystemProp(Context ctx, String key, String fallback) {
        String value = null;
        // Given key should be proper for system property and should not be null
        try {
            value = SystemPropertiesUtil.get(ctx, key);
        }catch (IllegalArgumentException e) {
            Log.e("SystemPropertiesUtil", "Failed to get prop: " + key);
        }
        return value != null ? value : fallback;
    }
}
