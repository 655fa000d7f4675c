package com.norteren.doevstream.feature.iptv.sync

/** Thrown when the sync passphrase / key does not match. */
class WrongKeyException : Exception("iptv sync: wrong passphrase / key")
