package com.renvivia.pyramidsolitairemobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renvivia.pyramidsolitairemobile";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 216220;
  public static final String VERSION_NAME = "2.2.0";
}
