package com.norteren.doevstream.feature.home;

/**
 * Entry point that fills a BootReceiver's fields when a broadcast arrives.
 */
public interface BootReceiver_GeneratedInjector {
  void injectBootReceiver(BootReceiver bootReceiver);
}
