/*
 * Builds the TvGuideContext by resolving a Context from the given provider and passing it to
 * AppModule.navigationContext. Because get resolves the context first, the context provider must
 * be usable before this factory is asked for a value. A null return from the module throws a
 * NullPointerException with the shown message, so callers never receive null.
 */
package org.garrivel.android.tvlab.app.dependencies;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;

public final class AppModule_NavigationContextFactory implements Factory<TvGuideContext> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_NavigationContextFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public TvGuideContext get() {
    return navigationContext(module, contextProvider.get());
  }

  public static AppModule_NavigationContextFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_NavigationContextFactory(module, contextProvider);
  }

  public static TvGuideContext navigationContext(AppModule instance, Context context) {
    return Preconditions.checkNotNull(instance.navigationContext(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
