package com.garvalix.ipersian;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
	public final static boolean DEBUG = Boolean.parseBoolean(null);
}
