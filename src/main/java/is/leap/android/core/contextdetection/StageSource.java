package is.leap.android.core.contextdetection;

import is.leap.android.core.data.model.Stage;

/**
 * Interface representing data sources for stage/page matching.
 * Provides access to flow data.
 */

public interface StageSource {

    void onSuccessStage();

    boolean isFlowActive();

    /**
     * Callers in PageManager skip a null result.
     */
    Stage getStageByUniqueId(String uniqueID);

    Stage getFirstStage();
}
