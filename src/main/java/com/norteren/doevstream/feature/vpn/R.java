package com.norteren.doevstream.feature.vpn;

public final class R {

    public static final class string {
        public static int tour_vpn_body_touch = 2131887088;
        public static int tour_vpn_body_tv = 2131887089;
        public static int tour_vpn_title = 2131887090;
        public static int vpn_active = 2131887466;
        public static int vpn_add = 2131887467;
        public static int vpn_add_from_phone = 2131887468;
        public static int vpn_auto_connect = 2131887469;
        public static int vpn_banner = 2131887470;
        public static int vpn_cancel = 2131887471;
        public static int vpn_check = 2131887472;
        public static int vpn_check_blocked = 2131887473;
        public static int vpn_check_failed = 2131887474;
        public static int vpn_check_result = 2131887475;
        public static int vpn_check_result_loc = 2131887476;
        public static int vpn_checking = 2131887477;
        public static int vpn_close = 2131887478;
        public static int vpn_configs = 2131887479;
        public static int vpn_connect = 2131887480;
        public static int vpn_desc = 2131887481;
        public static int vpn_disconnect = 2131887482;
        public static int vpn_empty = 2131887483;
        public static int vpn_err_backend = 2131887484;
        public static int vpn_err_bad_address = 2131887485;
        public static int vpn_err_bad_dns = 2131887486;
        public static int vpn_err_bad_endpoint = 2131887487;
        public static int vpn_err_bad_key = 2131887488;
        public static int vpn_err_empty = 2131887489;
        public static int vpn_err_invalid = 2131887490;
        public static int vpn_err_no_dns = 2131887491;
        public static int vpn_err_no_endpoint = 2131887492;
        public static int vpn_err_no_peer = 2131887493;
        public static int vpn_err_not_wireguard = 2131887494;
        public static int vpn_err_partial = 2131887495;
        public static int vpn_err_permission = 2131887496;
        public static int vpn_err_read = 2131887497;
        public static int vpn_err_too_large = 2131887498;
        public static int vpn_field_name = 2131887499;
        public static int vpn_help = 2131887500;
        public static int vpn_import_file = 2131887501;
        public static int vpn_kill_switch = 2131887502;
        public static int vpn_kill_switch_desc = 2131887503;
        public static int vpn_license_wg = 2131887504;
        public static int vpn_licenses = 2131887505;
        public static int vpn_mode_app = 2131887506;
        public static int vpn_mode_app_desc = 2131887507;
        public static int vpn_mode_device = 2131887508;
        public static int vpn_mode_device_desc = 2131887509;
        public static int vpn_mode_title = 2131887510;
        public static int vpn_off = 2131887511;
        public static int vpn_on = 2131887512;
        public static int vpn_on_badge = 2131887513;
        public static int vpn_other_vpn = 2131887514;
        public static int vpn_paste = 2131887515;
        public static int vpn_paste_hint = 2131887516;
        public static int vpn_reconnect = 2131887517;
        public static int vpn_remove = 2131887518;
        public static int vpn_remove_confirm = 2131887519;
        public static int vpn_rename = 2131887520;
        public static int vpn_save = 2131887521;
        public static int vpn_send_tv = 2131887522;
        public static int vpn_status_connected = 2131887523;
        public static int vpn_status_connecting = 2131887524;
        public static int vpn_status_disconnected = 2131887525;
        public static int vpn_status_off = 2131887526;
        public static int vpn_sync = 2131887527;
        public static int vpn_sync_desc = 2131887528;
        public static int vpn_title = 2131887529;
        public static int vpn_turn_off = 2131887530;
        public static int vpn_use = 2131887531;
        public static int vpn_waiting_hint = 2131887532;

        private string() {
        }
    }

    private R() {
    }
}
