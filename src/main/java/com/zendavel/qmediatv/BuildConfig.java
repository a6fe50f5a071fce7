package com.zendavel.qmediatv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zendavel.qmediatv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavorPublish";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "1.5.1.1230";
  public static final int BUILD_DATE = 20211230;
}
