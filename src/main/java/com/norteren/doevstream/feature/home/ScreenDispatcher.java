/*
 * Wraps four screen-state reads as one Function0, picking the target by lambdaId and passing it
 * the state captured at construction.
 */
package com.norteren.doevstream.feature.home;

import kotlin.jvm.functions.Function0;
import unnamed.f14;
import unnamed.fl6;
import unnamed.qx3;

public final class ScreenDispatcher implements Function0 {
  // Selects which screen lambda invoke() runs.
  public final byte lambdaId;

  public final fl6 state;

  public ScreenDispatcher(fl6 state, byte lambdaId) {
    this.lambdaId = lambdaId;
    this.state = state;
  }

  @Override
  public final Object invoke() {
    // The first three cases cast state to f14 and the default casts it to qx3, so the id must
    // match the state object's type or a ClassCastException follows.
    switch (lambdaId) {
      case 0: {
        return HomeScreenKt$PhoneHomeContent$1$1.isScrollInProgress$lambda$6((f14) state);
      }
      case 1: {
        return MoviesScreenKt$MoviesScreen$1$1.readMoviesState((f14) state);
      }
      case 2: {
        return ShowsScreenKt$ShowsScreen$1$1.readShowsState((f14) state);
      }
      default: {
        return SeeAllScreenKt$SeeAllScreen$2$1.readSeeAllState((qx3) state);
      }
    }
  }
}
