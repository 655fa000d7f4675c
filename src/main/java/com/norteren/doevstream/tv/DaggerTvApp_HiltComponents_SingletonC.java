/*
 * Wires the TV app's object graph. A root singleton component sits at the top, with child
 * components for retained activity state, activities, fragments, views, services and ViewModels,
 * each made by a builder obtained from its parent. Every component keeps references to its
 * ancestors, so a child resolves shared objects by calling the root's providers. Root objects are
 * built lazily on first get() through id-switched providers wrapped in DoubleCheck, then reused.
 * ViewModel providers are not wrapped and build a new instance per call. ViewModels are found by
 * class through two name-keyed maps, one of keys and one of providers.
 */
package com.norteren.doevstream.tv;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;

import com.norteren.doevstream.core.database.DoevDatabase;
import com.norteren.doevstream.core.database.PlaybackSignals;
import com.norteren.doevstream.core.database.RoomRatingCacheStore;
import com.norteren.doevstream.core.database.dao.AddonDao;
import com.norteren.doevstream.core.database.dao.CatalogCacheDao;
import com.norteren.doevstream.core.database.dao.ContentRatingCacheDao;
import com.norteren.doevstream.core.database.dao.HomeRowCacheDao;
import com.norteren.doevstream.core.database.dao.MetaCacheDao;
import com.norteren.doevstream.core.database.dao.MyListDao;
import com.norteren.doevstream.core.database.dao.PendingSyncOpDao;
import com.norteren.doevstream.core.database.dao.PreferredStreamSourceDao;
import com.norteren.doevstream.core.database.dao.SearchHistoryDao;
import com.norteren.doevstream.core.database.dao.WatchHistoryDao;
import com.norteren.doevstream.core.database.dao.WatchPositionDao;
import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.database.di.DatabaseModule_ProvideAddonDaoFactory;
import com.norteren.doevstream.core.database.di.DatabaseModule_ProvideCatalogCacheDaoFactory;
import com.norteren.doevstream.core.database.di.DatabaseModule_ProvideContentRatingCacheDaoFactory;
import com.norteren.doevstream.core.database.di.DatabaseModule_ProvideDatabaseFactory;
import com.norteren.doevstream.core.database.di.DatabaseModule_ProvideHomeRowCacheDaoFactory;
import com.norteren.doevstream.core.database.di.DatabaseModule_ProvideMetaCacheDaoFactory;
import com.norteren.doevstream.core.database.di.DatabaseModule_ProvideMyListDaoFactory;
import com.norteren.doevstream.core.database.di.DatabaseModule_ProvidePendingSyncOpDaoFactory;
import com.norteren.doevstream.core.database.di.DatabaseModule_ProvidePreferredStreamSourceDaoFactory;
import com.norteren.doevstream.core.database.di.DatabaseModule_ProvideSearchHistoryDaoFactory;
import com.norteren.doevstream.core.database.di.DatabaseModule_ProvideWatchHistoryDaoFactory;
import com.norteren.doevstream.core.database.di.DatabaseModule_ProvideWatchPositionDaoFactory;
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider;
import com.norteren.doevstream.core.database.profile.ProfileScopedAddons;
import com.norteren.doevstream.core.database.repository.MyListRepository;
import com.norteren.doevstream.core.database.repository.PreferredStreamSourceRepository;
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository;
import com.norteren.doevstream.core.database.repository.WatchPositionRepository;
import com.norteren.doevstream.core.network.ContentLocalizationRepository;
import com.norteren.doevstream.core.network.ContentRatingRepository;
import com.norteren.doevstream.core.network.NetworkConnectivityMonitor;
import com.norteren.doevstream.core.network.api.StremioAddonService;
import com.norteren.doevstream.core.network.api.TmdbService;
import com.norteren.doevstream.core.network.api.TraktService;
import com.norteren.doevstream.core.network.di.ApiKeysModule_ProvideTmdbApiKeyFactory;
import com.norteren.doevstream.core.network.di.ApiKeysModule_ProvideTraktClientIdFactory;
import com.norteren.doevstream.core.network.di.ApiKeysModule_ProvideTraktClientSecretFactory;
import com.norteren.doevstream.core.network.di.ApiKeysModule_ProvideYoutubeApiKeyFactory;
import com.norteren.doevstream.core.network.di.NetworkModule_ProvideGsonFactory;
import com.norteren.doevstream.core.network.di.NetworkModule_ProvideLoggingInterceptorFactory;
import com.norteren.doevstream.core.network.di.NetworkModule_ProvideOkHttpClientFactory;
import com.norteren.doevstream.core.network.di.NetworkModule_ProvideStremioOkHttpClientFactory;
import com.norteren.doevstream.core.network.di.NetworkModule_ProvideStremioServiceFactory;
import com.norteren.doevstream.core.network.di.NetworkModule_ProvideTmdbOkHttpClientFactory;
import com.norteren.doevstream.core.network.di.NetworkModule_ProvideTmdbServiceFactory;
import com.norteren.doevstream.core.network.di.NetworkModule_ProvideTraktServiceFactory;
import com.norteren.doevstream.core.network.interceptor.TraktAuthInterceptor;
import com.norteren.doevstream.core.supabase.AccountRepository;
import com.norteren.doevstream.core.supabase.AddonSyncRepository;
import com.norteren.doevstream.core.supabase.AuthRepository;
import com.norteren.doevstream.core.supabase.CwExclusionRepository;
import com.norteren.doevstream.core.supabase.DevicePairingRepository;
import com.norteren.doevstream.core.supabase.DeviceRegistrar;
import com.norteren.doevstream.core.supabase.DeviceRepository;
import com.norteren.doevstream.core.supabase.MyListSyncRepository;
import com.norteren.doevstream.core.supabase.PlayRequestRepository;
import com.norteren.doevstream.core.supabase.ResumePositionResolver;
import com.norteren.doevstream.core.supabase.SettingsSyncCoordinator;
import com.norteren.doevstream.core.supabase.SupabaseModule_ProvideSupabaseClientFactory;
import com.norteren.doevstream.core.supabase.SyncQueueRepository;
import com.norteren.doevstream.core.supabase.TrailerFailureRepository;
import com.norteren.doevstream.core.supabase.TraktLinkSyncRepository;
import com.norteren.doevstream.core.supabase.TraktWatchedRepository;
import com.norteren.doevstream.core.supabase.UserSettingsSyncRepository;
import com.norteren.doevstream.core.supabase.WatchProfileRepository;
import com.norteren.doevstream.core.supabase.WatchProgressSyncRepository;
import com.norteren.doevstream.core.trailer.TrailerExtractor;
import com.norteren.doevstream.feature.addons.AddonManagerViewModel;
import com.norteren.doevstream.feature.addons.AddonManagerViewModel_HiltModules;
import com.norteren.doevstream.feature.addons.AddonManagerViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.addons.AddonManagerViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.addons.AddonRepository;
import com.norteren.doevstream.feature.addons.AddonSyncCoordinator;
import com.norteren.doevstream.feature.addons.InstallAddonViewModel;
import com.norteren.doevstream.feature.addons.InstallAddonViewModel_HiltModules;
import com.norteren.doevstream.feature.addons.InstallAddonViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.addons.InstallAddonViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.detail.DetailViewModel;
import com.norteren.doevstream.feature.detail.DetailViewModel_HiltModules;
import com.norteren.doevstream.feature.detail.DetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.detail.DetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.detail.EpisodeDetailViewModel;
import com.norteren.doevstream.feature.detail.EpisodeDetailViewModel_HiltModules;
import com.norteren.doevstream.feature.detail.EpisodeDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.detail.EpisodeDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.detail.TrailerViewModel;
import com.norteren.doevstream.feature.detail.TrailerViewModel_HiltModules;
import com.norteren.doevstream.feature.detail.TrailerViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.detail.TrailerViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.home.BootReceiver;
import com.norteren.doevstream.feature.home.BootReceiver_MembersInjector;
import com.norteren.doevstream.feature.home.CatalogRepository;
import com.norteren.doevstream.feature.home.CategoriesViewModel;
import com.norteren.doevstream.feature.home.CategoriesViewModel_HiltModules;
import com.norteren.doevstream.feature.home.CategoriesViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.home.CategoriesViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.home.HomeViewModel;
import com.norteren.doevstream.feature.home.HomeViewModel_HiltModules;
import com.norteren.doevstream.feature.home.HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.home.HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.home.LiveChannelPlayability;
import com.norteren.doevstream.feature.home.MoviesShowsProviderViewModel;
import com.norteren.doevstream.feature.home.MoviesShowsProviderViewModel_HiltModules;
import com.norteren.doevstream.feature.home.MoviesShowsProviderViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.home.MoviesShowsProviderViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.home.PhoneTrailerSelectionViewModel;
import com.norteren.doevstream.feature.home.PhoneTrailerSelectionViewModel_HiltModules;
import com.norteren.doevstream.feature.home.PhoneTrailerSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.home.PhoneTrailerSelectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.home.SeeAllViewModel;
import com.norteren.doevstream.feature.home.SeeAllViewModel_HiltModules;
import com.norteren.doevstream.feature.home.SeeAllViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.home.SeeAllViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.home.SeriesRepository;
import com.norteren.doevstream.feature.home.ShowsViewModel;
import com.norteren.doevstream.feature.home.ShowsViewModel_HiltModules;
import com.norteren.doevstream.feature.home.ShowsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.home.ShowsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.home.TraktSyncMarks;
import com.norteren.doevstream.feature.home.TvRecommendationsManager;
import com.norteren.doevstream.feature.iptv.IptvExtension;
import com.norteren.doevstream.feature.iptv.data.IptvDatabase;
import com.norteren.doevstream.feature.iptv.data.IptvDatabaseModule_ProvideIptvDatabaseFactory;
import com.norteren.doevstream.feature.iptv.data.IptvRepository;
import com.norteren.doevstream.feature.iptv.data.IptvVault;
import com.norteren.doevstream.feature.iptv.data.IptvWarmup;
import com.norteren.doevstream.feature.iptv.handoff.HandoffExtension;
import com.norteren.doevstream.feature.iptv.handoff.IptvHandoffRepository;
import com.norteren.doevstream.feature.iptv.handoff.IptvHandoffViewModel;
import com.norteren.doevstream.feature.iptv.handoff.IptvHandoffViewModel_HiltModules;
import com.norteren.doevstream.feature.iptv.handoff.IptvHandoffViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.iptv.handoff.IptvHandoffViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.iptv.sync.IptvSyncRepository;
import com.norteren.doevstream.feature.iptv.sync.IptvSyncViewModel;
import com.norteren.doevstream.feature.iptv.sync.IptvSyncViewModel_HiltModules;
import com.norteren.doevstream.feature.iptv.sync.IptvSyncViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.iptv.sync.IptvSyncViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.iptv.sync.SyncLedger;
import com.norteren.doevstream.feature.iptv.sync.VaultSection;
import com.norteren.doevstream.feature.iptv.ui.IptvSettingsViewModel;
import com.norteren.doevstream.feature.iptv.ui.IptvSettingsViewModel_HiltModules;
import com.norteren.doevstream.feature.iptv.ui.IptvSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.iptv.ui.IptvSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.iptv.ui.IptvViewModel;
import com.norteren.doevstream.feature.iptv.ui.IptvViewModel_HiltModules;
import com.norteren.doevstream.feature.iptv.ui.IptvViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.iptv.ui.IptvViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.livetv.LiveGuideViewModel;
import com.norteren.doevstream.feature.livetv.LiveGuideViewModel_HiltModules;
import com.norteren.doevstream.feature.livetv.LiveGuideViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.livetv.LiveGuideViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.livetv.LiveTabViewModel;
import com.norteren.doevstream.feature.livetv.LiveTabViewModel_HiltModules;
import com.norteren.doevstream.feature.livetv.LiveTabViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.livetv.LiveTabViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.livetv.catalog.LiveCatalogRepository;
import com.norteren.doevstream.feature.livetv.marks.LiveMarksRepository;
import com.norteren.doevstream.feature.livetv.youtube.YouTubeLiveRepository;
import com.norteren.doevstream.feature.player.PlayerActivity;
import com.norteren.doevstream.feature.player.PlayerActivity_MembersInjector;
import com.norteren.doevstream.feature.player.PlayerViewModel;
import com.norteren.doevstream.feature.player.PlayerViewModel_HiltModules;
import com.norteren.doevstream.feature.player.PlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.player.PlayerViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.search.SearchViewModel;
import com.norteren.doevstream.feature.search.SearchViewModel_HiltModules;
import com.norteren.doevstream.feature.search.SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.search.SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.settings.EmailCodeViewModel;
import com.norteren.doevstream.feature.settings.EmailCodeViewModel_HiltModules;
import com.norteren.doevstream.feature.settings.EmailCodeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.settings.EmailCodeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.settings.SettingsViewModel;
import com.norteren.doevstream.feature.settings.SettingsViewModel_HiltModules;
import com.norteren.doevstream.feature.settings.SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.settings.SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.settings.TraktRepository;
import com.norteren.doevstream.feature.settings.WelcomeViewModel;
import com.norteren.doevstream.feature.settings.WelcomeViewModel_HiltModules;
import com.norteren.doevstream.feature.settings.WelcomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.settings.WelcomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.settings.legal.LegalRepository;
import com.norteren.doevstream.feature.settings.legal.LegalViewModel;
import com.norteren.doevstream.feature.settings.legal.LegalViewModel_HiltModules;
import com.norteren.doevstream.feature.settings.legal.LegalViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.settings.legal.LegalViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.updater.ApkUpdater;
import com.norteren.doevstream.feature.updater.UpdateStore;
import com.norteren.doevstream.feature.updater.UpdateViewModel;
import com.norteren.doevstream.feature.updater.UpdateViewModel_HiltModules;
import com.norteren.doevstream.feature.updater.UpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.updater.UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.feature.vpn.VpnController;
import com.norteren.doevstream.feature.vpn.VpnModule_ControllerFactory;
import com.norteren.doevstream.feature.vpn.VpnModule_HandoffFactory;
import com.norteren.doevstream.feature.vpn.VpnModule_StoreFactory;
import com.norteren.doevstream.feature.vpn.VpnModule_VaultSectionFactory;
import com.norteren.doevstream.feature.vpn.VpnStore;
import com.norteren.doevstream.feature.vpn.ui.VpnViewModel;
import com.norteren.doevstream.feature.vpn.ui.VpnViewModel_HiltModules;
import com.norteren.doevstream.feature.vpn.ui.VpnViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.feature.vpn.ui.VpnViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.tv.ui.TvDetailViewModel;
import com.norteren.doevstream.tv.ui.TvDetailViewModel_HiltModules;
import com.norteren.doevstream.tv.ui.TvDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.tv.ui.TvDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.tv.ui.account.TvDevicesViewModel;
import com.norteren.doevstream.tv.ui.account.TvDevicesViewModel_HiltModules;
import com.norteren.doevstream.tv.ui.account.TvDevicesViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.tv.ui.account.TvDevicesViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.tv.ui.auth.AuthViewModel;
import com.norteren.doevstream.tv.ui.auth.AuthViewModel_HiltModules;
import com.norteren.doevstream.tv.ui.auth.AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.tv.ui.auth.AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.tv.ui.auth.TvAuthBackdropViewModel;
import com.norteren.doevstream.tv.ui.auth.TvAuthBackdropViewModel_HiltModules;
import com.norteren.doevstream.tv.ui.auth.TvAuthBackdropViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.tv.ui.auth.TvAuthBackdropViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.tv.ui.auth.TvPairingViewModel;
import com.norteren.doevstream.tv.ui.auth.TvPairingViewModel_HiltModules;
import com.norteren.doevstream.tv.ui.auth.TvPairingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.tv.ui.auth.TvPairingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.tv.ui.cast.CastDetailCache;
import com.norteren.doevstream.tv.ui.cast.TvCastDetailViewModel;
import com.norteren.doevstream.tv.ui.cast.TvCastDetailViewModel_HiltModules;
import com.norteren.doevstream.tv.ui.cast.TvCastDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.tv.ui.cast.TvCastDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.tv.ui.home.AdultViewModel;
import com.norteren.doevstream.tv.ui.home.AdultViewModel_HiltModules;
import com.norteren.doevstream.tv.ui.home.AdultViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.tv.ui.home.AdultViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.tv.ui.home.MyStuffAddonsViewModel;
import com.norteren.doevstream.tv.ui.home.MyStuffAddonsViewModel_HiltModules;
import com.norteren.doevstream.tv.ui.home.MyStuffAddonsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.tv.ui.home.MyStuffAddonsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.tv.ui.home.TvBillboardTrailerViewModel;
import com.norteren.doevstream.tv.ui.home.TvBillboardTrailerViewModel_HiltModules;
import com.norteren.doevstream.tv.ui.home.TvBillboardTrailerViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.tv.ui.home.TvBillboardTrailerViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.tv.ui.profile.ActiveProfileLanguage;
import com.norteren.doevstream.tv.ui.profile.KidsLockViewModel;
import com.norteren.doevstream.tv.ui.profile.KidsLockViewModel_HiltModules;
import com.norteren.doevstream.tv.ui.profile.KidsLockViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.tv.ui.profile.KidsLockViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.tv.ui.profile.LocaleViewModel;
import com.norteren.doevstream.tv.ui.profile.LocaleViewModel_HiltModules;
import com.norteren.doevstream.tv.ui.profile.LocaleViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.tv.ui.profile.LocaleViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.tv.ui.profile.ProfileSelectorViewModel;
import com.norteren.doevstream.tv.ui.profile.ProfileSelectorViewModel_HiltModules;
import com.norteren.doevstream.tv.ui.profile.ProfileSelectorViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.tv.ui.profile.ProfileSelectorViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.tv.ui.search.TvSearchViewModel;
import com.norteren.doevstream.tv.ui.search.TvSearchViewModel_HiltModules;
import com.norteren.doevstream.tv.ui.search.TvSearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.tv.ui.search.TvSearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.norteren.doevstream.tv.util.TvDeepLinkCoordinator;
import com.norteren.doevstream.tv.util.TvDeepLinkViewModel;
import com.norteren.doevstream.tv.util.TvDeepLinkViewModel_HiltModules;
import com.norteren.doevstream.tv.util.TvDeepLinkViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.norteren.doevstream.tv.util.TvDeepLinkViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.google.gson.Gson;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.LazyClassKeyMap;
import java.util.Collections;
import dagger.internal.DoubleCheck;
import androidx.fragment.app.Fragment;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import okhttp3.logging.HttpLoggingInterceptor;
import dagger.internal.MapBuilder;
import okhttp3.OkHttpClient;
import dagger.internal.Provider;
import dagger.internal.Preconditions;
import androidx.lifecycle.SavedStateHandle;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import io.github.jan.supabase.SupabaseClient;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;

/**
 * Holder for the builders and component classes. The private constructor means no instance of the
 * outer class is ever made; the way in is builder(), and everything else is reached from the
 * SingletonCImpl that the builder returns.
 */
public final class DaggerTvApp_HiltComponents_SingletonC {
  private DaggerTvApp_HiltComponents_SingletonC() {
  }

  /**
   * Each call returns a new, empty builder. The caller must set an ApplicationContextModule before
   * build(), because every Context handed to a constructor below is read from that module.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * The root component's only required input. It stays null until the setter runs, then build()
     * passes it to SingletonCImpl, whose switch cases read it whenever they need a Context.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // Objects.requireNonNull throws a NullPointerException for a null argument. A null module
      // therefore fails at this setter rather than later, inside whichever provider first asks for
      // a Context.
      this.applicationContextModule = Objects.requireNonNull(applicationContextModule);
      return this;
    }

    public TvApp_HiltComponents.SingletonC build() {
      // If the setter was never called, checkBuilderRequirement throws an IllegalStateException
      // naming ApplicationContextModule, and no component is created. Calling the setter twice
      // simply keeps the last module.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Builds the retained component that ties ViewModel creation to one activity's retained scope.
   * Instances come from SingletonCImpl.retainedComponentBuilder(), which passes in the root, so
   * the child can reach every singleton provider.
   */
  public static final class ActivityRetainedCBuilder implements TvApp_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    /**
     * Required before build(). The component stores nothing from it beyond what initialize
     * receives, but the requirement check below still rejects a build without it.
     */
    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Objects.requireNonNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public TvApp_HiltComponents.ActivityRetainedC build() {
      // Throws an IllegalStateException when savedStateHandleHolder(...) was skipped. A successful
      // build returns a new ActivityRetainedCImpl each time, with its own lifecycle provider.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Builds one activity's component. It carries both the root and the retained component, so the
   * new ActivityCImpl can hand both on to the fragment, view and ViewModel builders it creates.
   */
  public static final class ActivityCBuilder implements TvApp_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // The Activity is checked for null here and again at build(), so a builder can only produce
      // a component once a real activity has been supplied.
      this.activity = Objects.requireNonNull(activity);
      return this;
    }

    @Override
    public TvApp_HiltComponents.ActivityC build() {
      // The activity itself is passed to ActivityCImpl, but no binding in that class reads it.
      // Injection into activities uses singletons only, as injectPlayerActivity2 and
      // injectTvMainActivity2 show.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Builds a fragment's component beneath a given activity component. It needs the full chain so
   * the fragment component can pass all three ancestors to the view-with-fragment builder.
   */
  public static final class FragmentCBuilder implements TvApp_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      // A null fragment throws a NullPointerException here; a missing one makes build() throw an
      // IllegalStateException.
      this.fragment = Objects.requireNonNull(fragment);
      return this;
    }

    @Override
    public TvApp_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Needs the whole chain (root, retained, activity and fragment) because a view created inside a
   * fragment gets a component one level below that fragment's component.
   */
  public static final class ViewWithFragmentCBuilder implements TvApp_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Objects.requireNonNull(view);
      return this;
    }

    @Override
    public TvApp_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      // Each build returns a new ViewWithFragmentCImpl. The view is required, but that component
      // keeps only the ancestor references.
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Unlike ViewWithFragmentCBuilder, this one stops at the activity level: a view attached
   * directly to an activity has no fragment component above it.
   */
  public static final class ViewCBuilder implements TvApp_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Objects.requireNonNull(view);
      return this;
    }

    @Override
    public TvApp_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      // The resulting ViewCImpl adds no bindings, so views injected through it can only receive
      // what its ancestors hold.
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Builds one ViewModel component. It hangs off the retained component rather than an activity
   * component, so nothing it provides can depend on a particular Activity or Fragment instance.
   */
  public static final class ViewModelCBuilder implements TvApp_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Passed on to ViewModelCImpl. Only the InstallAddonViewModel and TrailerViewModel cases read
     * it; the other thirty-eight ViewModels are built without it.
     */
    private SavedStateHandle savedStateHandle;

    /**
     * Required by build(), and passed on to ViewModelCImpl's constructor and initialize methods.
     * No switch case passes it to a ViewModel.
     */
    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Objects.requireNonNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Objects.requireNonNull(viewModelLifecycle);
      return this;
    }

    @Override
    public TvApp_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      // Both inputs are mandatory, and the checks run in this order. If both are missing, the
      // SavedStateHandle error is the one thrown, and no provider fields are assigned.
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Services get a component directly under the root, skipping the retained and activity levels,
   * so a service's component can reach only singletons.
   */
  public static final class ServiceCBuilder implements TvApp_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Objects.requireNonNull(service);
      return this;
    }

    @Override
    public TvApp_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      // Each build makes a new ServiceCImpl that holds the root reference. The Service argument is
      // required, but the component does not keep it.
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Keeps references to all four ancestors but declares no bindings or injection methods of its
   * own. A view under a fragment reaches shared objects only through those ancestors.
   */
  public static final class ViewWithFragmentCImpl extends TvApp_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    public ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }
  }

  /**
   * Fragment component. It adds no bindings; it routes ViewModel creation to its activity and
   * builds the view-with-fragment components beneath itself.
   */
  public static final class FragmentCImpl extends TvApp_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    public FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the activity component. A ViewModel requested from a fragment is therefore
      // checked against the same key set, and built by a ViewModelCBuilder tied to the same
      // retained component, as one requested from the activity.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Returns a new builder on each call, with this fragment component as the nearest ancestor
      // of the view component it will build.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * View component for views attached straight to an activity. Like ViewWithFragmentCImpl it
   * stores ancestor references only.
   */
  public static final class ViewCImpl extends TvApp_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    public ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }
  }

  /**
   * Activity component. It supplies the ViewModel factory pieces, builds fragment and view
   * components, and performs field injection into TvMainActivity and PlayerActivity using root
   * singletons.
   */
  public static final class ActivityCImpl extends TvApp_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    public ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Each call pairs a freshly built key map from getViewModelKeys() with a new
      // ViewModelCBuilder. The Hilt factory uses the keys to recognise which classes it can
      // create, and the builder to make a ViewModelCImpl whose provider map then constructs the
      // instance.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Each call returns a new builder. Callers must still supply a SavedStateHandle and a
      // ViewModelLifecycle before build(), or it throws.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public void injectTvMainActivity(TvMainActivity tvMainActivity) {
      // Public injection entry for TvMainActivity. The work is done in injectTvMainActivity2,
      // which sets the activity's fields one after another from root providers.
      injectTvMainActivity2(tvMainActivity);
    }

    @Override
    public void injectPlayerActivity(PlayerActivity playerActivity) {
      // Public injection entry for PlayerActivity. The private helper below performs the field
      // assignments.
      injectPlayerActivity2(playerActivity);
    }

    private PlayerActivity injectPlayerActivity2(PlayerActivity instance) {
      // Both values come from root DoubleCheck providers, so within one root component every
      // PlayerActivity gets the same AppPreferences and WatchProfileRepository objects as every
      // other consumer.
      PlayerActivity_MembersInjector.injectAppPreferences(instance, singletonCImpl.appPreferencesProvider.get());
      PlayerActivity_MembersInjector.injectWatchProfiles(instance, singletonCImpl.watchProfileRepositoryProvider.get());
      return instance;
    }

    private TvMainActivity injectTvMainActivity2(TvMainActivity instance) {
      // The coordinator here is the same singleton that case 32 of the ViewModel switch gives
      // TvDeepLinkViewModel, so the activity and that ViewModel share one coordinator object.
      TvMainActivity_MembersInjector.injectDeepLinkCoordinator(instance, singletonCImpl.tvDeepLinkCoordinatorProvider.get());
      TvMainActivity_MembersInjector.injectPrefs(instance, singletonCImpl.appPreferencesProvider.get());
      // The first get() on this provider builds SendToTvReceiver. That also builds
      // PlayRequestRepository and, if they do not exist yet, AuthRepository and the Supabase
      // client both of those depend on.
      TvMainActivity_MembersInjector.injectSendToTv(instance, singletonCImpl.sendToTvReceiverProvider.get());
      return instance;
    }

    /**
     * The key map is rebuilt on every call from keySetMapOfClassOfObjectAndBooleanBuilder();
     * nothing is cached at this level.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // LazyClassKeyMap presents the name-keyed map as a Map keyed by Class. Lookups must use the
      // ViewModel class itself.
      return LazyClassKeyMap.of(keySetMapOfClassOfObjectAndBooleanBuilder());
    }

    /**
     * Key set for the ViewModel factory, with one entry per ViewModel: 40 in all, matching the 40
     * providers in ViewModelCImpl. A class added here but not to the provider map, or the reverse,
     * leaves a key with no provider or a provider with no key. MapBuilder is sized with the same
     * 40.
     */
    public Map keySetMapOfClassOfObjectAndBooleanBuilder() {
      MapBuilder builder = MapBuilder.newMapBuilder(40);
      // Entries appear in alphabetical order of simple class name, the same order as the provider
      // map in ViewModelCImpl, which makes the two lists easy to compare line by line. The order
      // does not affect lookups.
      builder.put(AddonManagerViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AddonManagerViewModel_HiltModules.KeyModule.provide());
      builder.put(AdultViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AdultViewModel_HiltModules.KeyModule.provide());
      builder.put(AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AuthViewModel_HiltModules.KeyModule.provide());
      builder.put(CategoriesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CategoriesViewModel_HiltModules.KeyModule.provide());
      builder.put(DetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DetailViewModel_HiltModules.KeyModule.provide());
      builder.put(EmailCodeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, EmailCodeViewModel_HiltModules.KeyModule.provide());
      builder.put(EpisodeDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, EpisodeDetailViewModel_HiltModules.KeyModule.provide());
      // ExternalPlayerViewModel lives in this file's own package, which is why no import appears
      // for it. Its key and provider follow the same pattern as the others.
      builder.put(ExternalPlayerViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ExternalPlayerViewModel_HiltModules.KeyModule.provide());
      builder.put(HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HomeViewModel_HiltModules.KeyModule.provide());
      builder.put(InstallAddonViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, InstallAddonViewModel_HiltModules.KeyModule.provide());
      builder.put(IptvHandoffViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, IptvHandoffViewModel_HiltModules.KeyModule.provide());
      builder.put(IptvSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, IptvSettingsViewModel_HiltModules.KeyModule.provide());
      builder.put(IptvSyncViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, IptvSyncViewModel_HiltModules.KeyModule.provide());
      builder.put(IptvViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, IptvViewModel_HiltModules.KeyModule.provide());
      builder.put(KidsLockViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, KidsLockViewModel_HiltModules.KeyModule.provide());
      builder.put(LegalViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LegalViewModel_HiltModules.KeyModule.provide());
      builder.put(LiveGuideViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LiveGuideViewModel_HiltModules.KeyModule.provide());
      builder.put(LiveTabViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LiveTabViewModel_HiltModules.KeyModule.provide());
      builder.put(LocaleViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LocaleViewModel_HiltModules.KeyModule.provide());
      builder.put(MoviesShowsProviderViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MoviesShowsProviderViewModel_HiltModules.KeyModule.provide());
      builder.put(MyStuffAddonsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MyStuffAddonsViewModel_HiltModules.KeyModule.provide());
      builder.put(PhoneTrailerSelectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PhoneTrailerSelectionViewModel_HiltModules.KeyModule.provide());
      builder.put(PlayerViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PlayerViewModel_HiltModules.KeyModule.provide());
      builder.put(ProfileSelectorViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProfileSelectorViewModel_HiltModules.KeyModule.provide());
      builder.put(SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SearchViewModel_HiltModules.KeyModule.provide());
      builder.put(SeeAllViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SeeAllViewModel_HiltModules.KeyModule.provide());
      builder.put(SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SettingsViewModel_HiltModules.KeyModule.provide());
      builder.put(ShowsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ShowsViewModel_HiltModules.KeyModule.provide());
      builder.put(TrailerViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TrailerViewModel_HiltModules.KeyModule.provide());
      builder.put(TvAuthBackdropViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TvAuthBackdropViewModel_HiltModules.KeyModule.provide());
      builder.put(TvBillboardTrailerViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TvBillboardTrailerViewModel_HiltModules.KeyModule.provide());
      builder.put(TvCastDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TvCastDetailViewModel_HiltModules.KeyModule.provide());
      builder.put(TvDeepLinkViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TvDeepLinkViewModel_HiltModules.KeyModule.provide());
      builder.put(TvDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TvDetailViewModel_HiltModules.KeyModule.provide());
      builder.put(TvDevicesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TvDevicesViewModel_HiltModules.KeyModule.provide());
      builder.put(TvPairingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TvPairingViewModel_HiltModules.KeyModule.provide());
      builder.put(TvSearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TvSearchViewModel_HiltModules.KeyModule.provide());
      builder.put(UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, UpdateViewModel_HiltModules.KeyModule.provide());
      builder.put(VpnViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, VpnViewModel_HiltModules.KeyModule.provide());
      builder.put(WelcomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WelcomeViewModel_HiltModules.KeyModule.provide());
      return builder.build();
    }
  }

  /**
   * Per-ViewModel component. It owns forty provider fields, each a SwitchingProvider with a fixed
   * id. None is wrapped in DoubleCheck, so each get() constructs a new ViewModel, while the
   * dependencies passed in come from the root's cached providers.
   */
  public static final class ViewModelCImpl extends TvApp_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Set from the builder's handle before initialize runs. Cases 9 and 28 of the switch read it
     * through viewModelCImpl.
     */
    private final SavedStateHandle savedStateHandle;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * Each provider field is assigned in initialize or initialize2 and is null until the
     * constructor has run both. The provider map builder reads all forty, so it must not be called
     * before construction finishes.
     */
    Provider<AddonManagerViewModel> addonManagerViewModelProvider;

    Provider<AdultViewModel> adultViewModelProvider;

    Provider<AuthViewModel> authViewModelProvider;

    Provider<CategoriesViewModel> categoriesViewModelProvider;

    Provider<DetailViewModel> detailViewModelProvider;

    Provider<EmailCodeViewModel> emailCodeViewModelProvider;

    Provider<EpisodeDetailViewModel> episodeDetailViewModelProvider;

    Provider<ExternalPlayerViewModel> externalPlayerViewModelProvider;

    Provider<HomeViewModel> homeViewModelProvider;

    Provider<InstallAddonViewModel> installAddonViewModelProvider;

    Provider<IptvHandoffViewModel> iptvHandoffViewModelProvider;

    Provider<IptvSettingsViewModel> iptvSettingsViewModelProvider;

    Provider<IptvSyncViewModel> iptvSyncViewModelProvider;

    Provider<IptvViewModel> iptvViewModelProvider;

    Provider<KidsLockViewModel> kidsLockViewModelProvider;

    Provider<LegalViewModel> legalViewModelProvider;

    Provider<LiveGuideViewModel> liveGuideViewModelProvider;

    Provider<LiveTabViewModel> liveTabViewModelProvider;

    Provider<LocaleViewModel> localeViewModelProvider;

    Provider<MoviesShowsProviderViewModel> moviesShowsProviderViewModelProvider;

    Provider<MyStuffAddonsViewModel> myStuffAddonsViewModelProvider;

    Provider<PhoneTrailerSelectionViewModel> phoneTrailerSelectionViewModelProvider;

    Provider<PlayerViewModel> playerViewModelProvider;

    Provider<ProfileSelectorViewModel> profileSelectorViewModelProvider;

    Provider<SearchViewModel> searchViewModelProvider;

    Provider<SeeAllViewModel> seeAllViewModelProvider;

    Provider<SettingsViewModel> settingsViewModelProvider;

    Provider<ShowsViewModel> showsViewModelProvider;

    Provider<TrailerViewModel> trailerViewModelProvider;

    Provider<TvAuthBackdropViewModel> tvAuthBackdropViewModelProvider;

    Provider<TvBillboardTrailerViewModel> tvBillboardTrailerViewModelProvider;

    Provider<TvCastDetailViewModel> tvCastDetailViewModelProvider;

    Provider<TvDeepLinkViewModel> tvDeepLinkViewModelProvider;

    Provider<TvDetailViewModel> tvDetailViewModelProvider;

    Provider<TvDevicesViewModel> tvDevicesViewModelProvider;

    Provider<TvPairingViewModel> tvPairingViewModelProvider;

    Provider<TvSearchViewModel> tvSearchViewModelProvider;

    Provider<UpdateViewModel> updateViewModelProvider;

    Provider<VpnViewModel> vpnViewModelProvider;

    Provider<WelcomeViewModel> welcomeViewModelProvider;

    public ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      // Both halves must run before the component is used: a field left unassigned would reach the
      // provider map as null. The two calls cover ids 0 to 24 and 25 to 39 between them.
      initialize(savedStateHandleParam, viewModelLifecycleParam);
      initialize2(savedStateHandleParam, viewModelLifecycleParam);

    }

    public Set<HandoffExtension> setOfHandoffExtension() {
      // Wraps the root's handoff() result in a one-element immutable set for IptvHandoffViewModel.
      // Each call creates a new set and calls handoff() again, but the VpnStore inside is the
      // root's cached instance.
      return Collections.singleton(singletonCImpl.handoff());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // The last argument selects the case in SwitchingProvider.get(). For example,
      // homeViewModelProvider uses id 8 and case 8 builds HomeViewModel. Swapping two ids would
      // make a provider return the wrong class at run time, hidden behind the unchecked cast in
      // get().
      this.addonManagerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.adultViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.authViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.categoriesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.detailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.emailCodeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.episodeDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.externalPlayerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.homeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.installAddonViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.iptvHandoffViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.iptvSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.iptvSyncViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.iptvViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.kidsLockViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.legalViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.liveGuideViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.liveTabViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.localeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.moviesShowsProviderViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.myStuffAddonsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.phoneTrailerSelectionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.playerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
      this.profileSelectorViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
      this.searchViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
    }

    @SuppressWarnings("unchecked")
    private void initialize2(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Continues the id sequence from 25 to 39 in the same alphabetical order, ending at
      // welcomeViewModelProvider with id 39, the last case before default.
      this.seeAllViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25);
      this.settingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 26);
      this.showsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 27);
      this.trailerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 28);
      this.tvAuthBackdropViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 29);
      this.tvBillboardTrailerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 30);
      this.tvCastDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 31);
      this.tvDeepLinkViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 32);
      this.tvDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 33);
      this.tvDevicesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 34);
      this.tvPairingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 35);
      this.tvSearchViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 36);
      this.updateViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 37);
      this.vpnViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 38);
      this.welcomeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 39);
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<androidx.lifecycle.ViewModel>> getHiltViewModelMap() {
      // Wraps a freshly built map each call. Its values are this component's own provider fields,
      // so repeated calls on one component return the same provider object for a given class.
      return LazyClassKeyMap.of(hiltViewModelMapMapOfClassOfObjectAndProviderOfViewModelBuilder());
    }

    public Map hiltViewModelMapMapOfClassOfObjectAndProviderOfViewModelBuilder() {
      MapBuilder builder = MapBuilder.newMapBuilder(40);
      // The values are providers, not ViewModels, so building this map constructs nothing. A
      // ViewModel is created only when a caller invokes get() on the entry for its class.
      builder.put(AddonManagerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, addonManagerViewModelProvider);
      builder.put(AdultViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, adultViewModelProvider);
      builder.put(AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, authViewModelProvider);
      builder.put(CategoriesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, categoriesViewModelProvider);
      builder.put(DetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, detailViewModelProvider);
      builder.put(EmailCodeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, emailCodeViewModelProvider);
      builder.put(EpisodeDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, episodeDetailViewModelProvider);
      builder.put(ExternalPlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, externalPlayerViewModelProvider);
      builder.put(HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, homeViewModelProvider);
      builder.put(InstallAddonViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, installAddonViewModelProvider);
      builder.put(IptvHandoffViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, iptvHandoffViewModelProvider);
      builder.put(IptvSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, iptvSettingsViewModelProvider);
      builder.put(IptvSyncViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, iptvSyncViewModelProvider);
      builder.put(IptvViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, iptvViewModelProvider);
      builder.put(KidsLockViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, kidsLockViewModelProvider);
      builder.put(LegalViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, legalViewModelProvider);
      builder.put(LiveGuideViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, liveGuideViewModelProvider);
      builder.put(LiveTabViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, liveTabViewModelProvider);
      builder.put(LocaleViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, localeViewModelProvider);
      builder.put(MoviesShowsProviderViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, moviesShowsProviderViewModelProvider);
      builder.put(MyStuffAddonsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, myStuffAddonsViewModelProvider);
      builder.put(PhoneTrailerSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, phoneTrailerSelectionViewModelProvider);
      builder.put(PlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, playerViewModelProvider);
      builder.put(ProfileSelectorViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, profileSelectorViewModelProvider);
      builder.put(SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, searchViewModelProvider);
      builder.put(SeeAllViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, seeAllViewModelProvider);
      builder.put(SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, settingsViewModelProvider);
      builder.put(ShowsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, showsViewModelProvider);
      builder.put(TrailerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, trailerViewModelProvider);
      builder.put(TvAuthBackdropViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, tvAuthBackdropViewModelProvider);
      builder.put(TvBillboardTrailerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, tvBillboardTrailerViewModelProvider);
      builder.put(TvCastDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, tvCastDetailViewModelProvider);
      builder.put(TvDeepLinkViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, tvDeepLinkViewModelProvider);
      builder.put(TvDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, tvDetailViewModelProvider);
      builder.put(TvDevicesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, tvDevicesViewModelProvider);
      builder.put(TvPairingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, tvPairingViewModelProvider);
      builder.put(TvSearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, tvSearchViewModelProvider);
      builder.put(UpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, updateViewModelProvider);
      builder.put(VpnViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, vpnViewModelProvider);
      builder.put(WelcomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, welcomeViewModelProvider);
      return builder.build();
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // Empty: every ViewModel here is built through a plain Provider in the map above, and none
      // through an assisted factory.
      return Collections.emptyMap();
    }

    /**
     * A single class serves all forty ViewModel bindings. The id fixed at construction selects a
     * case in get(), which reads dependencies from the root component and, in two cases, the
     * SavedStateHandle held by viewModelCImpl.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Every call constructs a new object; nothing is cached here. The cast to T is unchecked
        // and relies on the id matching the field's declared type, and an id outside 0 to 39
        // reaches default.
        switch (id) {
          case 0: { // com.norteren.doevstream.feature.addons.AddonManagerViewModel
            // The application context is read from the root's module on each call.
            // checkNotNullFromProvides throws a NullPointerException if that returns null, so no
            // ViewModel ever receives a null Context. The same two-line pattern repeats in every
            // case that needs a Context.
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // The sync coordinator passed last was itself built from the same AddonRepository and
            // AddonSyncRepository singletons, so the ViewModel and the coordinator hold the same
            // repository objects.
            return (T) new AddonManagerViewModel(context, singletonCImpl.addonRepositoryProvider.get(), singletonCImpl.addonSyncRepositoryProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.addonSyncCoordinatorProvider.get());
          }

          case 1: // com.norteren.doevstream.tv.ui.home.AdultViewModel
          return (T) new AdultViewModel(singletonCImpl.catalogRepositoryProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.watchProfileRepositoryProvider.get());

          case 2: // com.norteren.doevstream.tv.ui.auth.AuthViewModel
          // AuthViewModel and EmailCodeViewModel (case 5) receive the same AuthRepository
          // instance, the one TvApp and most sync repositories also use.
          return (T) new AuthViewModel(singletonCImpl.authRepositoryProvider.get());

          case 3: // com.norteren.doevstream.feature.home.CategoriesViewModel
          // Four root singletons and no Context. The ContentRatingRepository passed here is the
          // shared one built in root case 36.
          return (T) new CategoriesViewModel(singletonCImpl.catalogRepositoryProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.watchProfileRepositoryProvider.get(), singletonCImpl.contentRatingRepositoryProvider.get());

          case 4: { // com.norteren.doevstream.feature.detail.DetailViewModel
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // Fifteen arguments, matched to the constructor by position. Two of them are bare
            // Strings from different providers, the YouTube key and then the Tmdb key, so swapping
            // them would still compile; only their order protects them.
            return (T) new DetailViewModel(context, singletonCImpl.provideStremioServiceProvider.get(), singletonCImpl.profileScopedAddonsProvider.get(), singletonCImpl.myListRepositoryProvider.get(), singletonCImpl.provideGsonProvider.get(), singletonCImpl.provideYoutubeApiKeyProvider.get(), singletonCImpl.provideTmdbApiKeyProvider.get(), singletonCImpl.myListSyncRepositoryProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.contentLocalizationRepositoryProvider.get(), singletonCImpl.watchProfileRepositoryProvider.get(), singletonCImpl.traktWatchedRepositoryProvider.get(), singletonCImpl.traktRepositoryProvider.get(), singletonCImpl.contentRatingRepositoryProvider.get());
          }

          case 5: // com.norteren.doevstream.feature.settings.EmailCodeViewModel
          return (T) new EmailCodeViewModel(singletonCImpl.authRepositoryProvider.get());

          case 6: { // com.norteren.doevstream.feature.detail.EpisodeDetailViewModel
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // Receives provideOkHttpClientProvider, the base client built in root case 19, rather
            // than the Stremio or Tmdb clients that the service objects use internally.
            return (T) new EpisodeDetailViewModel(context, singletonCImpl.provideStremioServiceProvider.get(), singletonCImpl.profileScopedAddonsProvider.get(), singletonCImpl.watchHistoryRepositoryProvider.get(), singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.watchProfileRepositoryProvider.get(), singletonCImpl.contentRatingRepositoryProvider.get());
          }

          case 7: // com.norteren.doevstream.tv.ExternalPlayerViewModel
          // No Context is needed. Watch position, resume resolution, history and progress sync
          // come from the same singletons that PlayerViewModel (case 22) receives.
          return (T) new ExternalPlayerViewModel(singletonCImpl.watchPositionRepositoryProvider.get(), singletonCImpl.resumePositionResolverProvider.get(), singletonCImpl.watchHistoryRepositoryProvider.get(), singletonCImpl.watchProgressSyncRepositoryProvider.get(), singletonCImpl.provideTraktServiceProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.traktWatchedRepositoryProvider.get());

          case 8: { // com.norteren.doevstream.feature.home.HomeViewModel
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // The largest constructor, with twenty-two arguments. The first HomeViewModel built
            // forces every listed singleton to exist: catalogRepositoryProvider.get() runs root
            // case 35, which calls addonDao(), catalogCacheDao(), homeRowCacheDao() and
            // metaCacheDao() on the database from case 2, then the Stremio service (case 31) and
            // Gson (case 21).
            return (T) new HomeViewModel(context, singletonCImpl.catalogRepositoryProvider.get(), singletonCImpl.seriesRepositoryProvider.get(), singletonCImpl.provideTmdbServiceProvider.get(), singletonCImpl.watchHistoryRepositoryProvider.get(), singletonCImpl.myListRepositoryProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.provideTraktServiceProvider.get(), singletonCImpl.watchProgressSyncRepositoryProvider.get(), singletonCImpl.myListSyncRepositoryProvider.get(), singletonCImpl.traktLinkSyncRepositoryProvider.get(), singletonCImpl.userSettingsSyncRepositoryProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.settingsSyncCoordinatorProvider.get(), singletonCImpl.watchProfileRepositoryProvider.get(), singletonCImpl.contentLocalizationRepositoryProvider.get(), singletonCImpl.traktWatchedRepositoryProvider.get(), singletonCImpl.cwExclusionRepositoryProvider.get(), singletonCImpl.traktRepositoryProvider.get(), singletonCImpl.contentRatingRepositoryProvider.get(), singletonCImpl.playbackSignalsProvider.get(), singletonCImpl.traktSyncMarksProvider.get());
          }

          case 9: { // com.norteren.doevstream.feature.addons.InstallAddonViewModel
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // One of two cases that pass the component's SavedStateHandle, so each
            // InstallAddonViewModel sees the handle supplied when its ViewModelCImpl was built.
            return (T) new InstallAddonViewModel(context, viewModelCImpl.savedStateHandle, singletonCImpl.addonRepositoryProvider.get(), singletonCImpl.addonSyncRepositoryProvider.get(), singletonCImpl.appPreferencesProvider.get());
          }

          case 10: // com.norteren.doevstream.feature.iptv.handoff.IptvHandoffViewModel
          // The last argument is the one-element set from setOfHandoffExtension(), built anew for
          // each ViewModel but wrapping the shared VpnStore.
          return (T) new IptvHandoffViewModel(singletonCImpl.iptvHandoffRepositoryProvider.get(), singletonCImpl.iptvRepositoryProvider.get(), singletonCImpl.iptvSyncRepositoryProvider.get(), viewModelCImpl.setOfHandoffExtension());

          case 11: { // com.norteren.doevstream.feature.iptv.ui.IptvSettingsViewModel
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // Uses the same IptvRepository singleton as IptvViewModel, IptvWarmup, IptvExtension
            // and IptvSyncRepository.
            return (T) new IptvSettingsViewModel(context, singletonCImpl.iptvRepositoryProvider.get());
          }

          case 12: // com.norteren.doevstream.feature.iptv.sync.IptvSyncViewModel
          // Its only dependency is the IptvSyncRepository singleton, which VpnViewModel and
          // IptvViewModel also receive.
          return (T) new IptvSyncViewModel(singletonCImpl.iptvSyncRepositoryProvider.get());

          case 13: { // com.norteren.doevstream.feature.iptv.ui.IptvViewModel
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // IptvWarmup was itself built from this same IptvRepository, so the ViewModel and the
            // warmup object hold one repository instance.
            return (T) new IptvViewModel(context, singletonCImpl.iptvRepositoryProvider.get(), singletonCImpl.liveMarksRepositoryProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.provideStremioServiceProvider.get(), singletonCImpl.iptvSyncRepositoryProvider.get(), singletonCImpl.iptvWarmupProvider.get());
          }

          case 14: // com.norteren.doevstream.tv.ui.profile.KidsLockViewModel
          // AccountRepository and AuthRepository are both root singletons, and AccountRepository
          // itself holds the same AuthRepository.
          return (T) new KidsLockViewModel(singletonCImpl.accountRepositoryProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 15: // com.norteren.doevstream.feature.settings.legal.LegalViewModel
          // LegalRepository is built with the base OkHttpClient from root case 19.
          return (T) new LegalViewModel(singletonCImpl.legalRepositoryProvider.get());

          case 16: { // com.norteren.doevstream.feature.livetv.LiveGuideViewModel
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // LiveChannelPlayability was built from the same Stremio service passed a few
            // arguments later, so both hold one StremioAddonService object.
            return (T) new LiveGuideViewModel(context, singletonCImpl.liveCatalogRepositoryProvider.get(), singletonCImpl.catalogRepositoryProvider.get(), singletonCImpl.liveChannelPlayabilityProvider.get(), singletonCImpl.liveMarksRepositoryProvider.get(), singletonCImpl.youTubeLiveRepositoryProvider.get(), singletonCImpl.provideStremioServiceProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.watchProfileRepositoryProvider.get());
          }

          case 17: // com.norteren.doevstream.feature.livetv.LiveTabViewModel
          // Depends only on preferences and the profile repository, both shared singletons.
          return (T) new LiveTabViewModel(singletonCImpl.appPreferencesProvider.get(), singletonCImpl.watchProfileRepositoryProvider.get());

          case 18: // com.norteren.doevstream.tv.ui.profile.LocaleViewModel
          // ActiveProfileLanguage is shared with ProfileSelectorViewModel,
          // TvAuthBackdropViewModel, TvCastDetailViewModel and TvDetailViewModel.
          return (T) new LocaleViewModel(singletonCImpl.activeProfileLanguageProvider.get());

          case 19: // com.norteren.doevstream.feature.home.MoviesShowsProviderViewModel
          // Five singletons and no Context; the Tmdb service comes from root case 37, which
          // carries the Tmdb-specific OkHttpClient.
          return (T) new MoviesShowsProviderViewModel(singletonCImpl.provideTmdbServiceProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.watchProfileRepositoryProvider.get(), singletonCImpl.catalogRepositoryProvider.get(), singletonCImpl.contentRatingRepositoryProvider.get());

          case 20: // com.norteren.doevstream.tv.ui.home.MyStuffAddonsViewModel
          // Same three dependencies as AdultViewModel (case 1), passed in the same order.
          return (T) new MyStuffAddonsViewModel(singletonCImpl.catalogRepositoryProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.watchProfileRepositoryProvider.get());

          case 21: // com.norteren.doevstream.feature.home.PhoneTrailerSelectionViewModel
          // Receives trailerExtractorProvider, the core.trailer TrailerExtractor from root case
          // 66. The detail and TV screens use two different classes with the same simple name.
          return (T) new PhoneTrailerSelectionViewModel(singletonCImpl.trailerExtractorProvider.get(), singletonCImpl.provideTmdbServiceProvider.get(), singletonCImpl.appPreferencesProvider.get());

          case 22: { // com.norteren.doevstream.feature.player.PlayerViewModel
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // Fourteen arguments. The preferred stream source repository, last here, is passed to
            // no other ViewModel in this switch.
            return (T) new PlayerViewModel(context, singletonCImpl.watchHistoryRepositoryProvider.get(), singletonCImpl.watchPositionRepositoryProvider.get(), singletonCImpl.resumePositionResolverProvider.get(), singletonCImpl.provideTraktServiceProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.profileScopedAddonsProvider.get(), singletonCImpl.provideStremioServiceProvider.get(), singletonCImpl.provideGsonProvider.get(), singletonCImpl.watchProgressSyncRepositoryProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.traktWatchedRepositoryProvider.get(), singletonCImpl.playbackSignalsProvider.get(), singletonCImpl.preferredStreamSourceRepositoryProvider.get());
          }

          case 23: { // com.norteren.doevstream.tv.ui.profile.ProfileSelectorViewModel
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // Ten arguments spanning history, list, position and addon repositories, all of which
            // share the same CurrentProfileProvider built in root case 3.
            return (T) new ProfileSelectorViewModel(context, singletonCImpl.watchProfileRepositoryProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.provideTmdbServiceProvider.get(), singletonCImpl.activeProfileLanguageProvider.get(), singletonCImpl.watchHistoryRepositoryProvider.get(), singletonCImpl.myListRepositoryProvider.get(), singletonCImpl.watchPositionRepositoryProvider.get(), singletonCImpl.addonRepositoryProvider.get());
          }

          case 24: // com.norteren.doevstream.feature.search.SearchViewModel
          // searchHistoryDao() is not cached by the root; each call asks the database singleton
          // for the DAO again. AuthRepository receives a search history DAO from the same
          // database.
          return (T) new SearchViewModel(singletonCImpl.provideStremioServiceProvider.get(), singletonCImpl.profileScopedAddonsProvider.get(), singletonCImpl.searchHistoryDao(), singletonCImpl.provideGsonProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.contentLocalizationRepositoryProvider.get(), singletonCImpl.watchProfileRepositoryProvider.get(), singletonCImpl.provideTmdbServiceProvider.get(), singletonCImpl.contentRatingRepositoryProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 25: { // com.norteren.doevstream.feature.home.SeeAllViewModel
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // Same dependency set as CategoriesViewModel plus a Context.
            return (T) new SeeAllViewModel(context, singletonCImpl.catalogRepositoryProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.watchProfileRepositoryProvider.get(), singletonCImpl.contentRatingRepositoryProvider.get());
          }

          case 26: { // com.norteren.doevstream.feature.settings.SettingsViewModel
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // The same Context object is passed twice, as the first and ninth arguments, because
            // both come from the single local variable.
            return (T) new SettingsViewModel(context, singletonCImpl.appPreferencesProvider.get(), singletonCImpl.traktRepositoryProvider.get(), singletonCImpl.traktWatchedRepositoryProvider.get(), singletonCImpl.userSettingsSyncRepositoryProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.settingsSyncCoordinatorProvider.get(), singletonCImpl.deviceRepositoryProvider.get(), context, singletonCImpl.watchProfileRepositoryProvider.get(), singletonCImpl.watchHistoryRepositoryProvider.get(), singletonCImpl.watchProgressSyncRepositoryProvider.get());
          }

          case 27: { // com.norteren.doevstream.feature.home.ShowsViewModel
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // Uses seriesRepositoryProvider, whose SeriesRepository (root case 50) takes no
            // constructor arguments.
            return (T) new ShowsViewModel(context, singletonCImpl.seriesRepositoryProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.watchProfileRepositoryProvider.get(), singletonCImpl.contentRatingRepositoryProvider.get());
          }

          case 28: { // com.norteren.doevstream.feature.detail.TrailerViewModel
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // The context is fetched first but passed last. The extractor is
            // trailerExtractorProvider2, the feature.detail.trailer class from root case 68.
            return (T) new TrailerViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.trailerExtractorProvider2.get(), singletonCImpl.trailerFailureRepositoryProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.watchProfileRepositoryProvider.get(), context);
          }

          case 29: // com.norteren.doevstream.tv.ui.auth.TvAuthBackdropViewModel
          // Both dependencies are shared singletons; no Context is needed.
          return (T) new TvAuthBackdropViewModel(singletonCImpl.provideTmdbServiceProvider.get(), singletonCImpl.activeProfileLanguageProvider.get());

          case 30: // com.norteren.doevstream.tv.ui.home.TvBillboardTrailerViewModel
          // Uses trailerExtractorProvider3, the tv.trailer class from root case 70, the same
          // cached instance TvDetailViewModel (case 33) receives.
          return (T) new TvBillboardTrailerViewModel(singletonCImpl.trailerExtractorProvider3.get(), singletonCImpl.provideTmdbServiceProvider.get(), singletonCImpl.appPreferencesProvider.get());

          case 31: // com.norteren.doevstream.tv.ui.cast.TvCastDetailViewModel
          // The same CastDetailCache object from root case 71 is passed to every
          // TvCastDetailViewModel built by this root component.
          return (T) new TvCastDetailViewModel(singletonCImpl.provideTmdbServiceProvider.get(), singletonCImpl.castDetailCacheProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.watchProfileRepositoryProvider.get(), singletonCImpl.contentRatingRepositoryProvider.get(), singletonCImpl.activeProfileLanguageProvider.get());

          case 32: // com.norteren.doevstream.tv.util.TvDeepLinkViewModel
          // Its only dependency is the coordinator that TvMainActivity also receives through field
          // injection.
          return (T) new TvDeepLinkViewModel(singletonCImpl.tvDeepLinkCoordinatorProvider.get());

          case 33: // com.norteren.doevstream.tv.ui.TvDetailViewModel
          // Eighteen arguments with no Context. It shares trailerExtractorProvider3 with
          // TvBillboardTrailerViewModel, and the TrailerFailureRepository with TrailerViewModel.
          return (T) new TvDetailViewModel(singletonCImpl.profileScopedAddonsProvider.get(), singletonCImpl.resumePositionResolverProvider.get(), singletonCImpl.watchHistoryRepositoryProvider.get(), singletonCImpl.myListRepositoryProvider.get(), singletonCImpl.provideStremioServiceProvider.get(), singletonCImpl.provideTmdbServiceProvider.get(), singletonCImpl.provideGsonProvider.get(), singletonCImpl.traktRepositoryProvider.get(), singletonCImpl.traktWatchedRepositoryProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.trailerExtractorProvider3.get(), singletonCImpl.myListSyncRepositoryProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.activeProfileLanguageProvider.get(), singletonCImpl.trailerFailureRepositoryProvider.get(), singletonCImpl.addonRepositoryProvider.get(), singletonCImpl.watchProfileRepositoryProvider.get(), singletonCImpl.contentRatingRepositoryProvider.get());

          case 34: { // com.norteren.doevstream.tv.ui.account.TvDevicesViewModel
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // DeviceRepository is the root singleton that DeviceRegistrar and SettingsViewModel
            // also hold.
            return (T) new TvDevicesViewModel(context, singletonCImpl.deviceRepositoryProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.authRepositoryProvider.get());
          }

          case 35: { // com.norteren.doevstream.tv.ui.auth.TvPairingViewModel
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // DevicePairingRepository depends only on the Supabase client.
            return (T) new TvPairingViewModel(context, singletonCImpl.devicePairingRepositoryProvider.get());
          }

          case 36: { // com.norteren.doevstream.tv.ui.search.TvSearchViewModel
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // Same dependency shape as SearchViewModel minus the search DAO and AuthRepository,
            // plus a Context.
            return (T) new TvSearchViewModel(context, singletonCImpl.provideStremioServiceProvider.get(), singletonCImpl.profileScopedAddonsProvider.get(), singletonCImpl.provideGsonProvider.get(), singletonCImpl.contentLocalizationRepositoryProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.watchProfileRepositoryProvider.get(), singletonCImpl.provideTmdbServiceProvider.get(), singletonCImpl.contentRatingRepositoryProvider.get());
          }

          case 37: { // com.norteren.doevstream.feature.updater.UpdateViewModel
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // UpdateStore and ApkUpdater are separate singletons (root cases 73 and 74), each
            // built from the application context.
            return (T) new UpdateViewModel(context, singletonCImpl.updateStoreProvider.get(), singletonCImpl.apkUpdaterProvider.get());
          }

          case 38: { // com.norteren.doevstream.feature.vpn.ui.VpnViewModel
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // storeProvider holds the VpnStore singleton, the same store that handoff() and
            // vaultSection() wrap for the IPTV code.
            return (T) new VpnViewModel(context, singletonCImpl.storeProvider.get(), singletonCImpl.controllerProvider.get(), singletonCImpl.iptvSyncRepositoryProvider.get());
          }

          case 39: { // com.norteren.doevstream.feature.settings.WelcomeViewModel
            // Preferences are read before the context, matching the constructor's parameter order
            // (preferences, then context).
            AppPreferences preferences = singletonCImpl.appPreferencesProvider.get();
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            return (T) new WelcomeViewModel(preferences, context);
          }

          // Reached only if a provider was created with an id that has no case. The AssertionError
          // carries that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Retained component. It holds one ActivityRetainedLifecycle for its lifetime and hands out
   * activity and ViewModel builders tied to itself.
   */
  public static final class ActivityRetainedCImpl extends TvApp_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    public ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      // The holder is passed to initialize, but only the lifecycle provider is set up there.
      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck caches the lifecycle on first get(), so repeated calls to
      // getActivityRetainedLifecycle() on this component return the same object.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // The first call creates the lifecycle through case 0 below; later calls return that same
      // object.
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * A single-case variant of the switching pattern. Only id 0 is valid, and any other id throws
     * AssertionError.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Service component. It stores the root reference and declares no bindings or injection methods,
   * so a service reaches singletons only through the root.
   */
  public static final class ServiceCImpl extends TvApp_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    public ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;
    }
  }

  /**
   * Root component. It owns one DoubleCheck-wrapped provider per shared object, builds each lazily
   * through its SwitchingProvider, exposes several objects directly, and injects TvApp and
   * BootReceiver.
   */
  public static final class SingletonCImpl extends TvApp_HiltComponents.SingletonC {
    private final ApplicationContextModule applicationContextModule;

    private final SingletonCImpl singletonCImpl = this;

    /**
     * All provider fields are package-private and assigned by the four initialize methods. The
     * order of assignment does not matter, because no get() runs until the constructor has
     * returned.
     */
    Provider<DoevDatabase> provideDatabaseProvider;

    Provider<AppPreferences> appPreferencesProvider;

    Provider<CurrentProfileProvider> currentProfileProvider;

    Provider<WatchHistoryRepository> watchHistoryRepositoryProvider;

    Provider<TvRecommendationsManager> tvRecommendationsManagerProvider;

    Provider<IptvDatabase> provideIptvDatabaseProvider;

    Provider<IptvVault> iptvVaultProvider;

    Provider<SyncLedger> syncLedgerProvider;

    Provider<IptvRepository> iptvRepositoryProvider;

    Provider<IptvExtension> iptvExtensionProvider;

    Provider<IptvWarmup> iptvWarmupProvider;

    Provider<SupabaseClient> provideSupabaseClientProvider;

    Provider<AuthRepository> authRepositoryProvider;

    Provider<SyncQueueRepository> syncQueueRepositoryProvider;

    Provider<DeviceRepository> deviceRepositoryProvider;

    Provider<DeviceRegistrar> deviceRegistrarProvider;

    Provider<NetworkConnectivityMonitor> networkConnectivityMonitorProvider;

    Provider<HttpLoggingInterceptor> provideLoggingInterceptorProvider;

    /**
     * There are three OkHttpClient fields: the base client (id 19), the Stremio client (id 32,
     * built from the base client) and the Tmdb client (id 38). They share a type, so code must
     * pick the right field by name.
     */
    Provider<OkHttpClient> provideOkHttpClientProvider;

    Provider<Gson> provideGsonProvider;

    /**
     * Four Provider<String> fields exist: Trakt client id (22), Trakt client secret (25), Tmdb key
     * (39) and YouTube key (43). Swapping one for another compiles cleanly and passes the wrong
     * value.
     */
    Provider<String> provideTraktClientIdProvider;

    Provider<TraktAuthInterceptor> traktAuthInterceptorProvider;

    Provider<TraktService> provideTraktServiceProvider;

    Provider<TraktLinkSyncRepository> traktLinkSyncRepositoryProvider;

    Provider<String> provideTraktClientSecretProvider;

    Provider<TraktRepository> traktRepositoryProvider;

    Provider<WatchProfileRepository> watchProfileRepositoryProvider;

    Provider<TvDeepLinkCoordinator> tvDeepLinkCoordinatorProvider;

    Provider<PlayRequestRepository> playRequestRepositoryProvider;

    Provider<SendToTvReceiver> sendToTvReceiverProvider;

    Provider<AddonRepository> addonRepositoryProvider;

    Provider<StremioAddonService> provideStremioServiceProvider;

    Provider<OkHttpClient> provideStremioOkHttpClientProvider;

    Provider<AddonSyncRepository> addonSyncRepositoryProvider;

    Provider<AddonSyncCoordinator> addonSyncCoordinatorProvider;

    Provider<CatalogRepository> catalogRepositoryProvider;

    Provider<ContentRatingRepository> contentRatingRepositoryProvider;

    Provider<TmdbService> provideTmdbServiceProvider;

    Provider<OkHttpClient> provideTmdbOkHttpClientProvider;

    Provider<String> provideTmdbApiKeyProvider;

    Provider<RoomRatingCacheStore> roomRatingCacheStoreProvider;

    Provider<ProfileScopedAddons> profileScopedAddonsProvider;

    Provider<MyListRepository> myListRepositoryProvider;

    Provider<String> provideYoutubeApiKeyProvider;

    Provider<MyListSyncRepository> myListSyncRepositoryProvider;

    Provider<ContentLocalizationRepository> contentLocalizationRepositoryProvider;

    Provider<TraktWatchedRepository> traktWatchedRepositoryProvider;

    Provider<WatchPositionRepository> watchPositionRepositoryProvider;

    Provider<ResumePositionResolver> resumePositionResolverProvider;

    Provider<WatchProgressSyncRepository> watchProgressSyncRepositoryProvider;

    Provider<SeriesRepository> seriesRepositoryProvider;

    Provider<UserSettingsSyncRepository> userSettingsSyncRepositoryProvider;

    Provider<SettingsSyncCoordinator> settingsSyncCoordinatorProvider;

    Provider<CwExclusionRepository> cwExclusionRepositoryProvider;

    Provider<PlaybackSignals> playbackSignalsProvider;

    Provider<TraktSyncMarks> traktSyncMarksProvider;

    Provider<IptvHandoffRepository> iptvHandoffRepositoryProvider;

    Provider<LiveMarksRepository> liveMarksRepositoryProvider;

    Provider<IptvSyncRepository> iptvSyncRepositoryProvider;

    /**
     * The single VpnStore behind VpnViewModel, handoff() and vaultSection(). It is built by
     * VpnModule_StoreFactory in case 59.
     */
    Provider<VpnStore> storeProvider;

    Provider<AccountRepository> accountRepositoryProvider;

    Provider<LegalRepository> legalRepositoryProvider;

    Provider<LiveCatalogRepository> liveCatalogRepositoryProvider;

    Provider<LiveChannelPlayability> liveChannelPlayabilityProvider;

    Provider<YouTubeLiveRepository> youTubeLiveRepositoryProvider;

    Provider<ActiveProfileLanguage> activeProfileLanguageProvider;

    /**
     * There are three TrailerExtractor classes in different packages: core.trailer (this field, id
     * 66), feature.detail.trailer (Provider2, id 68) and tv.trailer (Provider3, id 70). The
     * numbered suffixes are the only thing telling the fields apart.
     */
    Provider<TrailerExtractor> trailerExtractorProvider;

    Provider<PreferredStreamSourceRepository> preferredStreamSourceRepositoryProvider;

    Provider<com.norteren.doevstream.feature.detail.trailer.TrailerExtractor> trailerExtractorProvider2;

    Provider<TrailerFailureRepository> trailerFailureRepositoryProvider;

    Provider<com.norteren.doevstream.tv.trailer.TrailerExtractor> trailerExtractorProvider3;

    Provider<CastDetailCache> castDetailCacheProvider;

    Provider<DevicePairingRepository> devicePairingRepositoryProvider;

    Provider<UpdateStore> updateStoreProvider;

    Provider<ApkUpdater> apkUpdaterProvider;

    Provider<VpnController> controllerProvider;

    public SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      // The four initialize calls must all finish before the component is used; any provider field
      // still null would throw a NullPointerException on the first get() that reaches it.
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);
      initialize3(applicationContextModuleParam);
      initialize4(applicationContextModuleParam);

    }

    public Set<VaultSection> setOfVaultSection() {
      // Produces a one-element set wrapping vaultSection(), which IptvSyncRepository (case 57)
      // receives. A new set is made per call, but since the repository is cached, this runs once
      // per root.
      return Collections.singleton(vaultSection());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // Ids do not follow field order. The database is id 2, preferences id 4, and the first two
      // fields assigned use ids 2 and 4, while tvRecommendationsManagerProvider, set fifth, uses
      // id 0. Laziness makes this harmless.
      this.provideDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<DoevDatabase>(singletonCImpl, 2));
      this.appPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<AppPreferences>(singletonCImpl, 4));
      this.currentProfileProvider = DoubleCheck.provider(new SwitchingProvider<CurrentProfileProvider>(singletonCImpl, 3));
      // WatchHistoryRepository (id 1) needs currentProfileProvider and the database; both are
      // assigned just above, though only the first get() actually reads them.
      this.watchHistoryRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<WatchHistoryRepository>(singletonCImpl, 1));
      this.tvRecommendationsManagerProvider = DoubleCheck.provider(new SwitchingProvider<TvRecommendationsManager>(singletonCImpl, 0));
      this.provideIptvDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<IptvDatabase>(singletonCImpl, 7));
      this.iptvVaultProvider = DoubleCheck.provider(new SwitchingProvider<IptvVault>(singletonCImpl, 8));
      this.syncLedgerProvider = DoubleCheck.provider(new SwitchingProvider<SyncLedger>(singletonCImpl, 9));
      this.iptvRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<IptvRepository>(singletonCImpl, 6));
      this.iptvExtensionProvider = DoubleCheck.provider(new SwitchingProvider<IptvExtension>(singletonCImpl, 5));
      this.iptvWarmupProvider = DoubleCheck.provider(new SwitchingProvider<IptvWarmup>(singletonCImpl, 10));
      this.provideSupabaseClientProvider = DoubleCheck.provider(new SwitchingProvider<SupabaseClient>(singletonCImpl, 11));
      this.authRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuthRepository>(singletonCImpl, 13));
      this.syncQueueRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SyncQueueRepository>(singletonCImpl, 12));
      this.deviceRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DeviceRepository>(singletonCImpl, 15));
      this.deviceRegistrarProvider = DoubleCheck.provider(new SwitchingProvider<DeviceRegistrar>(singletonCImpl, 14));
      this.networkConnectivityMonitorProvider = DoubleCheck.provider(new SwitchingProvider<NetworkConnectivityMonitor>(singletonCImpl, 16));
      this.provideLoggingInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<HttpLoggingInterceptor>(singletonCImpl, 20));
      // The base OkHttpClient depends only on the logging interceptor (id 20). Traktservice,
      // EpisodeDetailViewModel, LegalRepository and the Stremio client all build on this one
      // instance.
      this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 19));
      this.provideGsonProvider = DoubleCheck.provider(new SwitchingProvider<Gson>(singletonCImpl, 21));
      this.provideTraktClientIdProvider = DoubleCheck.provider(new SwitchingProvider<String>(singletonCImpl, 22));
      // A single cached TraktAuthInterceptor goes both into TraktService (case 18) and into
      // TraktRepository (case 17), so both hold the same interceptor object.
      this.traktAuthInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<TraktAuthInterceptor>(singletonCImpl, 23));
      this.provideTraktServiceProvider = DoubleCheck.provider(new SwitchingProvider<TraktService>(singletonCImpl, 18));
      this.traktLinkSyncRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<TraktLinkSyncRepository>(singletonCImpl, 24));
      this.provideTraktClientSecretProvider = DoubleCheck.provider(new SwitchingProvider<String>(singletonCImpl, 25));
    }

    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      // traktRepositoryProvider sits in initialize2 but uses id 17. Its case reads the Trakt
      // client secret provider assigned at the end of initialize, which is in place before any
      // get().
      this.traktRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<TraktRepository>(singletonCImpl, 17));
      this.watchProfileRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<WatchProfileRepository>(singletonCImpl, 26));
      this.tvDeepLinkCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<TvDeepLinkCoordinator>(singletonCImpl, 27));
      this.playRequestRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PlayRequestRepository>(singletonCImpl, 29));
      this.sendToTvReceiverProvider = DoubleCheck.provider(new SwitchingProvider<SendToTvReceiver>(singletonCImpl, 28));
      this.provideStremioOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 32));
      // The Stremio service is id 31 and its client id 32. The service case calls the client
      // provider, which in turn calls the base client provider, so the first service request
      // builds up to three objects.
      this.provideStremioServiceProvider = DoubleCheck.provider(new SwitchingProvider<StremioAddonService>(singletonCImpl, 31));
      this.addonRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AddonRepository>(singletonCImpl, 30));
      this.addonSyncRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AddonSyncRepository>(singletonCImpl, 33));
      this.addonSyncCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<AddonSyncCoordinator>(singletonCImpl, 34));
      this.catalogRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<CatalogRepository>(singletonCImpl, 35));
      this.provideTmdbApiKeyProvider = DoubleCheck.provider(new SwitchingProvider<String>(singletonCImpl, 39));
      this.provideTmdbOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 38));
      // TmdbService (id 37) is built on the Tmdb client (id 38), which takes the logging
      // interceptor and the Tmdb key (id 39).
      this.provideTmdbServiceProvider = DoubleCheck.provider(new SwitchingProvider<TmdbService>(singletonCImpl, 37));
      this.roomRatingCacheStoreProvider = DoubleCheck.provider(new SwitchingProvider<RoomRatingCacheStore>(singletonCImpl, 40));
      this.contentRatingRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ContentRatingRepository>(singletonCImpl, 36));
      this.profileScopedAddonsProvider = DoubleCheck.provider(new SwitchingProvider<ProfileScopedAddons>(singletonCImpl, 41));
      this.myListRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MyListRepository>(singletonCImpl, 42));
      this.provideYoutubeApiKeyProvider = DoubleCheck.provider(new SwitchingProvider<String>(singletonCImpl, 43));
      this.myListSyncRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MyListSyncRepository>(singletonCImpl, 44));
      this.contentLocalizationRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ContentLocalizationRepository>(singletonCImpl, 45));
      this.traktWatchedRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<TraktWatchedRepository>(singletonCImpl, 46));
      this.watchPositionRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<WatchPositionRepository>(singletonCImpl, 47));
      // watchProgressSyncRepositoryProvider is assigned before resumePositionResolverProvider,
      // which uses it. Their ids, 49 and 48, run the other way, and both orders are fine because
      // creation waits for get().
      this.watchProgressSyncRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<WatchProgressSyncRepository>(singletonCImpl, 49));
      this.resumePositionResolverProvider = DoubleCheck.provider(new SwitchingProvider<ResumePositionResolver>(singletonCImpl, 48));
    }

    @SuppressWarnings("unchecked")
    private void initialize3(final ApplicationContextModule applicationContextModuleParam) {
      this.seriesRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SeriesRepository>(singletonCImpl, 50));
      this.userSettingsSyncRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UserSettingsSyncRepository>(singletonCImpl, 51));
      this.settingsSyncCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<SettingsSyncCoordinator>(singletonCImpl, 52));
      this.cwExclusionRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<CwExclusionRepository>(singletonCImpl, 53));
      this.playbackSignalsProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackSignals>(singletonCImpl, 54));
      this.traktSyncMarksProvider = DoubleCheck.provider(new SwitchingProvider<TraktSyncMarks>(singletonCImpl, 55));
      this.iptvHandoffRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<IptvHandoffRepository>(singletonCImpl, 56));
      this.liveMarksRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<LiveMarksRepository>(singletonCImpl, 58));
      this.storeProvider = DoubleCheck.provider(new SwitchingProvider<VpnStore>(singletonCImpl, 59));
      // iptvSyncRepositoryProvider follows storeProvider because its case calls
      // setOfVaultSection(), which reads storeProvider. That field is read only at get() time,
      // after construction.
      this.iptvSyncRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<IptvSyncRepository>(singletonCImpl, 57));
      this.accountRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AccountRepository>(singletonCImpl, 60));
      this.legalRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<LegalRepository>(singletonCImpl, 61));
      this.liveCatalogRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<LiveCatalogRepository>(singletonCImpl, 62));
      this.liveChannelPlayabilityProvider = DoubleCheck.provider(new SwitchingProvider<LiveChannelPlayability>(singletonCImpl, 63));
      this.youTubeLiveRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<YouTubeLiveRepository>(singletonCImpl, 64));
      this.activeProfileLanguageProvider = DoubleCheck.provider(new SwitchingProvider<ActiveProfileLanguage>(singletonCImpl, 65));
      this.trailerExtractorProvider = DoubleCheck.provider(new SwitchingProvider<TrailerExtractor>(singletonCImpl, 66));
      this.preferredStreamSourceRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PreferredStreamSourceRepository>(singletonCImpl, 67));
      this.trailerExtractorProvider2 = DoubleCheck.provider(new SwitchingProvider<com.norteren.doevstream.feature.detail.trailer.TrailerExtractor>(singletonCImpl, 68));
      this.trailerFailureRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<TrailerFailureRepository>(singletonCImpl, 69));
      this.trailerExtractorProvider3 = DoubleCheck.provider(new SwitchingProvider<com.norteren.doevstream.tv.trailer.TrailerExtractor>(singletonCImpl, 70));
      this.castDetailCacheProvider = DoubleCheck.provider(new SwitchingProvider<CastDetailCache>(singletonCImpl, 71));
      this.devicePairingRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DevicePairingRepository>(singletonCImpl, 72));
      this.updateStoreProvider = DoubleCheck.provider(new SwitchingProvider<UpdateStore>(singletonCImpl, 73));
      this.apkUpdaterProvider = DoubleCheck.provider(new SwitchingProvider<ApkUpdater>(singletonCImpl, 74));
    }

    @SuppressWarnings("unchecked")
    private void initialize4(final ApplicationContextModule applicationContextModuleParam) {
      // The last provider, id 75, closes the singleton id range 0 to 75 used by the switch below.
      this.controllerProvider = DoubleCheck.provider(new SwitchingProvider<VpnController>(singletonCImpl, 75));
    }

    @Override
    public void injectTvApp(TvApp tvApp) {
      // Public injection entry for the Application object. The private helper does the field
      // assignments.
      injectTvApp2(tvApp);
    }

    @Override
    public void injectBootReceiver(BootReceiver bootReceiver) {
      // Public injection entry for BootReceiver. It sets one field through its MembersInjector.
      injectBootReceiver2(bootReceiver);
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // Empty set: no contributions are made to this flag set, so the fragment context behaviour
      // it controls stays at the library's default.
      return Collections.emptySet();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each call returns a new builder for a retained component beneath this root.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Each call returns a new builder; the service component it creates references only this
      // root.
      return new ServiceCBuilder(singletonCImpl);
    }

    @Override
    public IptvRepository iptvRepository() {
      // Exposes the cached IptvRepository directly to callers that hold the component; the
      // instance is the same one injected elsewhere.
      return iptvRepositoryProvider.get();
    }

    @Override
    public IptvExtension iptvExtension() {
      // Returns the cached IptvExtension. Its case builds it from the same IptvRepository
      // singleton.
      return iptvExtensionProvider.get();
    }

    @Override
    public IptvWarmup iptvWarmup() {
      // Returns the cached IptvWarmup, built from IptvRepository and AppPreferences on first use.
      return iptvWarmupProvider.get();
    }

    private BootReceiver injectBootReceiver2(BootReceiver instance) {
      // The first get() here builds TvRecommendationsManager, which also builds
      // WatchHistoryRepository and CatalogRepository if nothing has requested them yet.
      BootReceiver_MembersInjector.injectTvRecommendationsManager(instance, tvRecommendationsManagerProvider.get());
      return instance;
    }

    public HandoffExtension handoff() {
      // Not cached here. Each call runs the VpnModule factory again on the cached VpnStore, so the
      // result has whatever identity that factory method gives it.
      return VpnModule_HandoffFactory.handoff(storeProvider.get());
    }

    public VaultSection vaultSection() {
      // Like handoff(), this calls its factory on each invocation, with the shared VpnStore as
      // input.
      return VpnModule_VaultSectionFactory.vaultSection(storeProvider.get());
    }

    private TvApp injectTvApp2(TvApp instance) {
      // The gets run in order, so creating TvApp's fields first builds the Supabase client, then
      // SyncQueueRepository (which builds AuthRepository), DeviceRegistrar (which builds
      // DeviceRepository), the connectivity monitor, TraktRepository with its Trakt chain, and
      // finally AppPreferences, which by then already exists.
      TvApp_MembersInjector.injectSupabase(instance, provideSupabaseClientProvider.get());
      TvApp_MembersInjector.injectSyncQueue(instance, syncQueueRepositoryProvider.get());
      TvApp_MembersInjector.injectDeviceRegistrar(instance, deviceRegistrarProvider.get());
      TvApp_MembersInjector.injectNetworkMonitor(instance, networkConnectivityMonitorProvider.get());
      TvApp_MembersInjector.injectTraktRepository(instance, traktRepositoryProvider.get());
      TvApp_MembersInjector.injectAppPreferences(instance, appPreferencesProvider.get());
      return instance;
    }

    public WatchHistoryDao watchHistoryDao() {
      // The DAO accessors are unscoped. Each call passes the cached DoevDatabase to the module's
      // factory method; only the database, not the DAO, is cached by this component.
      return DatabaseModule_ProvideWatchHistoryDaoFactory.provideWatchHistoryDao(provideDatabaseProvider.get());
    }

    public WatchPositionDao watchPositionDao() {
      return DatabaseModule_ProvideWatchPositionDaoFactory.provideWatchPositionDao(provideDatabaseProvider.get());
    }

    public AddonDao addonDao() {
      return DatabaseModule_ProvideAddonDaoFactory.provideAddonDao(provideDatabaseProvider.get());
    }

    public CatalogCacheDao catalogCacheDao() {
      return DatabaseModule_ProvideCatalogCacheDaoFactory.provideCatalogCacheDao(provideDatabaseProvider.get());
    }

    public HomeRowCacheDao homeRowCacheDao() {
      return DatabaseModule_ProvideHomeRowCacheDaoFactory.provideHomeRowCacheDao(provideDatabaseProvider.get());
    }

    public MetaCacheDao metaCacheDao() {
      return DatabaseModule_ProvideMetaCacheDaoFactory.provideMetaCacheDao(provideDatabaseProvider.get());
    }

    public MyListDao myListDao() {
      return DatabaseModule_ProvideMyListDaoFactory.provideMyListDao(provideDatabaseProvider.get());
    }

    public ContentRatingCacheDao contentRatingCacheDao() {
      return DatabaseModule_ProvideContentRatingCacheDaoFactory.provideContentRatingCacheDao(provideDatabaseProvider.get());
    }

    public SearchHistoryDao searchHistoryDao() {
      // Called from two places: AuthRepository (case 13) and SearchViewModel (case 24) both get
      // their search history DAO through here.
      return DatabaseModule_ProvideSearchHistoryDaoFactory.provideSearchHistoryDao(provideDatabaseProvider.get());
    }

    public PreferredStreamSourceDao preferredStreamSourceDao() {
      return DatabaseModule_ProvidePreferredStreamSourceDaoFactory.providePreferredStreamSourceDao(provideDatabaseProvider.get());
    }

    public PendingSyncOpDao pendingSyncOpDao() {
      // Used only by SyncQueueRepository (case 12), the repository that most sync repositories
      // below share.
      return DatabaseModule_ProvidePendingSyncOpDaoFactory.providePendingSyncOpDao(provideDatabaseProvider.get());
    }

    @SuppressWarnings("unchecked")
    public static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @Override
      public T get() {
        // An id without a case reaches default and throws AssertionError. Cases read other
        // singletons through the root's providers, so building one object can start a chain of
        // first-time constructions.
        switch (id) {
          case 0: { // com.norteren.doevstream.feature.home.TvRecommendationsManager
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // Id 0. It is built from the same WatchHistoryRepository and CatalogRepository
            // singletons that the home screens use.
            return (T) new TvRecommendationsManager(context, singletonCImpl.watchHistoryRepositoryProvider.get(), singletonCImpl.catalogRepositoryProvider.get());
          }

          case 1: // com.norteren.doevstream.core.database.repository.WatchHistoryRepository
          // Combines an unscoped DAO with the shared CurrentProfileProvider.
          // WatchPositionRepository, MyListRepository and PreferredStreamSourceRepository follow
          // the same two-argument pattern.
          return (T) new WatchHistoryRepository(singletonCImpl.watchHistoryDao(), singletonCImpl.currentProfileProvider.get());

          case 2: { // com.norteren.doevstream.core.database.DoevDatabase
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // The database comes from DatabaseModule with the application context; every DAO
            // accessor above reads this cached instance.
            return (T) DatabaseModule_ProvideDatabaseFactory.provideDatabase(context);
          }

          case 3: // com.norteren.doevstream.core.database.profile.CurrentProfileProvider
          // The profile source shared by many repositories, including the watch history, addon,
          // catalog, list, position and stream-source repositories and ResumePositionResolver. It
          // is built from AppPreferences, so preferences are constructed first.
          return (T) new CurrentProfileProvider(singletonCImpl.appPreferencesProvider.get());

          case 4: { // com.norteren.doevstream.core.database.datastore.AppPreferences
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // AppPreferences needs only the application context, which makes it a common first
            // object in many construction chains.
            return (T) new AppPreferences(context);
          }

          case 5: // com.norteren.doevstream.feature.iptv.IptvExtension
          // Wraps the same cached IptvRepository that iptvRepository() returns.
          return (T) new IptvExtension(singletonCImpl.iptvRepositoryProvider.get());

          case 6: { // com.norteren.doevstream.feature.iptv.data.IptvRepository
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // IptvVault and SyncLedger created here are the same instances later passed to
            // IptvSyncRepository (case 57).
            return (T) new IptvRepository(context, singletonCImpl.provideIptvDatabaseProvider.get(), singletonCImpl.iptvVaultProvider.get(), singletonCImpl.syncLedgerProvider.get());
          }

          case 7: { // com.norteren.doevstream.feature.iptv.data.IptvDatabase
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // The IPTV database is separate from DoevDatabase and comes from IptvDatabaseModule.
            return (T) IptvDatabaseModule_ProvideIptvDatabaseFactory.provideIptvDatabase(context);
          }

          case 8: { // com.norteren.doevstream.feature.iptv.data.IptvVault
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            return (T) new IptvVault(context);
          }

          case 9: { // com.norteren.doevstream.feature.iptv.sync.SyncLedger
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            return (T) new SyncLedger(context);
          }

          case 10: // com.norteren.doevstream.feature.iptv.data.IptvWarmup
          return (T) new IptvWarmup(singletonCImpl.iptvRepositoryProvider.get(), singletonCImpl.appPreferencesProvider.get());

          case 11: // io.github.jan.supabase.SupabaseClient
          // The client factory takes no inputs. Every Supabase-backed repository below shares this
          // one cached client.
          return (T) SupabaseModule_ProvideSupabaseClientFactory.provideSupabaseClient();

          case 12: // com.norteren.doevstream.core.supabase.SyncQueueRepository
          // Builds AuthRepository on its first get() if it is not built yet. DeviceRepository, the
          // sync repositories and AccountRepository then pass this same queue along.
          return (T) new SyncQueueRepository(singletonCImpl.pendingSyncOpDao(), singletonCImpl.provideSupabaseClientProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 13: // com.norteren.doevstream.core.supabase.AuthRepository
          // Needs the Supabase client, a search history DAO and preferences, so building it can
          // also create the database on first use.
          return (T) new AuthRepository(singletonCImpl.provideSupabaseClientProvider.get(), singletonCImpl.searchHistoryDao(), singletonCImpl.appPreferencesProvider.get());

          case 14: // com.norteren.doevstream.core.supabase.DeviceRegistrar
          // DeviceRegistrar holds the same DeviceRepository object that TvDevicesViewModel and
          // SettingsViewModel receive.
          return (T) new DeviceRegistrar(singletonCImpl.authRepositoryProvider.get(), singletonCImpl.deviceRepositoryProvider.get(), singletonCImpl.appPreferencesProvider.get());

          case 15: // com.norteren.doevstream.core.supabase.DeviceRepository
          return (T) new DeviceRepository(singletonCImpl.provideSupabaseClientProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.syncQueueRepositoryProvider.get());

          case 16: { // com.norteren.doevstream.core.network.NetworkConnectivityMonitor
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            return (T) new NetworkConnectivityMonitor(context);
          }

          case 17: // com.norteren.doevstream.feature.settings.TraktRepository
          // Seven arguments. The Trakt client id (22) and secret (25) are both Strings and are
          // passed in that order.
          return (T) new TraktRepository(singletonCImpl.provideTraktServiceProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.traktAuthInterceptorProvider.get(), singletonCImpl.traktLinkSyncRepositoryProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.provideTraktClientIdProvider.get(), singletonCImpl.provideTraktClientSecretProvider.get());

          case 18: // com.norteren.doevstream.core.network.api.TraktService
          // Builds on the base client (19), Gson (21), the client id (22) and the shared auth
          // interceptor (23).
          return (T) NetworkModule_ProvideTraktServiceFactory.provideTraktService(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideGsonProvider.get(), singletonCImpl.provideTraktClientIdProvider.get(), singletonCImpl.traktAuthInterceptorProvider.get());

          case 19: // okhttp3.OkHttpClient
          return (T) NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient(singletonCImpl.provideLoggingInterceptorProvider.get());

          case 20: // okhttp3.logging.HttpLoggingInterceptor
          // The interceptor is shared by the base client and the Tmdb client (case 38).
          return (T) NetworkModule_ProvideLoggingInterceptorFactory.provideLoggingInterceptor();

          case 21: // com.google.gson.Gson
          return (T) NetworkModule_ProvideGsonFactory.provideGson();

          case 22: // java.lang.String
          return (T) ApiKeysModule_ProvideTraktClientIdFactory.provideTraktClientId();

          case 23: // com.norteren.doevstream.core.network.interceptor.TraktAuthInterceptor
          return (T) new TraktAuthInterceptor();

          case 24: // com.norteren.doevstream.core.supabase.TraktLinkSyncRepository
          return (T) new TraktLinkSyncRepository(singletonCImpl.provideSupabaseClientProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.syncQueueRepositoryProvider.get());

          case 25: // java.lang.String
          return (T) ApiKeysModule_ProvideTraktClientSecretFactory.provideTraktClientSecret();

          case 26: // com.norteren.doevstream.core.supabase.WatchProfileRepository
          return (T) new WatchProfileRepository(singletonCImpl.provideSupabaseClientProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.syncQueueRepositoryProvider.get());

          case 27: // com.norteren.doevstream.tv.util.TvDeepLinkCoordinator
          // No dependencies. Sharing one instance between TvMainActivity and TvDeepLinkViewModel
          // relies entirely on this DoubleCheck cache.
          return (T) new TvDeepLinkCoordinator();

          case 28: // com.norteren.doevstream.tv.SendToTvReceiver
          // Built from AuthRepository, preferences and PlayRequestRepository (case 29), which is
          // the next case and is built first if needed.
          return (T) new SendToTvReceiver(singletonCImpl.authRepositoryProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.playRequestRepositoryProvider.get());

          case 29: // com.norteren.doevstream.core.supabase.PlayRequestRepository
          return (T) new PlayRequestRepository(singletonCImpl.provideSupabaseClientProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 30: // com.norteren.doevstream.feature.addons.AddonRepository
          // Uses the Stremio service from case 31, which sits on the Stremio client from case 32.
          return (T) new AddonRepository(singletonCImpl.addonDao(), singletonCImpl.provideStremioServiceProvider.get(), singletonCImpl.provideGsonProvider.get(), singletonCImpl.currentProfileProvider.get());

          case 31: // com.norteren.doevstream.core.network.api.StremioAddonService
          return (T) NetworkModule_ProvideStremioServiceFactory.provideStremioService(singletonCImpl.provideStremioOkHttpClientProvider.get(), singletonCImpl.provideGsonProvider.get());

          case 32: // okhttp3.OkHttpClient
          // The Stremio client is derived from the base OkHttpClient passed in here.
          return (T) NetworkModule_ProvideStremioOkHttpClientFactory.provideStremioOkHttpClient(singletonCImpl.provideOkHttpClientProvider.get());

          case 33: // com.norteren.doevstream.core.supabase.AddonSyncRepository
          return (T) new AddonSyncRepository(singletonCImpl.provideSupabaseClientProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.syncQueueRepositoryProvider.get());

          case 34: // com.norteren.doevstream.feature.addons.AddonSyncCoordinator
          // Six arguments. The AddonRepository and AddonSyncRepository here are the same objects
          // passed to AddonManagerViewModel.
          return (T) new AddonSyncCoordinator(singletonCImpl.addonRepositoryProvider.get(), singletonCImpl.addonSyncRepositoryProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.syncQueueRepositoryProvider.get(), singletonCImpl.networkConnectivityMonitorProvider.get());

          case 35: // com.norteren.doevstream.feature.home.CatalogRepository
          // Calls four unscoped DAO accessors on the shared database, plus the Stremio service,
          // Gson and the profile provider.
          return (T) new CatalogRepository(singletonCImpl.addonDao(), singletonCImpl.catalogCacheDao(), singletonCImpl.homeRowCacheDao(), singletonCImpl.metaCacheDao(), singletonCImpl.provideStremioServiceProvider.get(), singletonCImpl.provideGsonProvider.get(), singletonCImpl.currentProfileProvider.get());

          case 36: // com.norteren.doevstream.core.network.ContentRatingRepository
          // Combines the Tmdb service with the Room-backed rating cache from case 40, which wraps
          // contentRatingCacheDao().
          return (T) new ContentRatingRepository(singletonCImpl.provideTmdbServiceProvider.get(), singletonCImpl.roomRatingCacheStoreProvider.get());

          case 37: // com.norteren.doevstream.core.network.api.TmdbService
          return (T) NetworkModule_ProvideTmdbServiceFactory.provideTmdbService(singletonCImpl.provideTmdbOkHttpClientProvider.get(), singletonCImpl.provideGsonProvider.get());

          case 38: // okhttp3.OkHttpClient
          // Two inputs: the logging interceptor shared with the base client and the Tmdb key
          // String from case 39.
          return (T) NetworkModule_ProvideTmdbOkHttpClientFactory.provideTmdbOkHttpClient(singletonCImpl.provideLoggingInterceptorProvider.get(), singletonCImpl.provideTmdbApiKeyProvider.get());

          case 39: // java.lang.String
          return (T) ApiKeysModule_ProvideTmdbApiKeyFactory.provideTmdbApiKey();

          case 40: // com.norteren.doevstream.core.database.RoomRatingCacheStore
          return (T) new RoomRatingCacheStore(singletonCImpl.contentRatingCacheDao());

          case 41: // com.norteren.doevstream.core.database.profile.ProfileScopedAddons
          return (T) new ProfileScopedAddons(singletonCImpl.addonDao(), singletonCImpl.currentProfileProvider.get());

          case 42: // com.norteren.doevstream.core.database.repository.MyListRepository
          return (T) new MyListRepository(singletonCImpl.myListDao(), singletonCImpl.currentProfileProvider.get());

          case 43: // java.lang.String
          return (T) ApiKeysModule_ProvideYoutubeApiKeyFactory.provideYoutubeApiKey();

          case 44: // com.norteren.doevstream.core.supabase.MyListSyncRepository
          return (T) new MyListSyncRepository(singletonCImpl.provideSupabaseClientProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.syncQueueRepositoryProvider.get());

          case 45: // com.norteren.doevstream.core.network.ContentLocalizationRepository
          return (T) new ContentLocalizationRepository(singletonCImpl.provideTmdbServiceProvider.get());

          case 46: // com.norteren.doevstream.core.supabase.TraktWatchedRepository
          return (T) new TraktWatchedRepository(singletonCImpl.provideSupabaseClientProvider.get());

          case 47: // com.norteren.doevstream.core.database.repository.WatchPositionRepository
          return (T) new WatchPositionRepository(singletonCImpl.watchPositionDao(), singletonCImpl.currentProfileProvider.get());

          case 48: // com.norteren.doevstream.core.supabase.ResumePositionResolver
          // Depends on WatchPositionRepository (47) and WatchProgressSyncRepository (49), so its
          // first get() may build both plus AuthRepository.
          return (T) new ResumePositionResolver(singletonCImpl.watchPositionRepositoryProvider.get(), singletonCImpl.watchProgressSyncRepositoryProvider.get(), singletonCImpl.currentProfileProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 49: // com.norteren.doevstream.core.supabase.WatchProgressSyncRepository
          return (T) new WatchProgressSyncRepository(singletonCImpl.provideSupabaseClientProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.syncQueueRepositoryProvider.get());

          case 50: // com.norteren.doevstream.feature.home.SeriesRepository
          // SeriesRepository, SettingsSyncCoordinator (52) and PlaybackSignals (54) take no
          // arguments; only the DoubleCheck wrapper makes them shared.
          return (T) new SeriesRepository();

          case 51: // com.norteren.doevstream.core.supabase.UserSettingsSyncRepository
          return (T) new UserSettingsSyncRepository(singletonCImpl.provideSupabaseClientProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.syncQueueRepositoryProvider.get(), singletonCImpl.appPreferencesProvider.get());

          case 52: // com.norteren.doevstream.core.supabase.SettingsSyncCoordinator
          return (T) new SettingsSyncCoordinator();

          case 53: // com.norteren.doevstream.core.supabase.CwExclusionRepository
          return (T) new CwExclusionRepository(singletonCImpl.provideSupabaseClientProvider.get());

          case 54: // com.norteren.doevstream.core.database.PlaybackSignals
          return (T) new PlaybackSignals();

          case 55: { // com.norteren.doevstream.feature.home.TraktSyncMarks
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            return (T) new TraktSyncMarks(context);
          }

          case 56: { // com.norteren.doevstream.feature.iptv.handoff.IptvHandoffRepository
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // Needs the application context plus the Supabase client and AuthRepository.
            return (T) new IptvHandoffRepository(context, singletonCImpl.provideSupabaseClientProvider.get(), singletonCImpl.authRepositoryProvider.get());
          }

          case 57: { // com.norteren.doevstream.feature.iptv.sync.IptvSyncRepository
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // Eight arguments. The vault, IPTV repository, ledger and live marks repository are
            // the same cached objects used by the IPTV screens, and the last argument wraps the
            // shared VpnStore.
            return (T) new IptvSyncRepository(context, singletonCImpl.provideSupabaseClientProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.iptvVaultProvider.get(), singletonCImpl.iptvRepositoryProvider.get(), singletonCImpl.syncLedgerProvider.get(), singletonCImpl.liveMarksRepositoryProvider.get(), singletonCImpl.setOfVaultSection());
          }

          case 58: { // com.norteren.doevstream.feature.livetv.marks.LiveMarksRepository
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            return (T) new LiveMarksRepository(context, singletonCImpl.appPreferencesProvider.get(), singletonCImpl.provideSupabaseClientProvider.get(), singletonCImpl.authRepositoryProvider.get());
          }

          case 59: { // com.norteren.doevstream.feature.vpn.VpnStore
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // Built by VpnModule rather than a constructor; the same store is later read by
            // handoff(), vaultSection() and VpnViewModel.
            return (T) VpnModule_StoreFactory.store(context);
          }

          case 60: // com.norteren.doevstream.core.supabase.AccountRepository
          return (T) new AccountRepository(singletonCImpl.provideSupabaseClientProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.syncQueueRepositoryProvider.get());

          case 61: { // com.norteren.doevstream.feature.settings.legal.LegalRepository
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // Receives the base OkHttpClient (case 19), the same one EpisodeDetailViewModel gets.
            return (T) new LegalRepository(context, singletonCImpl.provideOkHttpClientProvider.get());
          }

          case 62: { // com.norteren.doevstream.feature.livetv.catalog.LiveCatalogRepository
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            return (T) new LiveCatalogRepository(context);
          }

          case 63: { // com.norteren.doevstream.feature.home.LiveChannelPlayability
            StremioAddonService service = singletonCImpl.provideStremioServiceProvider.get();
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // The service is fetched before the context to match the constructor's order (service,
            // then context).
            return (T) new LiveChannelPlayability(service, context);
          }

          case 64: // com.norteren.doevstream.feature.livetv.youtube.YouTubeLiveRepository
          return (T) new YouTubeLiveRepository(singletonCImpl.provideSupabaseClientProvider.get());

          case 65: // com.norteren.doevstream.tv.ui.profile.ActiveProfileLanguage
          // Built from WatchProfileRepository and AppPreferences, both cached root singletons.
          return (T) new ActiveProfileLanguage(singletonCImpl.watchProfileRepositoryProvider.get(), singletonCImpl.appPreferencesProvider.get());

          case 66: // com.norteren.doevstream.core.trailer.TrailerExtractor
          // core.trailer class, id 66. Each of the three extractor cases builds a different class
          // with no arguments.
          return (T) new TrailerExtractor();

          case 67: // com.norteren.doevstream.core.database.repository.PreferredStreamSourceRepository
          return (T) new PreferredStreamSourceRepository(singletonCImpl.preferredStreamSourceDao(), singletonCImpl.currentProfileProvider.get());

          case 68: // com.norteren.doevstream.feature.detail.trailer.TrailerExtractor
          return (T) new com.norteren.doevstream.feature.detail.trailer.TrailerExtractor();

          case 69: // com.norteren.doevstream.core.supabase.TrailerFailureRepository
          return (T) new TrailerFailureRepository(singletonCImpl.provideSupabaseClientProvider.get());

          case 70: // com.norteren.doevstream.tv.trailer.TrailerExtractor
          // tv.trailer class, id 70, shared between TvBillboardTrailerViewModel and
          // TvDetailViewModel through trailerExtractorProvider3.
          return (T) new com.norteren.doevstream.tv.trailer.TrailerExtractor();

          case 71: // com.norteren.doevstream.tv.ui.cast.CastDetailCache
          // One CastDetailCache per root component, handed to every TvCastDetailViewModel.
          return (T) new CastDetailCache();

          case 72: // com.norteren.doevstream.core.supabase.DevicePairingRepository
          return (T) new DevicePairingRepository(singletonCImpl.provideSupabaseClientProvider.get());

          case 73: { // com.norteren.doevstream.feature.updater.UpdateStore
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            return (T) new UpdateStore(context);
          }

          case 74: { // com.norteren.doevstream.feature.updater.ApkUpdater
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            return (T) new ApkUpdater(context);
          }

          case 75: { // com.norteren.doevstream.feature.vpn.VpnController
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // Id 75, created through VpnModule with the application context. It is the only case
            // that initialize4 sets up.
            return (T) VpnModule_ControllerFactory.controller(context);
          }

          // Reached only for an id outside 0 to 75; the AssertionError carries the unexpected id.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
