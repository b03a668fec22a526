package com.cynoNix.uc;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
