/*
 * Builds SyncLedger instances from a Context provider: get resolves the context and passes it to
 * newInstance, which invokes the SyncLedger constructor.
 */
package com.norteren.doevstream.feature.iptv.sync;

import android.content.Context;

import dagger.internal.Provider;

public final class SyncLedger_Factory implements Provider<SyncLedger> {
  private final Provider<Context> contextProvider;

  private SyncLedger_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SyncLedger get() {
    // Nothing is cached here, so each call yields a new ledger.
    return newInstance(contextProvider.get());
  }

  public static SyncLedger_Factory create(Provider<Context> contextProvider) {
    return new SyncLedger_Factory(contextProvider);
  }

  public static SyncLedger newInstance(Context context) {
    return new SyncLedger(context);
  }
}
