package com.norteren.doevstream.feature.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.StremioAddonService
import com.norteren.doevstream.core.network.api.buildStreamUrl
import com.norteren.doevstream.core.ui.model.ContentItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Sorts an add-on's live channels by what their streams allow: [playable] channels have a stream
 * a player can open; [premium] channels only carry a link to unlock them ([unlockUrls] by channel
 * id); channels with no stream at all are left out.
 */
data class PlayabilitySplit(
    val playable: List<ContentItem>,
    val premium: List<ContentItem>,
    val unlockUrls: Map<String, String>,
)

/** Asks the add-on for each live channel's streams to tell playable from locked channels. */
class LiveChannelPlayability(
    private val service: StremioAddonService,
    private val context: Context,
) {
    private val permits = Semaphore(6)

    suspend fun split(base: String, type: String, items: List<ContentItem>): PlayabilitySplit = coroutineScope {
        val verdicts = items.map { item -> async { permits.withPermit { item to check(base, type, item.id) } } }.awaitAll()
        val unlockUrls = verdicts.mapNotNull { (item, v) -> (v as? Verdict.Locked)?.let { item.id to it.unlockUrl } }.toMap()
        PlayabilitySplit(
            playable = verdicts.filter { it.second == Verdict.Playable }.map { it.first },
            premium = verdicts.filter { it.second is Verdict.Locked }.map { it.first },
            unlockUrls = unlockUrls,
        )
    }

    private sealed interface Verdict {
        data object Playable : Verdict
        data class Locked(val unlockUrl: String) : Verdict
        data object None : Verdict
    }

    private suspend fun check(base: String, type: String, id: String): Verdict = try {
        val reply = service.getStreams(buildStreamUrl(base, type, id))
        when {
            reply.streams.isNotEmpty() -> Verdict.Playable
            else -> reply.allStreams.firstNotNullOfOrNull { s ->
                listOfNotNull(s.description, s.title, s.name).firstNotNullOfOrNull { LINK.find(it)?.value }
            }?.let { Verdict.Locked(it) } ?: Verdict.None
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // A channel whose check fails is kept: the player reports a real failure later.
        SafeLog.w("LiveChannelPlayability", "stream check failed for $id: ${e.javaClass.simpleName}")
        Verdict.Playable
    }

    private companion object {
        val LINK = Regex("https://\\S+")
    }
}

/** Opens a premium channel's unlock page ([source] is its URL) in the browser. */
fun openPremiumUnlock(context: Context, source: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(source)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    runCatching { context.startActivity(intent) }
        .onFailure { SafeLog.w("PremiumUnlock", "no app opens the unlock page: ${it.javaClass.simpleName}") }
}
