package com.mivivio.support;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.mivivio.support";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.3.24";
    public static final int VERSION_CODE = 58;
}
