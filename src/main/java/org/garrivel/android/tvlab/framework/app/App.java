package org.garrivel.android.tvlab.framework.app;

import android.app.Application;

import com.orhanobut.hawk.Hawk;

import org.garrivel.android.tvlab.app.dependencies.AppComponent;
import org.garrivel.android.tvlab.app.dependencies.AppModule;
import org.garrivel.android.tvlab.app.dependencies.DaggerAppComponent;

/**
 * Application: initialises Hawk storage (used by the data source and the presenters) and keeps
 * the dependency component that everything reaches through {@link #getComponent()}.
 */
public class App extends Application {

    private static AppComponent component;

    public static AppComponent getComponent() {
        return component;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Hawk.init(this).build();
        component = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    }
}
