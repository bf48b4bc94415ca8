package io.dravilia.repost;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "io.dravilia.repost.plus";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "repost_plus";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
}
