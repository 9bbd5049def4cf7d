package com.ralnezo.mobility;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String APPLICATION_ID = "com.ralnezo.mobility";

  public static final String BUILD_TYPE = "debug";

  public static final int VERSION_CODE = 100;

  public static final String VERSION_NAME = "1.0.0";

  public static final String LOCALHOST_URL = "http://localhost:3000";

  public static final String LIVE_TEST_URL = "https://live-test.example/";

  public static final String PROD_URL = "https://prod.example";
}
