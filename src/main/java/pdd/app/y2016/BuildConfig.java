package pdd.app.y2016;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("false");
  public final static String APPLICATION_ID = "pdd.app.y2016.free";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "free_ab";
  public final static int VERSION_CODE = 57;
  public final static String VERSION_NAME = "6.62";
}
