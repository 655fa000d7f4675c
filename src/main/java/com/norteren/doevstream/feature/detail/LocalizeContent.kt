package com.norteren.doevstream.feature.detail

import kotlinx.coroutines.flow.update

// Подставляет локализованные название, описание и жанры на языке TMDB профиля.
internal suspend fun DetailViewModel.localizeContent(id: String, type: String) {
        // A null result leaves the existing name, overview and genres untouched.
        val local = contentLocalizationRepository.localize(id, type, profileTmdbLanguage()) ?: return
        _state.update { it.copy(localizedName = local.name, localizedOverview = local.overview, localizedGenres = local.genres) }
    }
