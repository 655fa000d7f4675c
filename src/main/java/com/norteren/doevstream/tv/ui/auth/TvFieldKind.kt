package com.norteren.doevstream.tv.ui.auth

/** Keyboard kind of a TV text field on the e-mail code screens. */
enum class TvFieldKind { EMAIL, PASSWORD, CODE }
