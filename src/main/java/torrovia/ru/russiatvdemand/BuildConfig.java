package torrovia.ru.russiatvdemand;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.torrovia.russiatv1";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "russiatv1";
  public static final int VERSION_CODE = 1219;
  public static final String VERSION_NAME = "1.2.19";
}
