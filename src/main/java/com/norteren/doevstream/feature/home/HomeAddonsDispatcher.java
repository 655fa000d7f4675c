/*
 * Adapts two HomeViewModel lambdas to one Function1 type, choosing between them by the lambdaId
 * fixed at construction, and casts the argument to the type the chosen lambda expects.
 */
package com.norteren.doevstream.feature.home;

import com.norteren.doevstream.core.database.entity.AddonEntity;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class HomeAddonsDispatcher implements Function1 {
  // Selects which HomeViewModel lambda invoke() runs.
  public final byte lambdaId;

  public HomeAddonsDispatcher(byte lambdaId) {
    this.lambdaId = lambdaId;
  }

  @Override
  public final Object invoke(Object obj) {
    switch (lambdaId) {
      case 0: {
        return HomeViewModel$3.metaRecsSeed$lambda$3$lambda$0((List) obj);
      }
      // Every id other than 0, such as 1 or 7, lands here, so the argument must then be an
      // AddonEntity.
      default: {
        return HomeViewModel$observeAddons$3.observeAddons$lambda$7$lambda$6((AddonEntity) obj);
      }
    }
  }
}
