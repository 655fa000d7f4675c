/*
 * Routes one Function1 call to one of five HomeViewModel helpers, chosen by lambdaId and always
 * given the viewModel captured at construction. Case 0 returns a computed dedupe key from
 * CwInputs, and the other cases push a list into the view model and return Unit.
 */
package com.norteren.doevstream.feature.home;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class HomeViewModelDispatcher implements Function1 {
  // Selects which HomeViewModel lambda invoke() runs.
  public final byte lambdaId;

  public final HomeViewModel viewModel;

  public HomeViewModelDispatcher(HomeViewModel homeViewModel, byte lambdaId) {
    this.lambdaId = lambdaId;
    this.viewModel = homeViewModel;
  }

  @Override
  public final Object invoke(Object obj) {
    switch (lambdaId) {
      case 0: {
        return CwInputsCollector.Companion.computeCwDedupeKey(viewModel, (HomeViewModel.CwInputs) obj);
      }
      case 1: {
        ContinueWatchingKidsPublisher.Companion.emitContinueWatching(viewModel, (List) obj);
        // Returning Unit.INSTANCE fills Function1's Object result for these calls, which are run
        // only for their side effects.
        return Unit.INSTANCE;
      }
      case 2: {
        TraktHistoryKidsPublisher.Companion.emitTraktHistory(viewModel, (List) obj);
        return Unit.INSTANCE;
      }
      case 3: {
        KidsRowsPublisher.Companion.updateHeroItems(viewModel, (List) obj);
        return Unit.INSTANCE;
      }
      // Ids 4 and above, and negative byte values, all reach updateMyList.
      default: {
        MyListPublisher.Companion.updateMyList(viewModel, (List) obj);
        return Unit.INSTANCE;
      }
    }
  }
}
