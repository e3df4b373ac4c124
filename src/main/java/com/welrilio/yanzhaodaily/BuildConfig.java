package com.welrilio.yanzhaodaily;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
