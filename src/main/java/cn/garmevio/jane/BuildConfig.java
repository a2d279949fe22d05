package cn.garmevio.jane;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.garmevio.jane";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yingyongbao";
  public static final int VERSION_CODE = 55;
  public static final String VERSION_NAME = "2.7.6";
  public static final boolean USE_MOCK_DATA = false;
}
