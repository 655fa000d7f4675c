package com.norteren.doevstream.feature.player;

/**
 * Entry point that fills a PlayerActivity's fields after the activity has been created.
 */
public interface PlayerActivity_GeneratedInjector {
  void injectPlayerActivity(PlayerActivity playerActivity);
}
