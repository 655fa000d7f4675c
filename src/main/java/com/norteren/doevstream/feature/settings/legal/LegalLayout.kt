package com.norteren.doevstream.feature.settings.legal

/** Which form the legal and help dialogs take: touch (phone) or remote-driven (TV). */
enum class LegalLayout { Phone, Tv }
