/*
 * Null-tolerant equality: two nulls are equal, a single null equals nothing, and otherwise
 * a.equals(b) decides.
 */
package com.mivivio.support.controller._library.util;

public class ObjectUtil {

    public static boolean equal(Object a, Object b) {
        if (a != null && b != null) {
            return a.equals(b);
        } else return a == null && b == null;
    }
}
