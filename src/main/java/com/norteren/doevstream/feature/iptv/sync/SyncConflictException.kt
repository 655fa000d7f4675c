package com.norteren.doevstream.feature.iptv.sync

/** Thrown when syncing gives up after too many version conflicts. */
class SyncConflictException : Exception("iptv sync: too many version conflicts")
