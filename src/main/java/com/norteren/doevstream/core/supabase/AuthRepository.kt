package com.norteren.doevstream.core.supabase

import android.util.Base64
import com.norteren.doevstream.core.database.dao.SearchHistoryDao
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.SafeLog
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.OtpType
import io.github.jan.supabase.auth.SignOutScope
import io.github.jan.supabase.auth.providers.Google
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.auth.providers.builtin.IDToken
import io.github.jan.supabase.auth.user.UserSession
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.json.JsonArray
import org.json.JSONObject
import kotlin.jvm.Volatile

class AuthRepository(
    private val supabase: SupabaseClient,
    private val searchHistoryDao: SearchHistoryDao,
    private val appPreferences: AppPreferences,
) {
    val sessionFlow = supabase.auth.sessionStatus

    @JvmName("sessionFlowOf") fun getSessionFlow() = sessionFlow

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Serializa o carregamento do user na sessão compartilhada do Supabase
    private val userLoad = Mutex()

    @Volatile private var wasAuthenticated = false
    // Sign-out deliberado do usuário; a perda de sessão sem ele só é registrada no log.
    @Volatile private var userSignOut = false

    init {
        scope.launch {
            supabase.auth.sessionStatus.collect { status ->
                if (status is SessionStatus.NotAuthenticated) {
                    // Only a drop from a previously authenticated state counts. The
                    // NotAuthenticated seen before any login is ignored.
                    if (wasAuthenticated) {
                        wasAuthenticated = false
                        if (userSignOut) {
                            userSignOut = false
                        } else {
                            SafeLog.w(TAG, "session cleared without a user sign-out (library isSignOut=${status.isSignOut})")
                        }
                    }
                    // Nunca purga o histórico reativamente: só o signOut() limpa o histórico.
                } else if (status is SessionStatus.Authenticated) {
                    wasAuthenticated = true
                    // A stale sign-out flag is cleared on re-authentication, so a later unexpected
                    // session loss is still logged.
                    userSignOut = false
                    val hasUser = status.session.user != null
                    SafeLog.d(TAG, "session (${status.source::class.simpleName}): user loaded=$hasUser")
                    // Recarrega quando o user veio nulo na sessão.
                    if (!hasUser) loadUserIntoSession()
                }
            }
        }
    }

    private fun jwtSub(): String? {
        val token = supabase.auth.currentSessionOrNull()?.accessToken ?: return null
        return runCatching {
            // The JWT payload is the second dot-separated segment, base64url without padding. A
            // missing segment, bad base64, bad JSON or no "sub" all yield null.
            val payload = token.split(".").getOrNull(1) ?: error("bad jwt")
            val decoded = Base64.decode(payload, Base64.URL_SAFE or Base64.NO_PADDING)
            JSONObject(String(decoded, Charsets.UTF_8)).getString("sub")
        }.getOrNull()
    }

    // Garante que currentSession.user está preenchido: carrega o user da sessão atual
    // e grava na sessão (updateSession). Sempre best-effort.
    internal suspend fun loadUserIntoSession() {
        userLoad.withLock {
            // This re-checks inside the lock. Callers queued behind a successful load return
            // without a second network fetch.
            if (supabase.auth.currentUserOrNull() != null) return@withLock
            runCatching { supabase.auth.retrieveUserForCurrentSession(updateSession = true) }
                .onSuccess { SafeLog.d(TAG, "user loaded into session") }
                .onFailure { SafeLog.w(TAG, "loading user into session failed: ${it.message}") }
        }
    }

    @Volatile private var freshSignIn = false

    suspend fun signIn(email: String, password: String): Result<Unit> = runCatching {
        // Marca antes do sign-in, pra o trabalho disparado pela mudança de status já enxergar o login recente.
        freshSignIn = true
        supabase.auth.signInWith(Email) {
            this.email = email
            this.password = password
        }
    }

    suspend fun signOut(): Result<Unit> = runCatching {
        // NonCancellable lets the whole cleanup finish even if the caller's coroutine is cancelled
        // mid sign-out. Otherwise the session could end while this account's history and active
        // profile stay behind.
        withContext(NonCancellable) {
            // Captura o usuário ANTES de encerrar a sessão para limpar o histórico DELE (escopo da conta).
            val userId = currentUserIdOrNull()
            // This is set before signOut so the collector already sees it when NotAuthenticated
            // arrives. Set later, a deliberate sign-out would log the unexpected-loss warning.
            userSignOut = true
            supabase.auth.signOut(scope = SignOutScope.LOCAL)
            // Each cleanup step has its own runCatching, so a failing history delete neither skips
            // clearing the profile nor turns a completed sign-out into a failure.
            if (userId != null) runCatching { searchHistoryDao.deleteForAccount(userId) }
            runCatching { appPreferences.clearActiveProfileId() }
        }
    }

    /** Lê-e-limpa o flag — true só após um login recém-feito. */
    fun consumeFreshSignIn(): Boolean {
        // Only the first call after a sign-in returns true. Later calls return false until a
        // sign-in path sets the flag again.
        val fresh = freshSignIn
        freshSignIn = false
        return fresh
    }

    fun isGoogleOnlyAccount(): Boolean {
        val providers = signInProviders()
        // With no loaded user the set is empty, so this is false. An account that also has "email"
        // is not Google-only.
        return "google" in providers && "email" !in providers
    }

    fun signInProviders(): Set<String> {
        val user = supabase.auth.currentUserOrNull() ?: return emptySet()
        // Provedores vindos das identities e de app_metadata.providers.
        val fromIdentities = user.identities.orEmpty().map { it.provider }
        val fromAppMetadata = runCatching {
            val providers = user.appMetadata?.get("providers")
            if (providers is JsonArray) {
                // A JSON string element prints with its quotes ("\"google\""), so they are trimmed
                // to match the identity provider names.
                providers.map { it.toString().trim('"') }
            } else null
        }.getOrNull().orEmpty()
        // toSet merges a provider that appears in both sources into one entry.
        return (fromAppMetadata + fromIdentities).toSet()
    }

    suspend fun signUp(email: String, password: String): Result<Boolean> = runCatching {
        supabase.auth.signUpWith(Email) {
            this.email = email
            this.password = password
        }
        // Com confirmação de e-mail ligada não há user após o cadastro: false = confirmação pendente.
        supabase.auth.currentUserOrNull() != null
    }

    suspend fun sendPasswordResetCode(email: String): Result<Unit> = runCatching {
        supabase.auth.resetPasswordForEmail(email)
    }

    suspend fun confirmSignupWithCode(email: String, code: String): Result<Unit> = runCatching {
        // Verificar o e-mail autentica o usuário na hora; o "agora" é este momento.
        freshSignIn = true
        supabase.auth.verifyEmailOtp(
            type = OtpType.Email.SIGNUP,
            email = email,
            token = code,
        )
    }

    suspend fun resetPasswordWithCode(email: String, code: String, newPassword: String): Result<Unit> =
        runCatching {
            // Verificar o código cria a sessão de recovery; o "agora" é este momento.
            freshSignIn = true
            supabase.auth.verifyEmailOtp(
                type = OtpType.Email.RECOVERY,
                email = email,
                token = code,
            )
            supabase.auth.updateUser(true) {
                password = newPassword
            }
        }

    /**
     * Reenvia o e-mail de confirmação de cadastro.
     */
    suspend fun resendConfirmationEmail(email: String): Result<Unit> = runCatching {
        supabase.auth.resendEmail(type = OtpType.Email.SIGNUP, email = email)
    }

    suspend fun signInWithGoogle(idToken: String, rawNonce: String): Result<Unit> = runCatching {
        freshSignIn = true
        supabase.auth.signInWith(IDToken) {
            provider = Google
            this.idToken = idToken
            nonce = rawNonce
        }
    }

    val currentUser get() = supabase.auth.currentUserOrNull()

    /** id do usuário atual, ou o sub do accessToken (payload do JWT) quando não há user carregado. */
    val currentUserId: String?
        get() = supabase.auth.currentUserOrNull()?.id ?: jwtSub()

    @JvmName("currentUserIdOf") fun getCurrentUserId(): String? = currentUserId

    /**
     * id do usuário autenticado: session.user.id, ou o id do user atual. null => sem ninguém autenticado.
     */
    fun currentUserIdOrNull(): String? = supabase.auth.currentSessionOrNull()?.user?.id
        ?: supabase.auth.currentUserOrNull()?.id

    data class SessionInfo(val accessToken: String, val refreshToken: String, val userId: String, val expiresAt: Long)

    /** Sessão atual com o id do usuário. null = sem login. */
    fun currentSession(): SessionInfo? {
        val s = supabase.auth.currentSessionOrNull() ?: return null
        /**
         * A session whose user is not loaded is reported as no login, even though tokens exist.
         */
        val uid = s.user?.id ?: return null
        return SessionInfo(s.accessToken, s.refreshToken, uid, s.expiresAt.epochSeconds)
    }

    /**
     * Restaura uma sessão a partir de tokens salvos: importa a sessão, renova-a e garante o user carregado.
     */
    suspend fun importSession(accessToken: String, refreshToken: String, expiresAtEpochSec: Long): Result<Unit> = runCatching {
        // O "agora" é esta importação.
        freshSignIn = true
        val expiresAt = Instant.fromEpochSeconds(expiresAtEpochSec)
        // Stored seconds become a remaining duration. For example, expiring 1000 s from now gives
        // 1000, and an expiry already past gives 0, never negative.
        val expiresIn = (expiresAt.epochSeconds - Clock.System.now().epochSeconds).coerceAtLeast(0)
        supabase.auth.importSession(
            UserSession(accessToken, refreshToken, expiresIn = expiresIn, tokenType = "bearer", expiresAt = expiresAt),
        )
        // Refreshing right after import replaces tokens that may already have expired while
        // stored.
        supabase.auth.refreshCurrentSession()
        loadUserIntoSession()
    }

    /** Apaga a conta via RPC server-side e depois encerra a sessão local. */
    suspend fun deleteAccount(): Result<Unit> = runCatching {
        supabase.postgrest.rpc("delete_account")
        // Like signOut, this is flagged first so the session drop is treated as deliberate.
        userSignOut = true
        supabase.auth.signOut(scope = SignOutScope.LOCAL)
    }

    private companion object {
        private const val TAG = "AuthRepo"
    }
}
