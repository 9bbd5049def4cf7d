package com.ralnezo.mobility;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int accent_warning = 0x7f06001b;

    public static int background = 0x7f06001e;

    public static int border_subtle = 0x7f060024;

    public static int launcher_background = 0x7f060072;

    public static int nav_item_colors = 0x7f060301;

    public static int on_background = 0x7f060304;

    public static int on_primary = 0x7f060305;

    public static int on_surface = 0x7f060306;

    public static int primary = 0x7f060307;

    public static int primary_dark = 0x7f060308;

    public static int primary_hover = 0x7f06030b;

    public static int surface = 0x7f060318;
  }

  public static final class drawable {
    private drawable() {}

    public static int bg_bottom_nav_floating = 0x7f080079;

    public static int ic_launcher_foreground = 0x7f0800aa;

    public static int ic_nav_account = 0x7f0800b2;

    public static int ic_nav_deliveries = 0x7f0800b3;

    public static int ic_nav_driver = 0x7f0800b4;

    public static int ic_nav_ride = 0x7f0800b5;

    public static int input_field_bg = 0x7f0800b8;

    public static int splash_logo = 0x7f080101;
  }

  public static final class id {
    private id() {}

    public static int bottom_navigation = 0x7f090065;

    public static int btn_preset_live = 0x7f09006f;

    public static int btn_preset_localhost = 0x7f090070;

    public static int btn_preset_prod = 0x7f090071;

    public static int btn_retry_connect = 0x7f090072;

    public static int error_message_text = 0x7f0900c6;

    public static int error_overlay = 0x7f0900c7;

    public static int main_root = 0x7f09011b;

    public static int nav_account = 0x7f090157;

    public static int nav_deliveries = 0x7f090159;

    public static int nav_driver = 0x7f09015a;

    public static int nav_ride = 0x7f09015c;

    public static int server_url_input = 0x7f0901b8;

    public static int splash_logo = 0x7f0901cc;

    public static int splash_overlay = 0x7f0901cd;

    public static int web_view = 0x7f090227;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 0x7f0c001c;
  }

  public static final class menu {
    private menu() {}

    public static int bottom_nav_menu = 0x7f0e0000;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0f0000;

    public static int ic_launcher_round = 0x7f0f0001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f11001c;

    public static int tab_account = 0x7f1100d1;

    public static int tab_deliveries = 0x7f1100d2;

    public static int tab_driver = 0x7f1100d3;

    public static int tab_ride = 0x7f1100d4;
  }

  public static final class style {
    private style() {}

    public static int ShapeAppearance_Ralnezo_NavPill = 0x7f120180;

    public static int Theme_RalnezoMobility = 0x7f120275;

    public static int Widget_Ralnezo_BottomNavActiveIndicator = 0x7f120468;

    public static int Widget_Ralnezo_BottomNavigationView = 0x7f120469;
  }
}
