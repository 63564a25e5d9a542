package com.caldadex.soo8;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
