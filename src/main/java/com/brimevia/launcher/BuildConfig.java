package com.brimevia.launcher;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.brimevia.legacylauncher";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "hadara";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "3.0.0";
}
