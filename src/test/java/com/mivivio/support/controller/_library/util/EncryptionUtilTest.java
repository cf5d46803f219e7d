/*
 * Checks that sha1WithKey returns HMAC-SHA1 as lowercase hex for a known message and key. The
 * second call reaches the empty string it returns on failure.
 */
package com.mivivio.support.controller._library.util;

import static org.junit.Assert.assertEquals;

import org.junit.*;

public class EncryptionUtilTest {

    @Test
    public void hmacSha1InLowercaseHexOrEmptyOnFailure() {
        assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9",
                EncryptionUtil.sha1WithKey("The quick brown fox jumps over the lazy dog", "key"));
        assertEquals("", EncryptionUtil.sha1WithKey("datos", ""));
    }
}
