/*
 * Creates the TV guide data source on each get by fetching a Context from its provider and handing
 * it to AppModule.tvGuideDataSource. Caching is done by the DoubleCheck wrapper that
 * DaggerAppComponent puts around this factory, not by the factory itself. A null return is
 * rejected with a NullPointerException carrying the shown message.
 */
package org.garrivel.android.tvlab.app.dependencies;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.garrivel.android.tvlab.data.source.TvGuideDataContract;

public final class AppModule_TvGuideDataSourceFactory implements Factory<TvGuideDataContract> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_TvGuideDataSourceFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public TvGuideDataContract get() {
    return tvGuideDataSource(module, contextProvider.get());
  }

  public static AppModule_TvGuideDataSourceFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_TvGuideDataSourceFactory(module, contextProvider);
  }

  public static TvGuideDataContract tvGuideDataSource(AppModule instance, Context context) {
    return Preconditions.checkNotNull(instance.tvGuideDataSource(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
