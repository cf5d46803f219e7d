/*
 * Computes an HMAC-SHA1 of data under key and returns it as lowercase hex, or an empty string if
 * anything throws.
 */
package com.mivivio.support.controller._library.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {

    public static String sha1WithKey(String data, String key) {
        String hex_sig = "";
        try {
            Mac sha1 = Mac.getInstance("HmacSHA1");
            sha1.init(new SecretKeySpec(key.getBytes(), "HmacSHA1"));
            byte[] raw_sig = sha1.doFinal(data.getBytes());
            for (byte character: raw_sig) {
                // Each byte, negative ones included, becomes two hex digits, giving 40 characters
                // for the 20-byte digest.
                hex_sig += String.format("%02x", character);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hex_sig;
    }

}
