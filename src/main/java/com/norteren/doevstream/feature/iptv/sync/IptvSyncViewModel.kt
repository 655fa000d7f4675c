/*
 * Bridges the UI to IptvSyncRepository: state and message are the repository's own streams, and
 * each user action is forwarded to it. Passphrase actions run in viewModelScope and hand the
 * suspend result to onDone, while deletion and manual sync are launched without reporting back.
 */
package com.norteren.doevstream.feature.iptv.sync

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** Whether a sync action (enable, unlock, change passphrase) went through. */
typealias SyncResult = Boolean

/**
 * Passphrase Strings are converted to CharArray before being handed to the repository.
 */
class IptvSyncViewModel(private val sync: IptvSyncRepository) : ViewModel() {
    val state = sync.state
    val message = sync.message

    fun opened() = sync.onIptvOpened()
    fun clearMessage() = sync.clearMessage()

    /**
     * A passphrase of any length, including empty, is passed on unchecked; onDone receives the
     * repository's verdict.
     */
    fun enable(p: String, onDone: (SyncResult) -> Unit) = viewModelScope.launch {
        val chars = p.toCharArray()
        onDone(sync.enable(chars))
    }

    fun unlock(p: String, onDone: (SyncResult) -> Unit) = viewModelScope.launch {
        val chars = p.toCharArray()
        onDone(sync.unlock(chars))
    }

    fun change(p: String, onDone: (SyncResult) -> Unit) = viewModelScope.launch {
        val chars = p.toCharArray()
        onDone(sync.changePassphrase(chars))
    }

    fun turnOffHere() = sync.turnOffHere()

    fun deleteServerCopy() = viewModelScope.launch { sync.deleteServerCopy() }

    fun syncNow() = viewModelScope.launch { sync.syncNow() }
}
