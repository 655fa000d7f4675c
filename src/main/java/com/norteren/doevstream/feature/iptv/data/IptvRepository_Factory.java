/*
 * Assembles an IptvRepository from four dependencies (Context, IptvDatabase, IptvVault and
 * SyncLedger), each drawn from its own provider when get() runs. create() only stores the
 * providers, so nothing is resolved until get() is called, and each get() builds a new repository.
 */
package com.norteren.doevstream.feature.iptv.data;

import android.content.Context;

import com.norteren.doevstream.feature.iptv.sync.SyncLedger;

import dagger.internal.Factory;

public final class IptvRepository_Factory implements Factory {
  private final Factory contextProvider;

  private final Factory dbProvider;

  private final Factory vaultProvider;

  private final Factory ledgerProvider;

  private IptvRepository_Factory(Factory contextProvider,
      Factory dbProvider, Factory vaultProvider,
      Factory ledgerProvider) {
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
    this.vaultProvider = vaultProvider;
    this.ledgerProvider = ledgerProvider;
  }

  @Override
  public IptvRepository get() {
    // Providers are read in constructor order (context, database, vault, ledger), and each cast
    // must match because the Factory fields carry no type.
    return newInstance((Context) contextProvider.get(), (IptvDatabase) dbProvider.get(),
        (IptvVault) vaultProvider.get(), (SyncLedger) ledgerProvider.get());
  }

  public static IptvRepository_Factory create(Factory contextProvider,
      Factory dbProvider, Factory vaultProvider,
      Factory ledgerProvider) {
    return new IptvRepository_Factory(contextProvider, dbProvider, vaultProvider, ledgerProvider);
  }

  public static IptvRepository newInstance(Context context, IptvDatabase db, IptvVault vault,
      SyncLedger ledger) {
    return new IptvRepository(context, db, vault, ledger);
  }
}
