/*
 * Loads targeting data and reports through one callback: a fresh download together with the
 * earlier cache, a local copy alone, or an error.
 */
package is.leap.android.core.data.repository;

import is.leap.android.core.data.model.h0.Targeting;

public interface SegmentationRepository {

    void fetchSegmentation(String baseUrl, SegmentationCallback callback);

    interface SegmentationCallback {
        void onLocalLoaded(Targeting targeting);

        void onLoaded(Targeting cachedTargeting, Targeting fetchedTargeting);

        void onError();
    }

}
