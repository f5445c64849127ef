/*
 * Wraps a Retrofit file service built for one base URL; downloadAndSaveFile streams a response
 * body to a local path and reports the outcome through two callbacks. The returned Subscription
 * can be unsubscribed to stop delivery of those callbacks.
 */
package org.garrivel.android.tvlab.framework.retrofit;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Downloads files relative to a base URL and saves them locally.
 */
public class RetrofitFileDataSource {

    private final RetrofitFileService service;

    public RetrofitFileDataSource(String baseUrl) {
        service = new RetrofitServiceBuilder<>(RetrofitFileService.class, baseUrl).build();
    }

    /**
     * Saves the file at fileUrl to destinationPath, replacing an older file, on a worker thread;
     * the callbacks run on the main thread.
     */
    public Subscription downloadAndSaveFile(String fileUrl, String destinationPath,
                                            Action0 onSuccess, Action1<Throwable> onError) {
        return service.downloadFile(fileUrl)
                .flatMap(responseBody -> {
                    // Both streams are closed on leaving the block, also when a read or write
                    // fails; the failure is passed on as an Observable error, so onError runs
                    // instead of onSuccess.
                    try (InputStream in = responseBody.byteStream();
                         OutputStream out = new FileOutputStream(destinationPath, false)) {
                        // Copies in 8 KB chunks, writing only the count read each time, so the
                        // whole body is never held in memory.
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    } catch (Exception e) {
                        return Observable.error(e);
                    }
                    return Observable.just(destinationPath);
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> onSuccess.call(), onError);
    }
}
