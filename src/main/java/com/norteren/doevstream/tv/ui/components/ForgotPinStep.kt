package com.norteren.doevstream.tv.ui.components

/** Steps of the forgot-PIN flow: account password check, then the new PIN and its confirmation. */
enum class ForgotPinStep { PASSWORD, NEW_PIN_ENTER, NEW_PIN_CONFIRM }
