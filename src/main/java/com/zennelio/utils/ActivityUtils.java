package com.zennelio.utils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Utility class which handles common Activity logic.
 */
public class ActivityUtils {

    /**
     * The {@code fragment} is added to the container view with ID {@code frameId}. The operation is
     * performed by the {@code fragmentManager}.
     */
    public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                             @NonNull Fragment fragment, int frameId) {
        // commitAllowingStateLoss does not throw after onSaveInstanceState. The change may be lost
        // if the activity is later restored from saved state.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        transaction.commitAllowingStateLoss();
    }
    public static void rePlaceFragmentOfActivity(@NonNull FragmentManager fragmentManager,
                                                 @NonNull Fragment fragment, int frameId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes every fragment currently in frameId before adding this one.
        transaction.replace(frameId, fragment);
        transaction.commitAllowingStateLoss();
    }
}
