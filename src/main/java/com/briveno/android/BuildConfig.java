package com.briveno.android;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
