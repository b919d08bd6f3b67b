package telverio.clients.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "telverio.clients.android";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 214200002;
  public static final String VERSION_NAME = "2.1.42";
}
