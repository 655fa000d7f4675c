/*
 * Private shortcut that passes the id to loadWatchedState.
 */
package com.norteren.doevstream.feature.detail

private suspend fun DetailViewModel.loadWatchedStateFor(id: String) = loadWatchedState(id)
