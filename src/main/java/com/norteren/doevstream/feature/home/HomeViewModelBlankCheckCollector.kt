/*
 * Forwards true downstream for each string with a non-whitespace character, and false for null or
 * blank.
 */
package com.norteren.doevstream.feature.home

import kotlinx.coroutines.flow.FlowCollector

class HomeViewModelBlankCheckCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        downstream.emit(!value.isNullOrBlank())
    }
}
