package com.vellavo.tw;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.vellavo.tw";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "c0004";
  public static final int VERSION_CODE = 145;
  public static final String VERSION_NAME = "1.4.5";
}
