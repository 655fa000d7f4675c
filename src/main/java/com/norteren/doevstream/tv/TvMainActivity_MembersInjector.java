/*
 * Fills a TvMainActivity's deep-link coordinator, preferences and send-to-TV receiver fields.
 * create stores one Provider for each of them. injectMembers pulls a value from each provider and
 * passes it to the static inject method that assigns the matching field directly.
 */
package com.norteren.doevstream.tv;

import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.tv.util.TvDeepLinkCoordinator;

import dagger.MembersInjector;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class TvMainActivity_MembersInjector implements MembersInjector<TvMainActivity> {
  private final Provider<TvDeepLinkCoordinator> deepLinkCoordinatorProvider;

  private final Provider<AppPreferences> prefsProvider;

  private final Provider<SendToTvReceiver> sendToTvProvider;

  private TvMainActivity_MembersInjector(
      Provider<TvDeepLinkCoordinator> deepLinkCoordinatorProvider, Provider<AppPreferences> prefsProvider,
      Provider<SendToTvReceiver> sendToTvProvider) {
    this.deepLinkCoordinatorProvider = deepLinkCoordinatorProvider;
    this.prefsProvider = prefsProvider;
    this.sendToTvProvider = sendToTvProvider;
  }

  @Override
  public void injectMembers(TvMainActivity instance) {
    // Values are fetched in this order at injection time, so every injection asks each provider
    // again; a failing get leaves the later fields unassigned.
    injectDeepLinkCoordinator(instance, deepLinkCoordinatorProvider.get());
    injectPrefs(instance, prefsProvider.get());
    injectSendToTv(instance, sendToTvProvider.get());
  }

  // The three providers are kept as passed, without null checks.
  public static MembersInjector<TvMainActivity> create(
      Provider<TvDeepLinkCoordinator> deepLinkCoordinatorProvider,
      Provider<AppPreferences> prefsProvider, Provider<SendToTvReceiver> sendToTvProvider) {
    return new TvMainActivity_MembersInjector(deepLinkCoordinatorProvider, prefsProvider, sendToTvProvider);
  }

  public static void injectDeepLinkCoordinator(TvMainActivity instance,
      TvDeepLinkCoordinator deepLinkCoordinator) {
    // Direct assignment means the activity's field must stay reachable from this package.
    instance.deepLinkCoordinator = deepLinkCoordinator;
  }

  public static void injectPrefs(TvMainActivity instance, AppPreferences prefs) {
    instance.prefs = prefs;
  }

  public static void injectSendToTv(TvMainActivity instance, SendToTvReceiver sendToTv) {
    instance.sendToTv = sendToTv;
  }
}
