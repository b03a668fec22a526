package com.eltarel.magic_android.uc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
