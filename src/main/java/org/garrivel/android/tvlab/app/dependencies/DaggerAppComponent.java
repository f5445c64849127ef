/*
 * Implements AppComponent by wiring one provider per exposed type from a single AppModule. Each
 * provider is wrapped in DoubleCheck, so the module method runs at most once and every later call
 * returns the same instance. Callers get the component through builder(), set the module with
 * appModule(...) and call build(). The accessor methods then only read the cached providers.
 */
package org.garrivel.android.tvlab.app.dependencies;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;

public final class DaggerAppComponent implements AppComponent {
  private Provider<Context> contextProvider;

  private Provider<Gson> gsonProvider;

  private Provider<TvGuideDataContract> tvGuideDataSourceProvider;

  private Provider<TvGuideContext> navigationContextProvider;

  private DaggerAppComponent(AppModule appModuleParam) {
    initialize(appModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModuleParam) {
    // The context provider is created first because the data source and guide context factories
    // take it as an input; reordering these lines would hand them a null provider.
    this.contextProvider = DoubleCheck.provider(AppModule_ContextFactory.create(appModuleParam));
    this.gsonProvider = DoubleCheck.provider(AppModule_GsonFactory.create(appModuleParam));
    this.tvGuideDataSourceProvider = DoubleCheck.provider(AppModule_TvGuideDataSourceFactory.create(appModuleParam, contextProvider));
    this.navigationContextProvider = DoubleCheck.provider(AppModule_NavigationContextFactory.create(appModuleParam, contextProvider));

  }

  @Override
  public Context getContext() {
    return contextProvider.get();
  }

  @Override
  public Gson getGson() {
    return gsonProvider.get();
  }

  @Override
  public TvGuideDataContract getTvGuideDataSource() {
    return tvGuideDataSourceProvider.get();
  }

  @Override
  public TvGuideContext getTvGuideContext() {
    return navigationContextProvider.get();
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * build throws IllegalStateException when appModule was never set, and appModule itself
     * rejects null with a NullPointerException.
     */
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new DaggerAppComponent(appModule);
    }
  }
}
