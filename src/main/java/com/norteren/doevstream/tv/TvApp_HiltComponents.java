/*
 * Declares the Hilt component hierarchy of the TV app as eight abstract classes, one per scope:
 * singleton, activity-retained, activity, view-model, service, fragment, view and
 * view-with-fragment. Each class lists the injector and entry-point interfaces its scope must
 * satisfy, so code holding a component can cast it to any of them. Nested Builder interfaces let a
 * parent scope create its child. Adding an injected Android class or an entry-point interface
 * means listing it on the class for its scope.
 */
package com.norteren.doevstream.tv;

import com.norteren.doevstream.feature.home.BootReceiver_GeneratedInjector;
import com.norteren.doevstream.feature.iptv.IptvExtension;
import com.norteren.doevstream.feature.iptv.data.IptvWarmup;
import com.norteren.doevstream.feature.iptv.work.IptvRefreshWorker;
import com.norteren.doevstream.feature.player.PlayerActivity_GeneratedInjector;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The component hierarchy of the app. {@link DaggerTvApp_HiltComponents_SingletonC} implements each
 * level; the interfaces are the entry points the Hilt base classes and the app's own lookups cast
 * the components to.
 */
public final class TvApp_HiltComponents {
  /**
   * The private constructor means the class only groups the nested types and is never
   * instantiated.
   */
  private TvApp_HiltComponents() {
  }

  /**
   * The app-wide scope injects TvApp and BootReceiver. The Access interfaces of IptvRefreshWorker,
   * IptvWarmup and IptvExtension let those classes look up app-scope objects. It also hands out
   * builders for activity-retained and service components.
   */
  public abstract static class SingletonC implements TvApp_GeneratedInjector,
      BootReceiver_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      IptvRefreshWorker.Access,
      IptvWarmup.Access,
      IptvExtension.Access,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * This scope sits between the singleton and the activities. It builds activity components and
   * exposes the retained lifecycle through an entry point.
   */
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    /**
     * Each nested Builder is what the parent scope's entry point returns to create this component.
     */
    public interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Injects TvMainActivity and PlayerActivity. It also supplies the view-model factory entry
   * points and builds the fragment and view components beneath it.
   */
  public abstract static class ActivityC implements TvMainActivity_GeneratedInjector,
      PlayerActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    public interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * HiltViewModelFactory reaches the view-model providers of this scope through
   * ViewModelFactoriesEntryPoint.
   */
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    public interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * No service injector is listed here, only the scope itself.
   */
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    public interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Supplies fragment view-model factories and builds view-with-fragment components for views
   * created inside fragments.
   */
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    public interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * The scope for views attached to an activity, with no injectors listed.
   */
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    public interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * The scope for views created inside a fragment; it is built through the fragment component's
   * entry point.
   */
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    public interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}
