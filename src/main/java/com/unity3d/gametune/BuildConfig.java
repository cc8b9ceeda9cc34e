package com.unity3d.gametune;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.unity3d.gametune";
  @Deprecated
  public static final String APPLICATION_ID = "com.unity3d.gametune";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1026;
  public static final String VERSION_NAME = "2.6.0";
  public static final String WEBVIEW_BRANCH = "2.6.0";
}
