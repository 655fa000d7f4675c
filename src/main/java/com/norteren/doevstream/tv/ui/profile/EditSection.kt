package com.norteren.doevstream.tv.ui.profile

/**
 * Sections of the profile editor: the Hub and the Name, Icon and Language
 * editors.
 */
internal enum class EditSection { Hub, Name, Icon, Language }
