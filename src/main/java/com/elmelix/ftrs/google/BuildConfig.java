package com.elmelix.ftrs.google;

/**
 * The app's build config, as an Android build generates it for the app package; the SDK's
 * Utils.BuildConfigUtil reads BUILD_TYPE and DEBUG from it.
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String BUILD_TYPE = "debug";
}
