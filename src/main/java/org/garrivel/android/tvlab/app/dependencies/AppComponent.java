/*
 * Declares the application-wide singleton object graph built from AppModule, exposing the Android
 * context, the Gson instance, the TV guide data source and the shared TV guide context to callers.
 */
package org.garrivel.android.tvlab.app.dependencies;

import android.content.Context;

import com.google.gson.Gson;

import dagger.Component;

import javax.inject.Singleton;

import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;

@Singleton
@Component(modules = {AppModule.class})
public interface AppComponent {
    Context getContext();
    Gson getGson();
    TvGuideDataContract getTvGuideDataSource();
    TvGuideContext getTvGuideContext();
}
