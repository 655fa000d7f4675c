/*
 * Builds IptvSyncRepository instances for Dagger. The factory holds one Provider per constructor
 * dependency. On each get call it asks every provider for a value and passes the eight results to
 * newInstance in constructor order. The constructor is private, so create is the way to obtain a
 * factory. newInstance lets callers that already hold the dependencies build the repository
 * directly. Nothing is cached here, so whether repeated get calls share a repository depends on
 * what the supplied providers return.
 */
package com.norteren.doevstream.feature.iptv.sync;

import android.content.Context;

import com.norteren.doevstream.core.supabase.AuthRepository;
import com.norteren.doevstream.feature.iptv.data.IptvRepository;
import com.norteren.doevstream.feature.iptv.data.IptvVault;
import com.norteren.doevstream.feature.livetv.marks.LiveMarksRepository;

import java.util.Set;

import dagger.internal.Provider;
import io.github.jan.supabase.SupabaseClient;

public final class IptvSyncRepository_Factory implements Provider<IptvSyncRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<SupabaseClient> supabaseProvider;

  private final Provider<AuthRepository> authProvider;

  private final Provider<IptvVault> vaultProvider;

  private final Provider<IptvRepository> repoProvider;

  private final Provider<SyncLedger> ledgerProvider;

  private final Provider<LiveMarksRepository> marksProvider;

  /**
   * Supplies the whole Set of VaultSection values as one object, which is handed to the repository
   * as received.
   */
  private final Provider<Set<VaultSection>> sectionsProvider;

  private IptvSyncRepository_Factory(Provider<Context> contextProvider,
      Provider<SupabaseClient> supabaseProvider, Provider<AuthRepository> authProvider,
      Provider<IptvVault> vaultProvider, Provider<IptvRepository> repoProvider,
      Provider<SyncLedger> ledgerProvider, Provider<LiveMarksRepository> marksProvider,
      Provider<Set<VaultSection>> sectionsProvider) {
    this.contextProvider = contextProvider;
    this.supabaseProvider = supabaseProvider;
    this.authProvider = authProvider;
    this.vaultProvider = vaultProvider;
    this.repoProvider = repoProvider;
    this.ledgerProvider = ledgerProvider;
    this.marksProvider = marksProvider;
    this.sectionsProvider = sectionsProvider;
  }

  @Override
  public IptvSyncRepository get() {
    // Java evaluates these arguments left to right, so the providers are queried in parameter
    // order on every call, and any provider that creates its value on demand does so in that
    // order.
    return newInstance(contextProvider.get(), supabaseProvider.get(), authProvider.get(), vaultProvider.get(), repoProvider.get(), ledgerProvider.get(), marksProvider.get(), sectionsProvider.get());
  }

  public static IptvSyncRepository_Factory create(Provider<Context> contextProvider,
      Provider<SupabaseClient> supabaseProvider, Provider<AuthRepository> authProvider,
      Provider<IptvVault> vaultProvider, Provider<IptvRepository> repoProvider,
      Provider<SyncLedger> ledgerProvider, Provider<LiveMarksRepository> marksProvider,
      Provider<Set<VaultSection>> sectionsProvider) {
    return new IptvSyncRepository_Factory(contextProvider, supabaseProvider, authProvider, vaultProvider, repoProvider, ledgerProvider, marksProvider, sectionsProvider);
  }

  /**
   * Builds the repository from dependencies that are already resolved, bypassing the providers.
   * get delegates here, so both paths construct it the same way.
   */
  public static IptvSyncRepository newInstance(Context context, SupabaseClient supabase,
      AuthRepository auth, IptvVault vault, IptvRepository repo, SyncLedger ledger,
      LiveMarksRepository marks, Set<VaultSection> sections) {
    return new IptvSyncRepository(context, supabase, auth, vault, repo, ledger, marks, sections);
  }
}
