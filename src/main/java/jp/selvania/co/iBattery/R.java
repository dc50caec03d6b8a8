package jp.selvania.co.iBattery;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int setting_auto_off_times=0x7f070005;
        public static final int setting_auto_off_times_string=0x7f070004;
        public static final int setting_start_airline=0x7f070003;
        public static final int setting_start_airline_string=0x7f070002;
        public static final int setting_start_times=0x7f070001;
        public static final int setting_start_times_string=0x7f070000;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int padding_large=0x7f050002;
        public static final int padding_medium=0x7f050001;
        public static final int padding_small=0x7f050000;
    }
    public static final class drawable {
        public static final int bg_dialog=0x7f020000;
        public static final int bg_main=0x7f020001;
        public static final int bg_settings=0x7f020002;
        public static final int bg_settings_header=0x7f020003;
        public static final int bg_settting_row=0x7f020004;
        public static final int bg_switch=0x7f020005;
        public static final int bg_widget=0x7f020006;
        public static final int btn_close=0x7f020007;
        public static final int btn_close_normal=0x7f020008;
        public static final int btn_close_pressed=0x7f020009;
        public static final int btn_close_settings=0x7f02000a;
        public static final int btn_close_settings_normal=0x7f02000b;
        public static final int btn_close_settings_pressed=0x7f02000c;
        public static final int btn_dialog=0x7f02000d;
        public static final int btn_dialog_close=0x7f02000e;
        public static final int btn_dialog_close_normal=0x7f02000f;
        public static final int btn_dialog_close_pressed=0x7f020010;
        public static final int btn_info=0x7f020011;
        public static final int btn_info_frame=0x7f020012;
        public static final int btn_info_normal=0x7f020013;
        public static final int btn_info_pressed=0x7f020014;
        public static final int btn_setting=0x7f020015;
        public static final int btn_setting_header=0x7f020016;
        public static final int btn_setting_normal=0x7f020017;
        public static final int btn_setting_pressed=0x7f020018;
        public static final int btn_switch=0x7f020019;
        public static final int btn_switch_off=0x7f02001a;
        public static final int btn_switch_on=0x7f02001b;
        public static final int btn_switch_pressed=0x7f02001c;
        public static final int btn_switch_widget=0x7f02001d;
        public static final int dialog_divider_horizontal_light=0x7f02001e;
        public static final int ic_launcher=0x7f02001f;
        public static final int ic_status_off=0x7f020020;
        public static final int ic_status_on=0x7f020021;
        public static final int img_status_off_label_off=0x7f020022;
        public static final int img_status_off_label_on=0x7f020023;
        public static final int img_status_on_label_off=0x7f020024;
        public static final int img_status_on_label_on=0x7f020025;
        public static final int img_status_title=0x7f020026;
        public static final int img_title=0x7f020027;
        public static final int widget_button_off=0x7f020028;
        public static final int widget_button_on=0x7f020029;
    }
    public static final class id {
        public static final int App_Inst=0x7f09000b;
        public static final int Bluetooth=0x7f090032;
        public static final int Body=0x7f090014;
        public static final int BootApp=0x7f090033;
        public static final int Close=0x7f090011;
        public static final int Dialog_Close=0x7f090000;
        public static final int DlgTitle=0x7f090001;
        public static final int Footer_Button=0x7f09000d;
        public static final int Header=0x7f090016;
        public static final int Header2=0x7f090023;
        public static final int Icon=0x7f090029;
        public static final int Info=0x7f090010;
        public static final int InfoDlgMessage1=0x7f090004;
        public static final int InfoDlgMessage2=0x7f090006;
        public static final int InfoDlgMessage3=0x7f090008;
        public static final int InfoDlgMessage4=0x7f09000a;
        public static final int InfoDlgMessageTitle1=0x7f090003;
        public static final int InfoDlgMessageTitle2=0x7f090005;
        public static final int InfoDlgMessageTitle3=0x7f090007;
        public static final int InfoDlgMessageTitle4=0x7f090009;
        public static final int InfoMessageView=0x7f090002;
        public static final int MobileData=0x7f090031;
        public static final int No=0x7f09000e;
        public static final int NormalDlgMessage=0x7f09000c;
        public static final int OffLabel=0x7f09002b;
        public static final int OnLabel=0x7f09002a;
        public static final int Setting=0x7f090012;
        public static final int Title=0x7f090013;
        public static final int Wifi=0x7f090030;
        public static final int Yes=0x7f09000f;
        public static final int app_var_string=0x7f090027;
        public static final int battery_view=0x7f090025;
        public static final int label_battery_view=0x7f090026;
        public static final int label_support=0x7f090028;
        public static final int other_title=0x7f090024;
        public static final int select_comeback_string=0x7f09001a;
        public static final int select_eco_auto_off=0x7f090022;
        public static final int select_eco_start_airline=0x7f090020;
        public static final int select_eco_start_time=0x7f09001e;
        public static final int select_eco_string=0x7f09001c;
        public static final int setting_comeback=0x7f090019;
        public static final int setting_dlg_custom_mes_text=0x7f09002c;
        public static final int setting_dlg_custom_mes_text_ck=0x7f09002f;
        public static final int setting_dlg_custom_radio=0x7f09002e;
        public static final int setting_dlg_custom_scroll=0x7f09002d;
        public static final int setting_eco=0x7f09001b;
        public static final int setting_eco_auto_off=0x7f090021;
        public static final int setting_eco_start_airline=0x7f09001f;
        public static final int setting_eco_start_time=0x7f09001d;
        public static final int ShowStatus=0x7f090017;
        public static final int charging=0x7f090018;
        public static final int SwitchFrame=0x7f090034;
        public static final int Switch=0x7f090015;
    }
    public static final class layout {
        public static final int activity_dialog=0x7f030000;
        public static final int activity_info=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int activity_setting=0x7f030003;
        public static final int row_notification=0x7f030004;
        public static final int setting_dlg_custom_view=0x7f030005;
        public static final int setting_eco_checkbox=0x7f030006;
        public static final int widget_main=0x7f030007;
    }
    public static final class string {
        public static final int dlg_activity_regist_message=0x7f06001d;
        public static final int dlg_activity_usually_message=0x7f06001e;
        public static final int dlg_auto_airline_setting_message=0x7f06001f;
        public static final int dlg_cancel=0x7f060026;
        public static final int dlg_caution=0x7f060027;
        public static final int dlg_caution_bluetooth=0x7f06002a;
        public static final int dlg_caution_mobile_data=0x7f060029;
        public static final int dlg_caution_wifi=0x7f060028;
        public static final int dlg_close=0x7f060020;
        public static final int dlg_evaluation_message=0x7f06001c;
        public static final int dlg_evaluation_no=0x7f060021;
        public static final int dlg_evaluation_ok=0x7f060022;
        public static final int dlg_evaluation_title=0x7f06000e;
        public static final int dlg_no=0x7f060024;
        public static final int dlg_ok=0x7f060025;
        public static final int dlg_startup_button_installapp=0x7f06001b;
        public static final int dlg_startup_message=0x7f06000f;
        public static final int dlg_startup_message1=0x7f060011;
        public static final int dlg_startup_message2=0x7f060013;
        public static final int dlg_startup_message3=0x7f060015;
        public static final int dlg_startup_message4=0x7f060017;
        public static final int dlg_startup_message4_1=0x7f060019;
        public static final int dlg_startup_message_package4=0x7f060018;
        public static final int dlg_startup_message_package4_1=0x7f06001a;
        public static final int dlg_startup_message_title1=0x7f060010;
        public static final int dlg_startup_message_title2=0x7f060012;
        public static final int dlg_startup_message_title3=0x7f060014;
        public static final int dlg_startup_message_title4=0x7f060016;
        public static final int dlg_startup_title=0x7f06000d;
        public static final int dlg_yes=0x7f060023;
        public static final int facebook_id=0x7f060054;
        public static final int label_notify_message=0x7f06004f;
        public static final int label_notify_title=0x7f06004e;
        public static final int notification_call=0x7f060050;
        public static final int notification_call_view=0x7f060051;
        public static final int service_dialog_end_airline=0x7f06000c;
        public static final int service_ecomode_off=0x7f060005;
        public static final int service_ecomode_off_charging_on=0x7f060007;
        public static final int service_ecomode_off_tethering_on=0x7f060006;
        public static final int service_ecomode_on=0x7f060001;
        public static final int service_ecomode_on_charging_off=0x7f060009;
        public static final int service_ecomode_on_error=0x7f060002;
        public static final int service_ecomode_on_error_charging=0x7f060004;
        public static final int service_ecomode_on_error_tethering=0x7f060003;
        public static final int service_ecomode_on_tethering_off=0x7f060008;
        public static final int service_news_notification=0x7f06000a;
        public static final int service_news_notification_message=0x7f06000b;
        public static final int setting_category_eco=0x7f06002d;
        public static final int setting_label_auto_airline=0x7f060035;
        public static final int setting_label_auto_off_eco_mode=0x7f060036;
        public static final int setting_label_battery_info=0x7f06003e;
        public static final int setting_label_battery_info_charging=0x7f060040;
        public static final int setting_label_battery_info_chargingac=0x7f060041;
        public static final int setting_label_battery_info_chargingusb=0x7f060042;
        public static final int setting_label_battery_info_duringuse=0x7f060043;
        public static final int setting_label_battery_info_fullcharge=0x7f060044;
        public static final int setting_label_battery_info_unknown=0x7f06003f;
        public static final int setting_label_bluetooth=0x7f06003b;
        public static final int setting_label_boot_app=0x7f06003c;
        public static final int setting_label_charging=0x7f060030;
        public static final int setting_label_comeback=0x7f060031;
        public static final int setting_label_comeback_lock=0x7f060034;
        public static final int setting_label_comeback_screen=0x7f060033;
        public static final int setting_label_eco_start_time=0x7f060032;
        public static final int setting_label_gps=0x7f060038;
        public static final int setting_label_mobale_data_state_wifi=0x7f060037;
        public static final int setting_label_mobile_data=0x7f06003a;
        public static final int setting_label_show_status=0x7f06002e;
        public static final int setting_label_show_status_message=0x7f06002f;
        public static final int setting_label_show_status_message_2=0x7f06004d;
        public static final int setting_label_support=0x7f060046;
        public static final int setting_label_support_text=0x7f060047;
        public static final int setting_label_wifi=0x7f060039;
        public static final int setting_message_auto_airline_unsupported=0x7f06004c;
        public static final int setting_message_auto_off_eco_mode=0x7f06004b;
        public static final int setting_message_comeback=0x7f060048;
        public static final int setting_message_eco=0x7f06004a;
        public static final int setting_message_eco_start_time=0x7f060049;
        public static final int setting_no_category_eco=0x7f06003d;
        public static final int setting_others_title=0x7f06002c;
        public static final int setting_title=0x7f06002b;
        public static final int toast_end_airline=0x7f060053;
        public static final int toast_start_airline=0x7f060052;
        public static final int app_name=0x7f060000;
        public static final int app_version_info=0x7f060045;
    }
    public static final class style {
        public static final int AlertDialog=0x7f080000;
        public static final int DialogButton=0x7f080002;
        public static final int MyDialog=0x7f080001;
    }
    public static final class xml {
        public static final int appwidget=0x7f040000;
        public static final int color=0x7f040001;
    }
}
