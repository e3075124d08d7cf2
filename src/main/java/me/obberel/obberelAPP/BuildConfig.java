package me.obberel.obberelAPP;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "me.obberel.APPJoyfull";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "joyfull";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "2.13";
}
