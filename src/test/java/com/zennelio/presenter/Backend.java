package com.zennelio.presenter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.LoginContract;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.Https;
import standin.ShopBackend;

/**
 * Test help for presenters that call the shop's backend: starts the backend stand-in with its
 * shipped data, and makes views that record what the presenter calls on them.
 */
final class Backend {

    private Backend() {
    }

    static void start() {
        Context context = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
        ShopBackend.register();
        Https.start();
    }

    /** Signs in through LoginPresenter, as the login screen does, until the view gets that call. */
    static void login(SharedPrefsUtils prefs, String user, String password, String until) {
        View<LoginContract.View> view = new View<>(LoginContract.View.class);
        LoginPresenter presenter = new LoginPresenter(prefs, new EncryptData(), RuntimeEnvironment.getApplication());
        presenter.setView(view.view);
        presenter.startLogin(user, password);
        view.await(until);
    }

    /** A view of the given contract that records each call; getContext() answers the context. */
    static final class View<T> {
        final T view;
        final List<String> calls = new CopyOnWriteArrayList<>();
        private final Map<String, Object[]> args = new ConcurrentHashMap<>();

        View(Class<T> contract, Context context) {
            view = contract.cast(Proxy.newProxyInstance(contract.getClassLoader(), new Class<?>[] {contract},
                    (proxy, method, a) -> {
                        if (method.getName().equals("getContext")) {
                            return context;
                        }
                        calls.add(method.getName());
                        args.put(method.getName(), a == null ? new Object[0] : a);
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }));
        }

        View(Class<T> contract) {
            this(contract, RuntimeEnvironment.getApplication());
        }

        /** The arguments of the last call of that name. */
        Object[] args(String name) {
            return args.get(name);
        }

        /** Runs the main looper, where the replies arrive, until the view got that call. */
        void await(String name) {
            await(() -> calls.contains(name));
        }

        /** Runs the main looper until the calls so far make that true. */
        void await(BooleanSupplier done) {
            long end = System.currentTimeMillis() + 15000;
            while (!done.getAsBoolean()) {
                if (System.currentTimeMillis() > end) {
                    fail("not so after " + calls);
                }
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }
}
