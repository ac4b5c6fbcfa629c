package com.galveren.app;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black=0x7f020002;

    public static int purple_200=0x7f020007;

    public static int purple_500=0x7f020008;

    public static int purple_700=0x7f020009;

    public static int teal_200=0x7f02000a;

    public static int teal_700=0x7f02000b;

    public static int white=0x7f02000e;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background=0x7f040007;

    public static int ic_launcher_foreground=0x7f040008;

    public static int ic_launcher_new=0x7f040009;

    public static int russvpn=0x7f040017;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f080000;

    public static int ic_launcher_round=0x7f080001;
  }

  public static final class string {
    private string() {}

    public static int about_header=0x7f090002;

    public static int always_on=0x7f090000;

    public static int always_on_desc=0x7f090001;

    public static int api_error=0x7f090003;

    public static int app_name=0x7f090004;

    public static int auto_selection_best=0x7f090005;

    public static int close_tab=0x7f090006;

    public static int connect=0x7f09000f;

    public static int connected=0x7f090010;

    public static int connected_to=0x7f090011;

    public static int connection_header=0x7f090012;

    public static int custom_dns=0x7f090013;

    public static int http_desc=0x7f090017;

    public static int http_mode=0x7f090018;

    public static int kill_switch=0x7f09001b;

    public static int kill_switch_desc=0x7f09001c;

    public static int new_tab=0x7f09001d;

    public static int notification_permission_required=0x7f090058;

    public static int primary_dns_label=0x7f090059;

    public static int proxy_mode_header=0x7f09005a;

    public static int security_features=0x7f09005d;

    public static int select_apps_btn=0x7f09005e;

    public static int select_apps_subtitle=0x7f09005f;

    public static int select_apps_title=0x7f090060;

    public static int select_location=0x7f090061;

    public static int select_location_first=0x7f090062;

    public static int settings_title=0x7f090064;

    public static int split_tunneling=0x7f090065;

    public static int split_tunneling_desc=0x7f090066;

    public static int split_tunneling_unavailable=0x7f090067;

    public static int vpn_desc=0x7f090071;

    public static int vpn_mode=0x7f090072;
  }

  public static final class style {
    private style() {}

    public static int Theme_Galveren=0x7f0a000a;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules=0x7f0c0000;

    public static int data_extraction_rules=0x7f0c0001;
  }
}
