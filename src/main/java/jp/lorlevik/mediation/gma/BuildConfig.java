package jp.lorlevik.mediation.gma;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "jp.lorlevik.mediation.gma";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "minimum";
  public static final int LORLEVIK_SDK_VERSION_MAJOR = 9;
  public static final int LORLEVIK_SDK_VERSION_MINOR = 15;
  public static final int LORLEVIK_SDK_VERSION_PATCH = 5;
  public static final String NATIVEAD_OVERRIDE_GROUP_ID = null;
  public static final String NATIVEAD_OVERRIDE_UNIT_ID = null;
}
