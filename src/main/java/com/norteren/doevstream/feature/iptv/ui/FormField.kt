/*
 * Names each editable input of the IPTV forms, including the sync passphrase confirmation.
 */
package com.norteren.doevstream.feature.iptv.ui

internal enum class F { Name, Url, Server, User, Pass, Epg, Ua, Rename, SyncPass, SyncConfirm, Guide }
