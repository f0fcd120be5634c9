package com.zalbebex.tracker;

/**
 * Resource IDs for the APK.
 */
public final class R {
  private R() {}

  public static final class color {
    public static int accent = 0x7f050019;
    public static int background_light = 0x7f050020;
    public static int black = 0x7f050023;
    public static int primary = 0x7f0502fa;
    public static int primary_dark = 0x7f0502fb;
    public static int purple_200 = 0x7f050304;
    public static int purple_500 = 0x7f050305;
    public static int purple_700 = 0x7f050306;
    public static int secondary_color = 0x7f050309;
    public static int success = 0x7f05030e;
    public static int teal_200 = 0x7f050315;
    public static int teal_700 = 0x7f050316;
    public static int text_primary = 0x7f050317;
    public static int text_secondary = 0x7f050318;
    public static int white = 0x7f05031b;

    private color() {}
  }

  public static final class drawable {
    public static int card_background = 0x7f070081;
    public static int card_gradient_bg = 0x7f070082;
    public static int close_button_bg = 0x7f070083;
    public static int ic_arrow_back = 0x7f07009e;
    public static int ic_close = 0x7f0700a8;
    public static int ic_email = 0x7f0700a9;
    public static int ic_hybrid = 0x7f0700aa;
    public static int ic_label = 0x7f0700ac;
    public static int ic_layers = 0x7f0700ad;
    public static int ic_location = 0x7f0700ae;
    public static int ic_lock = 0x7f0700af;
    public static int ic_map = 0x7f0700b3;
    public static int ic_pause = 0x7f0700b8;
    public static int ic_person = 0x7f0700b9;
    public static int ic_phone = 0x7f0700ba;
    public static int ic_play = 0x7f0700bb;
    public static int ic_satellite = 0x7f0700bc;
    public static int ic_speed = 0x7f0700be;
    public static int ic_street_view = 0x7f0700bf;
    public static int ic_terrain = 0x7f0700c0;
    public static int layer_card_selector = 0x7f0700c1;
    public static int layer_icon_selector = 0x7f0700c2;
    public static int layer_road_bg = 0x7f0700c3;
    public static int layer_satellite_bg = 0x7f0700c4;
    public static int layer_selector = 0x7f0700c5;
    public static int layer_street_bg = 0x7f0700c6;
    public static int layer_terrain_bg = 0x7f0700c7;
    public static int layer_text_selector = 0x7f0700c8;
    public static int login_gradient_bg = 0x7f0700c9;
    public static int logo = 0x7f0700ca;
    public static int panel_gradient = 0x7f070113;
    public static int signup_gradient_bg = 0x7f070114;
    public static int speed_card_bg = 0x7f070115;

    private drawable() {}
  }

  public static final class id {
    public static int btnClose = 0x7f080064;
    public static int btnLiveLocation = 0x7f080065;
    public static int btnLoadHistory = 0x7f080066;
    public static int btnLogin = 0x7f080067;
    public static int btnLogout = 0x7f080068;
    public static int btnRefresh = 0x7f080069;
    public static int btnSignUp = 0x7f08006a;
    public static int btnViewMap = 0x7f08006b;
    public static int cbRemember = 0x7f080071;
    public static int cbTerms = 0x7f080072;
    public static int etConfirmPassword = 0x7f0800c0;
    public static int etEmail = 0x7f0800c1;
    public static int etEndDate = 0x7f0800c2;
    public static int etFullName = 0x7f0800c3;
    public static int etPassword = 0x7f0800c4;
    public static int etPhone = 0x7f0800c5;
    public static int etStartDate = 0x7f0800c6;
    public static int etTrackingId = 0x7f0800c7;
    public static int fabBack = 0x7f0800cb;
    public static int fabLayers = 0x7f0800cc;
    public static int fabPlay = 0x7f0800cd;
    public static int layerRoadMap = 0x7f080101;
    public static int layerSatellite = 0x7f080102;
    public static int layerStreetView = 0x7f080103;
    public static int layerTerrain = 0x7f080104;
    public static int layersPanel = 0x7f080105;
    public static int mapFragment = 0x7f080111;
    public static int recyclerView = 0x7f080187;
    public static int rvLocationHistory = 0x7f080190;
    public static int speedCard = 0x7f0801ba;
    public static int switchLabels = 0x7f0801d0;
    public static int tvCoordinates = 0x7f080200;
    public static int tvDateTime = 0x7f080201;
    public static int tvLastUpdate = 0x7f080202;
    public static int tvLocationCoords = 0x7f080203;
    public static int tvLocationTime = 0x7f080204;
    public static int tvName = 0x7f080205;
    public static int tvProfileEmail = 0x7f080206;
    public static int tvProfileMobile = 0x7f080207;
    public static int tvProfileName = 0x7f080208;
    public static int tvProfileStatus = 0x7f080209;
    public static int tvSignIn = 0x7f08020a;
    public static int tvSpeed = 0x7f08020b;
    public static int tvStatus = 0x7f08020c;
    public static int tvTrackerId = 0x7f08020d;
    public static int tvUserName = 0x7f08020e;

    private id() {}
  }

  public static final class layout {
    public static int activity_dashboard = 0x7f0b001c;
    public static int activity_live_location = 0x7f0b001d;
    public static int activity_location_map = 0x7f0b001e;
    public static int activity_login = 0x7f0b001f;
    public static int activity_main = 0x7f0b0020;
    public static int activity_signup = 0x7f0b0021;
    public static int activity_splash = 0x7f0b0022;
    public static int item_device = 0x7f0b0035;
    public static int item_location_history = 0x7f0b0036;
    public static int map_layers_panel = 0x7f0b003c;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0d0000;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0f001c;

    private string() {}
  }

  public static final class style {
    public static int Theme_TrackerViewer = 0x7f100271;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f120000;
    public static int data_extraction_rules = 0x7f120001;
    public static int network_security_config = 0x7f120002;

    private xml() {}
  }
}
