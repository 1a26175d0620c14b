package com.syretra.ou7;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syretra.ou7";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.5";
  public static final int VERSION_CODE = 67;
}
