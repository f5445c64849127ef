package org.garrivel.android.tvlab;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.orhanobut.hawk.Hawk;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.greenrobot.eventbus.EventBus;

import provider.ProviderServer;
import rx.plugins.RxJavaHooks;

/** Test helpers: the provider's stand-in behind the code's hosts, and waiting for callbacks. */
public final class ProviderTestSupport {

    public static final String USER = "demo";
    public static final String PASSWORD = "demo123";

    private static ProviderServer provider;

    private static int testGeneration;

    /**
     * Starts the provider's stand-in once and sends the code's HTTP requests to it. Each test also
     * gets a new default event bus, and the Rx work of earlier tests is dropped: screens they left
     * started would still listen on the old bus, and their timers would save their state into
     * this test's storage.
     */
    public static synchronized void startProvider() throws Exception {
        // EventBus.getDefault() builds a new bus when this private field is null. Clearing it
        // gives each test a bus that earlier screens never registered on.
        Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
        defaultBus.setAccessible(true);
        defaultBus.set(null, null);
        // Every action scheduled while this hook is installed captures this test's number. Once
        // the next test raises the counter, those actions do nothing when they run. The method is
        // synchronized so the increment and the hook change together.
        int generation = ++testGeneration;
        RxJavaHooks.setOnScheduleAction(action -> () -> {
            if (generation == testGeneration) {
                action.call();
            }
        });
        if (provider == null) {
            provider = ProviderServer.start(0, Paths.get("stubs/provider/data"));
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(provider.port()));
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        // This is wall-clock time, because background threads do the network work. The 10 ms sleep
        // gives them time, and idle() runs the callbacks they post to the main looper.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Logs in through the data source and, on success, keeps the credentials as the login screen
     * does; returns the error, or null on success.
     */
    public static Throwable login(TvGuideDataContract dataSource, String user, String password) {
        AtomicReference<Throwable> result = new AtomicReference<>();
        dataSource.login(user, password, () -> {
            Hawk.put("login", user);
            Hawk.put("password", password);
            // One reference carries both outcomes. Success is marked by a Throwable whose message
            // is "ok".
            result.set(new Throwable("ok"));
        }, result::set);
        await(() -> result.get() != null);
        return "ok".equals(result.get().getMessage()) ? null : result.get();
    }

    /** Runs an asynchronous data source call and returns what it hands to its success callback. */
    public static <T> T call(AsyncCall<T> asyncCall) {
        AtomicReference<Object> result = new AtomicReference<>();
        // Both callbacks write the same reference. A success value of null is never seen, and the
        // call times out after 10 s.
        asyncCall.run(result::set, result::set);
        await(() -> result.get() != null);
        if (result.get() instanceof Throwable) {
            throw new AssertionError((Throwable) result.get());
        }
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    /**
     * Adapts the data source's two-callback methods so call() can wait on them.
     */
    public interface AsyncCall<T> {
        void run(rx.functions.Action1<T> onSuccess, rx.functions.Action1<Throwable> onError);
    }
}
