/*
 * Declares the queries over the playlists, channels, programmes and epg_names tables that
 * IptvDatabase_Impl creates. Several reads come as a Flow, as a suspend call and as a plain
 * blocking call. Channel and programme rows carry a gen column, and per playlist id the interface
 * offers the highest gen and a delete of every gen but one.
 */
package com.norteren.doevstream.feature.iptv.data

import kotlinx.coroutines.flow.Flow

interface IptvDao {

    // --- playlists ---
    fun playlists(): Flow<List<PlaylistEntity>>

    /**
     * Blocking call: the module's builder does not allow main-thread queries, so Room throws if
     * this runs on the main thread.
     */
    fun playlistsBlocking(): List<PlaylistEntity>

    suspend fun playlistsNow(): List<PlaylistEntity>

    suspend fun playlist(id: String): PlaylistEntity?

    suspend fun upsertPlaylist(p: PlaylistEntity)

    suspend fun deletePlaylist(id: String)

    // --- channels ---
    fun insertChannelsNow(rows: List<ChannelEntity>)

    suspend fun channel(key: String): ChannelEntity?

    suspend fun maxChannelGen(id: String): Int?

    suspend fun currentChannelCount(id: String): Int?

    suspend fun deleteOtherChannelGens(id: String, keepGen: Int)

    /**
     * channelsBlocking takes the same filters and the same default limit of 5000.
     */
    fun channels(country: String, group: String, adult: Boolean, limit: Int = 5000): Flow<List<ChannelRow>>

    fun channelsBlocking(country: String, group: String, adult: Boolean, limit: Int = 5000): List<ChannelRow>

    suspend fun channelsByKeys(keys: List<String>): List<ChannelRow>

    fun channelCount(): Flow<Int>

    fun countries(adult: Boolean): Flow<List<CountryCount>>

    fun countriesBlocking(adult: Boolean): List<CountryCount>

    fun groups(country: String, adult: Boolean): Flow<List<GroupCount>>

    fun groupsBlocking(country: String, adult: Boolean): List<GroupCount>

    suspend fun deleteChannels(id: String)

    suspend fun deleteEpgNames(id: String)

    // --- programmes ---
    fun insertProgrammesNow(rows: List<ProgrammeEntity>)

    /**
     * Nullable like maxChannelGen, which fits the maxExisting parameter of IptvIntegrity.nextGen;
     * nextGen treats null as current.
     */
    suspend fun maxProgrammeGen(id: String): Int?

    suspend fun deleteOtherProgrammeGens(id: String, keepGen: Int)

    suspend fun programmes(playlistId: String, refs: List<String>, fromMs: Long, toMs: Long): List<ProgrammeEntity>

    fun programmesBlocking(playlistId: String, refs: List<String>, fromMs: Long, toMs: Long): List<ProgrammeEntity>

    suspend fun deleteProgrammes(id: String)

    suspend fun pruneProgrammes(beforeMs: Long): Int

    // --- epg name index + linking ---
    fun insertEpgNamesNow(rows: List<EpgNameEntity>)

    suspend fun deleteDuplicateKeys(): Int

    suspend fun linkEpg(id: String)

    suspend fun linkedChannelCount(id: String): Int
}
