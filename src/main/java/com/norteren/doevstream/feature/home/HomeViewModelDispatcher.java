package com.norteren.doevstream.feature.home;

import java.util.List;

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
    // Ids 0 to 3 pick fixed lambdas, and any other byte, negatives included, runs the default.
    // Only id 0 takes CwInputs. The rest expect a List, so a mismatched argument throws
    // ClassCastException.
    switch (lambdaId) {
      case 0: {
        return HomeViewModel$14._init_$lambda$14(viewModel, (HomeViewModel.CwInputs) obj);
      }
      case 1: {
        return HomeViewModel$15._init_$lambda$15(viewModel, (List) obj);
      }
      case 2: {
        return HomeViewModel$16._init_$lambda$16(viewModel, (List) obj);
      }
      case 3: {
        return HomeViewModel$4._init_$lambda$4(viewModel, (List) obj);
      }
      default: {
        return HomeViewModel$5._init_$lambda$5(viewModel, (List) obj);
      }
    }
  }
}
