/*
 * Dagger module providing the app-wide singletons: the application context, one Gson instance, the
 * TV guide data source and the guide context, the last two both built from the same provided
 * context.
 */
package org.garrivel.android.tvlab.app.dependencies;

import android.content.Context;

import com.google.gson.Gson;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import org.garrivel.android.tvlab.app.data.source.local.kingmod.KingmodDataSource;
import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;

/**
 * Application-wide bindings; the TV guide data source of this build is the Kingmod one.
 */
@Module
public class AppModule {

    private final Context context;

    public AppModule(Context context) {
        // Keeps the application context rather than the one passed in, so a singleton holding it
        // does not hold an activity.
        this.context = context.getApplicationContext();
    }

    @Provides
    @Singleton
    Context context() {
        return context;
    }

    @Provides
    @Singleton
    Gson gson() {
        return new Gson();
    }

    @Provides
    @Singleton
    TvGuideDataContract tvGuideDataSource(Context context) {
        return new KingmodDataSource(context);
    }

    @Provides
    @Singleton
    TvGuideContext navigationContext(Context context) {
        return new TvGuideContext(context);
    }
}
