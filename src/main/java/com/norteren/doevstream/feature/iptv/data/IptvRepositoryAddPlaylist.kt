package com.norteren.doevstream.feature.iptv.data

import com.norteren.doevstream.feature.iptv.parse.IptvKeys

private suspend fun IptvRepository.addPlaylist(input: PlaylistInput, fromSync: Boolean): Pair<String, RefreshResult?> {
        // The id comes from the trimmed URL, or the lowercased host plus trimmed username, so
        // re-adding the same source reuses one id; the password is not part of it.
        val (id, secret, type) = when (input) {
            is PlaylistInput.M3u -> Triple(
                IptvKeys.playlistHash(input.url.trim()),
                PlaylistSecret(
                    kind = "m3u",
                    url = input.url.trim(),
                    epgUrl = input.epgUrl?.trim()?.ifEmpty { null },
                    userAgent = input.userAgent?.trim()?.ifEmpty { null },
                ),
                "m3u",
            )

            is PlaylistInput.Xtream -> {
                // An unparseable server returns an empty id with Failed("server") before anything
                // is stored.
                val creds = XtreamClient.normalise(input.server)
                    ?: return "" to RefreshResult.Failed("server")
                Triple(
                    IptvKeys.playlistHash("xtream:" + creds.host.lowercase() + "|" + input.username.trim()),
                    PlaylistSecret(
                        kind = "xtream",
                        host = creds.host,
                        username = input.username.trim(),
                        password = input.password,
                        epgUrl = input.epgUrl?.trim()?.ifEmpty { null },
                        userAgent = input.userAgent?.trim()?.ifEmpty { null },
                    ),
                    "xtream",
                )
            }
        }

        // Store the extra XMLTV URLs with the playlist, reusing whatever the
        // vault already holds when this call didn't pass any.
        val extras = IptvIntegrity.cleanEpgUrls(input.extraEpgUrls)
            .ifEmpty { vault.secret(id)?.extraEpgUrls.orEmpty() }
        vault.putSecret(id, secret.copy(extraEpgUrls = extras))

        // Tentative EPG availability before any data is fetched.
        val existing = dao.playlist(id)
        // An existing record keeps its other fields; a blank name falls back to the stored name,
        // then the default.
        val record = (existing ?: PlaylistEntity(id = id, name = "", type = type))
            .copy(
                name = input.name.trim().ifEmpty { existing?.name ?: defaultName(type) },
                type = type,
                epgAvailable = secret.epgUrl != null || type == "xtream" || extras.isNotEmpty(),
            )
        dao.upsertPlaylist(record)
        // Not recorded when applying a synced change.
        if (!fromSync) ledger.touch(id)
        // The refresh runs only after the secret and the record are both saved.
        return id to refresh(id, true)
    }
