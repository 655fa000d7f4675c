package com.norteren.doevstream.tv;

/**
 * Entry point that fills the TvApp's fields before its onCreate continues.
 */
public interface TvApp_GeneratedInjector {
  void injectTvApp(TvApp tvApp);
}
