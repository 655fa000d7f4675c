/*
 * Fetches a title's full metadata from Cinemeta by type and id. It returns the parsed and
 * sanitized result, or null on a non-success status, a blank body, a null parse or sanitize
 * result, or any exception.
 */
package com.norteren.doevstream.feature.detail

import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.model.MetaFull
import com.norteren.doevstream.core.network.model.sanitizedOrNull
import okhttp3.Request

/** Direct fetch of meta with its videos from Cinemeta. */
internal suspend fun DetailViewModel.fetchMetaDirect(id: String, type: String): MetaFull? {
    return try {
        // Strips one leading "series/" and then one "movie/", so "series/tt123" becomes "tt123".
        // The type in the URL comes only from the parameter.
        val cleanId = id.removePrefix("series/").removePrefix("movie/").trim()
        val metaUrl = "https://v3-cinemeta.strem.io/meta/$type/$cleanId.json"
        SafeLog.d("DETAIL", "fetchMetaDirect URL: $metaUrl")
        val request = Request.Builder().url(metaUrl).build()
        val response = httpClient.newCall(request).execute()
        val body = response.body?.string()
        SafeLog.d("DETAIL", "fetchMetaDirect response code: ${response.code}")
        SafeLog.d("DETAIL", "fetchMetaDirect body length: ${body?.length ?: 0}")
        // The body is read before the status check so its length is logged on both paths.
        if (response.isSuccessful && body != null && body.isNotBlank()) {
            val meta = parseMetaFromJson(body, type)?.let { it.sanitizedOrNull() }
            SafeLog.d("DETAIL", "fetchMetaDirect parsed: ${meta?.name} videos=${meta?.videos?.size ?: 0}")
            meta
        } else {
            SafeLog.w("DETAIL", "fetchMetaDirect failed: HTTP ${response.code}")
            null
        }
    } catch (e: Exception) {
        SafeLog.e("DETAIL", "fetchMetaDirect failed: ${e.message}")
        null
    }
}
