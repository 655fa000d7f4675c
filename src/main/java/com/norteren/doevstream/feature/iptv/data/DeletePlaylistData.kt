package com.norteren.doevstream.feature.iptv.data

/**
 * Drops everything a playlist produced — channels, programmes and EPG names —
 * and the record itself.
 */
private suspend fun IptvRepository.deletePlaylistData(id: String) {
        // Dependent rows go first and the playlist record last.
        dao.deleteChannels(id)
        dao.deleteProgrammes(id)
        dao.deleteEpgNames(id)
        dao.deletePlaylist(id)
    }
