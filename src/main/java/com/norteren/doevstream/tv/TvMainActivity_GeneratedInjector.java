/*
 * Declares the method that injects the dependencies of a TvMainActivity.
 */
package com.norteren.doevstream.tv;

public interface TvMainActivity_GeneratedInjector {
  void injectTvMainActivity(TvMainActivity tvMainActivity);
}
