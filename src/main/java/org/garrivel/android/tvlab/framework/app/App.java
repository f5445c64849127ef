package org.garrivel.android.tvlab.framework.app;

import android.app.Application;
import android.content.res.Configuration;

import com.orhanobut.hawk.Hawk;

import java.util.Locale;

import org.garrivel.android.tvlab.app.dependencies.AppComponent;
import org.garrivel.android.tvlab.app.dependencies.AppModule;
import org.garrivel.android.tvlab.app.dependencies.DaggerAppComponent;

/**
 * Application: initialises Hawk storage (used by the data source and the presenters), re-applies
 * the saved interface language and keeps the dependency component that everything reaches through
 * {@link #getComponent()}.
 */
public class App extends Application {

    /**
     * Null until onCreate has run; getComponent returns null before then.
     */
    private static AppComponent component;

    public static AppComponent getComponent() {
        return component;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before any Hawk.get, including the language read below and whatever the
        // component builds later.
        Hawk.init(this).build();
        // Re-apply the interface language chosen in the settings.
        String language = Hawk.get("language", null);
        if (language != null) {
            // Replaces the process-wide default locale, then pushes it into this Application's
            // resources so strings resolve in the saved language.
            Locale.setDefault(new Locale(language));
            Configuration configuration = getResources().getConfiguration();
            configuration.setLocale(Locale.getDefault());
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
        // Built last, so anything the component creates finds Hawk initialised and the locale
        // already set.
        component = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    }
}
