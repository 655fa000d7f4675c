package com.norteren.doevstream.tv.ui.components

/** Which side panel of the home settings is open. */
enum class PanelType {
    None, Addons, Interface, Playback, Account, About, Help, Vpn, Iptv, LanguagePicker, SubtitleColorPicker
}
