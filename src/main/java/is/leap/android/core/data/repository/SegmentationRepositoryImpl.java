/*
 * Fetches segmentation targeting and compares the downloaded copy with the local one. The local
 * file is read before the download starts. A successful download parses both copies and passes
 * them to onLoaded, while a failed download falls back to the local file through onLocalLoaded.
 */
package is.leap.android.core.data.repository;

import is.leap.android.core.data.model.h0.Targeting;
import is.leap.android.core.networking.BaseRequest;
import is.leap.android.core.networking.Priority;
import is.leap.android.core.networking.http.Http;
import is.leap.android.core.util.FileUtils;

import org.json.JSONException;

public class SegmentationRepositoryImpl extends BaseRequest implements SegmentationRepository {

    private final FileRepository fileRepository;

    public SegmentationRepositoryImpl(FileRepository fileRepository) {
        this.fileRepository = fileRepository;
    }

    /**
     * An empty base url gives "/segmentation.json", the local file name. For example, "abc" gives
     * "abc/segmentation.json" as the download path.
     */
    private String segmentationPath(String baseUrl) {
        return baseUrl + "/segmentation.json";
    }

    @Override
    public void fetchSegmentation(final String baseUrl, SegmentationCallback callback) {

        // The cached content is read before the download begins, so onLoaded receives what was
        // stored at that moment.
        final String targetingPath = segmentationPath("");
        String fileContentDetail = fileRepository.getFileContentDetail(FileUtils.getWhatfixResourceFolder(), targetingPath);

        fileRepository.download(FileUtils.getWhatfixResourceFolder(), targetingPath, segmentationPath(baseUrl), new FileRepository.ResponseListener() {
            @Override
            public void onSuccess(Http.Response response) {
                // A JSON error in either the cached or the fetched content reports onError instead
                // of onLoaded.
                try {
                    Targeting cachedTargeting = Targeting.fromJson(fileContentDetail);
                    Targeting fetchedTargeting = Targeting.fromJson(response.asJSONObject());
                    callback.onLoaded(cachedTargeting, fetchedTargeting);
                } catch (JSONException e) {
                    callback.onError();
                }
            }

            @Override
            public void onFailure() {
                // On failure the local file is read again and used only if it exists and parses;
                // any other case reports onError.
                String segContent = FileUtils.convertFileToStr(FileUtils.getWhatfixResourceFolder(), targetingPath);
                if (segContent != null) {
                    try {
                        Targeting targeting = Targeting.fromJson(segContent);
                        callback.onLocalLoaded(targeting);
                        // The return keeps onError from also firing after a successful local load.
                        return;
                    } catch (JSONException e) {
                    }
                }
                callback.onError();
            }
        }, Priority.LOW, true);
    }
}
