/*
 * Private shortcut that hands id and type to fetchBackdrops.
 */
package com.norteren.doevstream.feature.detail

private suspend fun DetailViewModel.loadBackdropsFor(id: String, type: String) = fetchBackdrops(id, type)
