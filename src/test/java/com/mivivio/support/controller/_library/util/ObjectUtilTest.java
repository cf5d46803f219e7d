package com.mivivio.support.controller._library.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class ObjectUtilTest {

    @Test
    public void nullSafeEquality() {
        assertTrue(ObjectUtil.equal(null, null));
        assertFalse(ObjectUtil.equal(null, "a"));
        assertFalse(ObjectUtil.equal("a", null));
        assertTrue(ObjectUtil.equal("a", new String("a")));
        assertFalse(ObjectUtil.equal(1, 2));
    }
}
