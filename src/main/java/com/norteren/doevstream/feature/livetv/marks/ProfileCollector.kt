/*
 * For each emitted profile id, under the repository mutex, records it as the current profile and
 * reloads that profile's favorite and recent marks.
 */
package com.norteren.doevstream.feature.livetv.marks

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.withLock

/** Al cambiar de perfil: carga sus favoritos y recientes. */
internal class ProfileCollector(private val repository: LiveMarksRepository) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        repository.mutex.withLock {
            repository.profileId = value
            // The kind strings "fav" and "rec" select favorites versus recents.
            repository._favorites.value = repository.read(value, "fav")
            repository._recents.value = repository.read(value, "rec")
        }
    }
}
