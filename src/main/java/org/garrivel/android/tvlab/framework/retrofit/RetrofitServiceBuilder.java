package org.garrivel.android.tvlab.framework.retrofit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds a Retrofit service of the given type for a base URL (ending with '/'); its methods may
 * return RxJava Observables and Gson-mapped bodies.
 */
public class RetrofitServiceBuilder<S> {

    private final Class<S> serviceClass;
    private final String baseUrl;

    public RetrofitServiceBuilder(Class<S> serviceClass, String baseUrl) {
        this.serviceClass = serviceClass;
        this.baseUrl = baseUrl;
    }

    public S build() {
        // Retrofit rejects a base URL whose path does not end in '/' with
        // IllegalArgumentException.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClient())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(serviceClass);
    }
}
