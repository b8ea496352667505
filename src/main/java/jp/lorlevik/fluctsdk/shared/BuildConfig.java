package jp.lorlevik.fluctsdk.shared;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "jp.lorlevik.fluctsdk.shared";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "9.15.5";
  public static final String ADID_OVERRIDE = null;
}
