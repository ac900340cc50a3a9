package com.cybozu.mobile.rw.ui.debug;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.cybozu.mobile.rw.ui.debug";
  public static final String BUILD_TYPE = "release";
  public static final String GIT_COMMIT_HASH = "178eac2";
  public static final String VERSION_NUMBER = "2.27";
}
