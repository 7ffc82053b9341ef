package com.prinorix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dmr.cocoro";
  public static final String BUILD_TYPE = "dmr";
  public static final String FLAVOR = "cocoroMenuGoogleCoppa";
  public static final int VERSION_CODE = 13700;
  public static final String VERSION_NAME = "13.700";
  // Field from product flavor: cocoro
  public static final String FLAVOR_apptype = "cocoro";
  // Field from product flavor: coppa
  public static final String FLAVOR_analytics = "coppa";
  // Field from product flavor: google
  public static final String FLAVOR_services = "google";
  // Field from product flavor: menu
  public static final String FLAVOR_structure = "menu";
  // Field from default config.
  public static final String APP_STRUCTURE = "APP_STRUCTURE_MENU";
}
