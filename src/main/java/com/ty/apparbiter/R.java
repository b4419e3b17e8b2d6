package com.ty.apparbiter;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int onekeykillmodeitemselect_list_preference=0x7f050001;
        public static final int onekeykillmodeitemselectvalue_list_preference=0x7f050003;
        public static final int taskitemselect_list_preference=0x7f050000;
        public static final int taskitemselectvalue_list_preference=0x7f050002;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int btn_check_off=0x7f020000;
        public static final int btn_check_on=0x7f020001;
        public static final int btn_close_normal=0x7f020002;
        public static final int common_button=0x7f020003;
        public static final int common_button_normal=0x7f020004;
        public static final int common_button_pressed=0x7f020005;
        public static final int layout_background=0x7f020006;
        public static final int layout_background_white=0x7f020007;
        public static final int list_divider=0x7f020008;
        public static final int logo=0x7f020009;
    }
    public static final class id {
        public static final int icon=0x7f07000e;
        public static final int image=0x7f07000c;
        public static final int kill=0x7f070011;
        public static final int killall=0x7f07000b;
        public static final int killselect=0x7f07000a;
        public static final int mem=0x7f070010;
        public static final int name=0x7f07000f;
        public static final int refresh=0x7f070005;
        public static final int remainmem=0x7f070004;
        public static final int selectall=0x7f070007;
        public static final int selectreverse=0x7f070006;
        public static final int tasklist=0x7f070008;
        public static final int text=0x7f07000d;
        public static final int totaltask=0x7f070009;
        public static final int white_delete=0x7f070003;
        public static final int white_icon=0x7f070001;
        public static final int white_name=0x7f070002;
        public static final int white_return=0x7f070019;
        public static final int white_showemptytitle=0x7f070017;
        public static final int white_whitelist=0x7f070018;
        public static final int white_widget29=0x7f070014;
        public static final int widget28=0x7f070000;
        public static final int widget284=0x7f070012;
        public static final int widget2847=0x7f070015;
        public static final int widget284754g=0x7f070016;
        public static final int widget28yh=0x7f070013;
    }
    public static final class layout {
        public static final int about_dialog=0x7f030000;
        public static final int listitem=0x7f030001;
        public static final int main=0x7f030002;
        public static final int notification=0x7f030003;
        public static final int taskitem=0x7f030004;
        public static final int white=0x7f030005;
    }
    public static final class string {
        public static final int Preferen_automatic=0x7f060028;
        public static final int Preferen_net=0x7f060037;
        public static final int Preferen_other=0x7f060029;
        public static final int Preferen_setting=0x7f060027;
        public static final int Preferen_summary_about=0x7f060036;
        public static final int Preferen_summary_killregulation=0x7f060034;
        public static final int Preferen_summary_killwhenscreenoff=0x7f060032;
        public static final int Preferen_summary_killwhenscreenon=0x7f060030;
        public static final int Preferen_summary_longclickafterkill=0x7f06002a;
        public static final int Preferen_summary_newvsersion=0x7f060039;
        public static final int Preferen_summary_onekeykillmodeitemselect=0x7f06003d;
        public static final int Preferen_summary_shownotifactionicon=0x7f06002c;
        public static final int Preferen_summary_shownotifactiontype=0x7f06003b;
        public static final int Preferen_summary_taskitemselect=0x7f06002e;
        public static final int Preferen_title_about=0x7f060035;
        public static final int Preferen_title_killregulation=0x7f060033;
        public static final int Preferen_title_killwhenscreenoff=0x7f060031;
        public static final int Preferen_title_killwhenscreenon=0x7f06002f;
        public static final int Preferen_title_newvsersion=0x7f060038;
        public static final int Preferen_title_onekeykillmodeitemselect=0x7f06003c;
        public static final int Preferen_title_shownotifactionicon=0x7f06002b;
        public static final int Preferen_title_shownotifactiontype=0x7f06003a;
        public static final int Preferen_title_taskitemselect=0x7f06002d;
        public static final int TaskAdapter_unknown=0x7f06003e;
        public static final int app_author=0x7f060003;
        public static final int app_cancel=0x7f060011;
        public static final int app_checkversion=0x7f060005;
        public static final int app_getversionfail=0x7f06000f;
        public static final int app_makesure=0x7f060010;
        public static final int app_memory=0x7f06000e;
        public static final int app_name=0x7f060000;
        public static final int app_newversionmessage=0x7f060008;
        public static final int app_newversiontitle=0x7f060007;
        public static final int app_notifaction=0x7f060009;
        public static final int app_notifaction_commonmode=0x7f06000a;
        public static final int app_notifaction_quickmode=0x7f06000b;
        public static final int app_notifaction_taskname=0x7f06000c;
        public static final int app_pleasewait=0x7f060004;
        public static final int app_refreshfinish=0x7f060001;
        public static final int app_remind=0x7f060006;
        public static final int app_search_onekeykill=0x7f06000d;
        public static final int app_softwareinfomation=0x7f060002;
        public static final int homeactivity_contextmenu_addtowhitelist=0x7f060024;
        public static final int homeactivity_contextmenu_info=0x7f060025;
        public static final int homeactivity_contextmenu_kill=0x7f060022;
        public static final int homeactivity_contextmenu_switchto=0x7f060023;
        public static final int homeactivity_contextmenu_uninstall=0x7f060026;
        public static final int homeactivity_menu_appmanage=0x7f06001e;
        public static final int homeactivity_menu_quit=0x7f060021;
        public static final int homeactivity_menu_service=0x7f06001f;
        public static final int homeactivity_menu_setting=0x7f060020;
        public static final int homeactivity_menu_whitelist=0x7f06001d;
        public static final int main_xml_all=0x7f06001a;
        public static final int main_xml_freememory=0x7f060016;
        public static final int main_xml_killall=0x7f06001b;
        public static final int main_xml_killsel=0x7f06001c;
        public static final int main_xml_refresh=0x7f060018;
        public static final int main_xml_reverse=0x7f060019;
        public static final int main_xml_totaltask=0x7f060017;
        public static final int whitelist_empty=0x7f060014;
        public static final int whitelist_return=0x7f060015;
        public static final int whitelist_title=0x7f060012;
        public static final int whitelistinstall_title=0x7f060013;
    }
    public static final class xml {
        public static final int main_settings=0x7f040000;
    }
}
