package dev.fenlario.navigation;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int accelerate_interpolator = 0x7f01000c;

    public static int decelerate_interpolator = 0x7f010019;

    public static int enter_slide_in_bottom = 0x7f01001e;

    public static int enter_slide_in_left = 0x7f01001f;

    public static int enter_slide_in_right = 0x7f010020;

    public static int exit_slide_out_bottom = 0x7f010021;

    public static int exit_slide_out_left = 0x7f010022;

    public static int exit_slide_out_right = 0x7f010023;
  }

  public static final class color {
    private color() {}

    public static int transparent = 0x7f060321;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_back = 0x7f08009f;

    public static int ic_close = 0x7f0800a8;
  }

  public static final class id {
    private id() {}

    public static int app_bar = 0x7f090054;

    public static int fenlario_error_container = 0x7f0900f4;

    public static int fenlario_error_description = 0x7f0900f5;

    public static int fenlario_error_refresh = 0x7f0900f6;

    public static int fenlario_error_title = 0x7f0900f7;

    public static int fenlario_progress_container = 0x7f0900f8;

    public static int fenlario_screenshot = 0x7f0900f9;

    public static int fenlario_view = 0x7f0900fa;

    public static int fenlario_webView_container = 0x7f0900fb;

    public static int toolbar = 0x7f090208;
  }

  public static final class layout {
    private layout() {}

    public static int fenlario_error = 0x7f0c0030;

    public static int fenlario_fragment_web = 0x7f0c0031;

    public static int fenlario_fragment_web_bottom_sheet = 0x7f0c0032;

    public static int fenlario_progress = 0x7f0c0033;

    public static int fenlario_progress_bottom_sheet = 0x7f0c0034;

    public static int fenlario_view = 0x7f0c0035;

    public static int fenlario_view_bottom_sheet = 0x7f0c0036;
  }
}
