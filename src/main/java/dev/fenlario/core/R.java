package dev.fenlario.core;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static int fenlario_dialog_cancel = 0x7f110058;

    public static int fenlario_dialog_ok = 0x7f110059;

    public static int fenlario_error_message = 0x7f11005a;

    public static int fenlario_file_chooser_select = 0x7f11005b;

    public static int fenlario_file_chooser_select_multiple = 0x7f11005c;

    public static int webview_error_chrome_description = 0x7f1100d5;

    public static int webview_error_store_unavailable = 0x7f1100d6;

    public static int webview_error_system_description = 0x7f1100d7;

    public static int webview_error_title = 0x7f1100d8;

    public static int webview_error_update = 0x7f1100d9;
  }

  public static final class xml {
    private xml() {}

    public static int file_provider_paths = 0x7f140000;
  }
}
