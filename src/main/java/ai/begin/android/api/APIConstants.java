/*
 * Builds the relative endpoint paths that BeginAPI appends to its base URL. Some are fixed
 * strings, some embed the app or instruction id read from shared preferences through BeginWorker's
 * context at call time, and the rest are assembled from caller arguments.
 */
package ai.begin.android.api;

import ai.begin.android.core.BeginWorker;
import ai.begin.android.utils.SharedPrefUtils;

class APIConstants {
    public static String GETTOKEN = "/auth";
    public static String FEATURES = "/features/responses";

    /**
     * The stored app id is read on every call, so a changed id takes effect on the next request.
     */
    public static String getFetchInstructionsUrl() {
        String APP_ID = SharedPrefUtils.getAppId(BeginWorker.getInstance().getContext());
        return APP_ID + "/fetch";
    }

    public static String getEmbeddingUrl() {
        String INSTRUCTION_ID = SharedPrefUtils.getInstructionId(BeginWorker.getInstance().getContext());
        return "embeddings/" + INSTRUCTION_ID + "/embedding";
    }

    public static String getInferenceUrl() {
        String APP_ID = SharedPrefUtils.getAppId(BeginWorker.getInstance().getContext());
        return "embeddings/" + APP_ID + "/inference";
    }

    public static String getPredictEngagementUrl(String projectId, String objectId, String userId) {
        return projectId + "/predict_engagement/" + userId + "/" + objectId;
    }

    /**
     * For example projectId "p1", userId "u1", limit 10 and page 2 give
     * "p1/recommend/u1?limit=10&page=2".
     */
    public static String getRecommendUrl(String projectId, String userId, int limit, int page) {
        return projectId + "/recommend/" + userId + "?limit=" + limit + "&page=" + page;
    }

    public static String getClassifyUrl(String projectId, String id) {
        return projectId + "/classify/" + id + "/";
    }

    public static String getFakeDetectUrl(String projectId, String id) {
        return projectId + "/detect_fake/" + id + "/";
    }
}
