package com.norteren.doevstream.tv.ui.auth

/** Which form the TV auth screen shows: sign in to an account or create one. */
enum class AuthMode { SignIn, SignUp }
