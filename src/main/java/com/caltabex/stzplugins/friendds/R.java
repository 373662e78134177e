package com.caltabex.stzplugins.friendds;

public final class R {
    public static final class string {
        public static final int mol_app_name = 2131493094;
        public static final int mol_wall_description = 2131493118;
        public static final int mol_wall_select = 2131493119;
        public static final int mol_login_title = 2131493101;
        public static final int mol_pin_input_title = 2131493111;
        public static final int mol_close = 2131493096;
        public static final int mol_login = 2131493100;
        public static final int mol_cancle = 2131493095;
        public static final int mol_pin = 2131493110;
        public static final int mol_email = 2131493097;
        public static final int mol_password = 2131493105;
        public static final int mol_wati_dialog_info = 2131493120;
        public static final int mol_ssl_warnings_header = 2131493116;
        public static final int mol_ssl_continue = 2131493115;
        public static final int mol_ssl_cancel = 2131493114;
        public static final int mol_security_warning = 2131493112;
        public static final int mol_pay_no = 2131493106;
        public static final int mol_pay_yes = 2131493108;
        public static final int mol_p2g_success = 2131493104;
        public static final int mol_total_money = 2131493117;
        public static final int mol_expense = 2131493099;
        public static final int mol_phone_num = 2131493109;
        public static final int mol_serial_no = 2131493113;
        public static final int mol_example = 2131493098;
        public static final int mol_p2g_desine_1 = 2131493102;
        public static final int mol_p2g_desine_2 = 2131493103;
        public static final int mol_pay_text = 2131493107;
    }

    public static final class layout {
        public static final int mol_wallet_select_item = 2131296332;
        public static final int mol_wall_select = 2131296331;
        public static final int mol_wall_login = 2131296329;
        public static final int mol_msg_dialog = 2131296325;
        public static final int mol_wall_pay = 2131296330;
        public static final int mol_wait_dialog = 2131296328;
        public static final int mol_pin_input_dialog = 2131296327;
        public static final int mol_p2g_dialog = 2131296326;
    }

    public static final class color {
        public static final int mol_pink = 2130968727;
        public static final int mol_gray = 2130968723;
        public static final int mol_black_1 = 2130968722;
        public static final int mol_gray_1 = 2130968724;
        public static final int mol_red = 2130968728;
        public static final int mol_black = 2130968721;
        public static final int mol_white = 2130968730;
        public static final int mol_opertor = 2130968726;
        public static final int mol_text_red = 2130968729;
        public static final int mol_input_txtcolor = 2130968725;
    }

    public static final class id {
        public static final int mol_balance_state = 2131165367;
        public static final int mol_isfolder = 2131165378;
        public static final int mol_is_banlance = 2131165376;
        public static final int mol_login_info = 2131165381;
        public static final int mol_login = 2131165380;
        public static final int mol_phone_num = 2131165394;
        public static final int mol_pin_code = 2131165395;
        public static final int mol_cancel = 2131165368;
        public static final int mol_pin_input = 2131165396;
        public static final int mol_progress = 2131165398;
        public static final int mol_email = 2131165372;
        public static final int mol_wallet_pwd = 2131165410;
        public static final int mol_wallet_pay = 2131165408;
        public static final int mol_folder = 2131165373;
        public static final int mol_wallet_info = 2131165407;
        public static final int mol_wallet_email = 2131165406;
        public static final int mol_is_selected = 2131165377;
        public static final int mol_descriptionId = 2131165370;
        public static final int mol_folder_content = 2131165374;
        public static final int mol_folder_image = 2131165375;
        public static final int mol_you_own_points = 2131165414;
        public static final int mol_total_money_points = 2131165404;
        public static final int mol_phone_loading = 2131165393;
        public static final int mol_wait_info = 2131165405;
        public static final int mol_alter_msg = 2131165366;
        public static final int mol_point_opertor = 2131165397;
        public static final int mol_you_need_points = 2131165413;
        public static final int mol_pay_points = 2131165386;
        public static final int mol_affirm = 2131165365;
        public static final int mol_despair = 2131165371;
        public static final int mol_wallet_title_line = 2131165412;
        public static final int mol_money_group = 2131165382;
        public static final int mol_pay_toall_money = 2131165387;
        public static final int mol_three_five = 2131165402;
        public static final int mol_three_money = 2131165403;
        public static final int mol_ten_money = 2131165401;
        public static final int mol_wallet_pays = 2131165409;
        public static final int mol_selectorList = 2131165399;
        public static final int mol_wallet_select_list = 2131165411;
        public static final int mol_other_wallets = 2131165384;
        public static final int mol_other_wallets_btn = 2131165385;
        public static final int mol_description = 2131165369;
        public static final int mol_money_type = 2131165383;
        public static final int mol_paytogo_description = 2131165389;
        public static final int mol_paytogo_clear = 2131165388;
        public static final int mol_paytogo_submit = 2131165392;
        public static final int mol_paytogo_singin = 2131165391;
        public static final int mol_paytogo_msisdn = 2131165390;
        public static final int mol_loading_dialog = 2131165379;
        public static final int mol_serial_no = 2131165400;
        public static final int txt = 2131165544;
    }

    public static final class style {
        public static final int mol_title_text = 2131558798;
        public static final int MOLBaseTheme = 2131558570;
        public static final int mol_base_title_text = 2131558795;
        public static final int mol_edit_title = 2131558796;
        public static final int mol_base_confirm_text = 2131558793;
        public static final int mol_base_item_title = 2131558794;
        public static final int mol_myDialog = 2131558797;
    }

    public static final class dimen {
        public static final int mol_padding_dialog_width = 2131034257;
        public static final int mol_activity_vertical_margin = 2131034243;
        public static final int mol_activity_horizontal_margin = 2131034242;
        public static final int mold_padding = 2131034274;
        public static final int mol_line_padding = 2131034254;
        public static final int mol_confirm_botton = 2131034244;
        public static final int mol_wallet_select_dialog_height = 2131034273;
        public static final int mol_select_wallet_height = 2131034269;
        public static final int mol_select_itme_height = 2131034268;
        public static final int mol_item_small_text = 2131034249;
        public static final int mol_pagtogo_info = 2131034258;
        public static final int mol_pay_line_height = 2131034259;
        public static final int mol_pb_wait_height = 2131034266;
        public static final int mol_paytogo_info = 2131034264;
        public static final int mol_paytogo_dialog = 2131034263;
        public static final int mol_payment_state = 2131034262;
        public static final int mol_payment_minute = 2131034261;
        public static final int mol_input_error_height = 2131034248;
        public static final int mol_pb_size = 2131034265;
        public static final int mol_item_text = 2131034250;
        public static final int mol_item_text2 = 2131034251;
        public static final int mol_line_pad_top = 2131034253;
        public static final int mol_login_pin_height = 2131034256;
        public static final int mol_line_padding_small = 2131034255;
        public static final int mol_progressbar_height = 2131034267;
        public static final int mol_line_distance = 2131034252;
        public static final int mol_title_text_width = 2131034272;
        public static final int mol_title_botton_padding = 2131034270;
        public static final int mol_title_text = 2131034271;
        public static final int mol_confirm_text = 2131034245;
        public static final int mol_payment_dialog_height = 2131034260;
        public static final int mol_dialog_width = 2131034246;
        public static final int mol_info_height = 2131034247;
    }

    public static final class drawable {
        public static final int mol_click_back = 2131099927;
        public static final int mol_btn_bg = 2131099925;
        public static final int mol_p2g = 2131099933;
        public static final int mol_edit_bg = 2131099928;
        public static final int mol_btn_back = 2131099923;
        public static final int mol_unfolder = 2131099934;
        public static final int mol_folder = 2131099929;
        public static final int mol_btn_unable = 2131099926;
        public static final int mol_input_text_clear = 2131099931;
        public static final int mol_go = 2131099930;
        public static final int mol_btn_back_onclick = 2131099924;
        public static final int mol_logo = 2131099932;
    }
}
