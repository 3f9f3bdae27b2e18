package com.bririro.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "example.vaultfork.app";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 20;

  public static final String VERSION_NAME = "1.0.1";

  public static final String APP_UPDATE_CHANNEL = "stable";

  public static final String OFFICIAL_APPLICATION_ID = "com.bririro.app";

  public static final String OFFICIAL_SIGNING_CERT_SHA256 = "63:CD:71:9D:DF:AE:DA:74:F4:6D:21:FA:B3:BD:FE:85:0E:BB:A1:83:51:EC:D0:61:97:C3:DD:10:80:C9:57:59";

  public static final long BUILD_TIMESTAMP_UTC = 0L;

  public static final String TRAKT_CLIENT_ID = "";

  public static final String TRAKT_REDIRECT_URI = "";

  public static final String M3U_DEV_URL = "";

  public static final String M3U_DEV_NAME = "";

  public static final String XTREAM_DEV_SERVER = "";

  public static final String XTREAM_DEV_USERNAME = "";

  public static final String XTREAM_DEV_PASSWORD = "";

  public static final String XTREAM_DEV_NAME = "";
}
