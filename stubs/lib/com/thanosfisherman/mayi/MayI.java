/*
 * Stand-in for the MayI runtime-permission library (com.thanosfisherman.mayi), which no registry
 * serves. Only what the app calls: MayI.Companion.withActivity(activity).withPermissions(...)
 * .onRationale(..).onResult(..).onErrorListener(..).check(). It asks through the Activity
 * (checkSelfPermission, then ActivityCompat.requestPermissions by way of the activity's result
 * registry) and reports each permission granted or denied to the callbacks.
 */
package com.thanosfisherman.mayi;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class MayI {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public MayI withActivity(Activity activity) {
            return new MayI(activity);
        }
    }

    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final Activity activity;
    private String[] permissions = new String[0];
    private Function2<PermissionBean[], PermissionToken, Unit> rationaleListener;
    private Function1<PermissionBean[], Unit> resultListener;
    private Function1<Exception, Unit> errorListener;

    private MayI(Activity activity) {
        this.activity = activity;
    }

    public MayI withPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public MayI onRationale(Function2<PermissionBean[], PermissionToken, Unit> listener) {
        this.rationaleListener = listener;
        return this;
    }

    public MayI onResult(Function1<PermissionBean[], Unit> listener) {
        this.resultListener = listener;
        return this;
    }

    public MayI onErrorListener(Function1<Exception, Unit> listener) {
        this.errorListener = listener;
        return this;
    }

    /**
     * All granted: the result callback gets them at once. Otherwise, when the system would show a
     * rationale for one of the missing permissions and a rationale callback is set, that callback
     * decides (through the token) whether to ask; else the missing ones are asked for.
     */
    public void check() {
        try {
            List<String> missing = new ArrayList<>();
            boolean needsRationale = false;
            for (String permission : permissions) {
                if (!isGranted(permission)) {
                    missing.add(permission);
                    needsRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                }
            }
            if (missing.isEmpty()) {
                report(false);
            } else if (needsRationale && rationaleListener != null) {
                rationaleListener.invoke(beans(false), () -> request(missing));
            } else {
                request(missing);
            }
        } catch (Exception e) {
            onError(e);
        }
    }

    private void request(List<String> missing) {
        try {
            if (!(activity instanceof ComponentActivity)) {
                throw new IllegalStateException("MayI needs a ComponentActivity to receive the result");
            }
            @SuppressWarnings("unchecked")
            final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
            launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(
                    "MayI#" + NEXT_KEY.getAndIncrement(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    granted -> {
                        launcher[0].unregister();
                        report(true);
                    });
            launcher[0].launch(missing.toArray(new String[0]));
        } catch (Exception e) {
            onError(e);
        }
    }

    private void report(boolean asked) {
        if (resultListener != null) {
            resultListener.invoke(beans(asked));
        }
    }

    /** A denied permission counts as permanently denied once asked with no rationale left to show. */
    private PermissionBean[] beans(boolean asked) {
        PermissionBean[] beans = new PermissionBean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = isGranted(permissions[i]);
            boolean permanentlyDenied = asked && !granted
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            beans[i] = new PermissionBean(permissions[i], granted, permanentlyDenied);
        }
        return beans;
    }

    private boolean isGranted(String permission) {
        return ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void onError(Exception e) {
        if (errorListener != null) {
            errorListener.invoke(e);
        }
    }
}
