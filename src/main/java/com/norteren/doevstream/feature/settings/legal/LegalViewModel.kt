package com.norteren.doevstream.feature.settings.legal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** What the legal dialog shows. */
sealed interface LegalUiState {
    data object Loading : LegalUiState
    data class Loaded(val document: LegalDocument) : LegalUiState
    data object Failed : LegalUiState
}

/** Loads one legal document for the dialog. */
class LegalViewModel(private val repo: LegalRepository) : ViewModel() {

    private val _state = MutableStateFlow<LegalUiState>(LegalUiState.Loading)
    val state: StateFlow<LegalUiState> = _state

    private var job: Job? = null

    /** Loads [doc] in [language] (English when the document has no such translation). */
    fun open(doc: LegalDocId, language: String) {
        job?.cancel()
        _state.value = LegalUiState.Loading
        job = viewModelScope.launch {
            _state.value = repo.load(doc, language)?.let { LegalUiState.Loaded(it) } ?: LegalUiState.Failed
        }
    }
}
