package org.garrivel.android.tvlab;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.korona.iptv.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kingmod";
  public static final int VERSION_CODE = 539;
  public static final String VERSION_NAME = "2.0.539";
  public static final String MEDIA_PLAYER = "VLC";
  public static final boolean CUSTOM_APP_UPDATE = true;
  public static final String APP_UPGRADE_URL = "http://updates.example/androidupdt/arm64.php";
  public static final boolean STRICTLY_TV_BUILD = true;
  public static final String DEFAULT_LOGIN_NAME = "LOGIN_NAME_PLACEHOLDER";
  public static final String DEFAULT_LOGIN_PASS = "LOGIN_PASS_PLACEHOLDER";
}
