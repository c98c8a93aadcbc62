/*
 * Sends the SDK's HTTP calls through one OkHttp client, building each request with getRequest or
 * postRequest, which add JSON headers plus the app id and license key given to the constructor.
 * Each public call logs its start, takes a path from APIConstants and enqueues the request, so
 * results arrive later on an OkHttp worker thread instead of being returned. Read calls parse the
 * body into a ResponseModel via handleResponse and report to a ResponseInterface: success gets the
 * result, or its "results" member for all but fetchInstructions, and error gets the server
 * message, or an empty or fixed string when the call or parse fails. The two posting calls only
 * log the outcome.
 */
package ai.begin.android.api;

import ai.begin.android.api.responses.ResponseModel;
import ai.begin.android.core.BeginWorker;
import ai.begin.android.utils.BLog;
import ai.begin.android.utils.SharedPrefUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class BeginAPI {
    /**
     * One client serves every call from this instance, so its connection pool and dispatcher are
     * reused across requests.
     */
    public final OkHttpClient client = new OkHttpClient();
    /**
     * Media type for the bodies built in postRequest; its charset makes the JSON string encode as
     * UTF-8.
     */
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Sent as the AppID and LicenseKey headers on every request built here.
     */
    String appId;
    String licenseKey;


    /**
     * Endpoints are appended straight to this, so they must not repeat the host. An app URL saved
     * in the settings replaces the default.
     */
    private final String baseURL = SharedPrefUtils.getAppUrl(BeginWorker.getInstance().getContext(), "https://sdk.begin.ai/");

    /**
     * The baseURL initializer runs before this body and reads the saved app URL through
     * BeginWorker's context; because the field is final, a later change to that setting does not
     * affect an existing instance.
     */
    public BeginAPI(String appId, String licenseKey) {
        this.appId = appId;
        this.licenseKey = licenseKey;
    }

    public Request getRequest(String endPoint) {
        BLog.d("getRequest", baseURL + endPoint);
        return new Request.Builder()
                .url(baseURL + endPoint)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("AppID", appId)
                .addHeader("LicenseKey", licenseKey)
                .build();
    }

    /**
     * Same URL and headers as getRequest, but as a POST carrying requestJson unchanged as the
     * body.
     */
    public Request postRequest(String endPoint, String requestJson) {
        RequestBody body = RequestBody.create(JSON, requestJson);
        BLog.d("postRequest", baseURL + endPoint + "\n" + requestJson);
        return new Request.Builder()
                .url(baseURL + endPoint)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("AppID", appId)
                .addHeader("LicenseKey", licenseKey)
                .post(body)
                .build();
    }

    /**
     * Gson turns the map into a flat JSON object, for example {"clicks":3.0}; the outcome is only
     * logged, so callers get no success or failure signal.
     */
    public void submitFeatures(Map<String, Double> features) {
        BLog.i("Begin", "Making Send Features Request");

        Request request = postRequest(APIConstants.FEATURES, new Gson().toJson(features));
        // enqueue returns at once, so this catch sees only errors raised while queuing; network
        // failures arrive in onFailure instead.
        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    BLog.i("Begin", "Send Features Failed");
                    e.printStackTrace();
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) {
                    try {
                        BLog.i("Begin", "Send Features Success");
                        // string() reads and closes the body, so it can be consumed only once;
                        // here it is read just for logging.
                        BLog.d("Begin", response.toString() + "\n" + response.body().string());

                    } catch (IOException e) {
                        BLog.i("Begin", "Send Features Failed");
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike the other read calls, success receives the whole result element rather than its
     * "results" member; transport and parse failures pass an empty string to error.
     */
    public void fetchInstructions(ResponseInterface responseInterface) {
        BLog.i("Begin", "Making Fetch instructions Request");
        Request request = getRequest(APIConstants.getFetchInstructionsUrl());
        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    BLog.i("Begin", "Fetch instructions Failed");
                    responseInterface.error("");
                    e.printStackTrace();
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) {
                    // handleResponse consumes the body, so the logging below can use only the
                    // status code and the response's summary string.
                    ResponseModel responseModel = handleResponse(response);
                    // Body could not be parsed
                    if (responseModel == null) {
                        responseInterface.error("");
                        return;
                    }
                    // The branch follows the parsed body's success flag, not response.code(), so
                    // an HTTP error whose body still parses is decided by that flag.
                    if (responseModel.isSuccess()) {
                        BLog.i("Begin", "Fetch instructions Success");
                        BLog.d("Begin", responseModel.getResult() + "");
                        responseInterface.success(responseModel.getResult());
                    } else {
                        responseInterface.error(responseModel.getMessage());
                        BLog.i("Begin", "Fetch instructions Failed");
                        BLog.d("Begin", responseModel.getMessage() + " - " + response.code() + "/n" + response.toString());
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The path puts userId before objectId although the arguments list objectId first; see
     * getPredictEngagementUrl.
     */
    public void predictEngagement(String projectId, String objectId, String userId, ResponseInterface responseInterface) {
        BLog.i("Begin", "Making Predict Engagement Request");
        Request request = getRequest(APIConstants.getPredictEngagementUrl(projectId, objectId, userId));
        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    BLog.i("Begin", "Predict Engagement Failed");
                    responseInterface.error("");
                    e.printStackTrace();
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) {
                    ResponseModel responseModel = handleResponse(response);
                    // Body could not be parsed
                    if (responseModel == null) {
                        responseInterface.error("");
                        return;
                    }
                    if (responseModel.isSuccess()) {
                        BLog.i("Begin", "Predict Engagement  Success");
                        BLog.d("Begin", responseModel.getResult() + "");
                        // success receives null when the result object has no "results" member,
                        // since JsonObject.get returns null for a missing key.
                        responseInterface.success(responseModel.getResult().getAsJsonObject().get("results"));
                    } else {
                        responseInterface.error(responseModel.getMessage());
                        BLog.i("Begin", "Predict Engagement Failed");
                        BLog.d("Begin", responseModel.getMessage() + " - " + response.code() + "/n" + response.toString());
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * limit and page go into the query string as given, for example limit 20 and page 1 give
     * "?limit=20&page=1"; both failure paths report the fixed text "Recommend Failed".
     */
    public void recommend(String projectId, String userId, int limit, int page, ResponseInterface responseInterface) {
        BLog.i("Begin", "Making Recommend Request");
        Request request = getRequest(APIConstants.getRecommendUrl(projectId, userId, limit, page));
        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    BLog.i("Begin", "Recommend Failed");
                    responseInterface.error("Recommend Failed");
                    e.printStackTrace();
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) {
                    ResponseModel responseModel = handleResponse(response);
                    // Body could not be parsed
                    if (responseModel == null) {
                        responseInterface.error("Recommend Failed");
                        return;
                    }
                    if (responseModel.isSuccess()) {
                        BLog.i("Begin", "Recommend Success");
                        BLog.d("Begin", responseModel.getResult() + "");
                        responseInterface.success(responseModel.getResult().getAsJsonObject().get("results"));
                    } else {
                        responseInterface.error(responseModel.getMessage());
                        BLog.i("Begin", "Recommend Failed");
                        BLog.d("Begin", responseModel.getMessage() + " - " + response.code() + "/n" + response.toString());
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as recommend, against projectId/classify/targetId/ with its trailing slash,
     * reporting "Classify Failed" on transport or parse failure.
     */
    public void classify(String projectId, String targetId, ResponseInterface responseInterface) {
        BLog.i("Begin", "Making Classify Request");
        Request request = getRequest(APIConstants.getClassifyUrl(projectId, targetId));
        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    BLog.i("Begin", "Classify Failed");
                    responseInterface.error("Classify Failed");
                    e.printStackTrace();
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) {
                    ResponseModel responseModel = handleResponse(response);
                    // Body could not be parsed
                    if (responseModel == null) {
                        responseInterface.error("Classify Failed");
                        return;
                    }
                    if (responseModel.isSuccess()) {
                        BLog.i("Begin", "Classify Success");
                        BLog.d("Begin", responseModel.getResult() + "");
                        responseInterface.success(responseModel.getResult().getAsJsonObject().get("results"));
                    } else {
                        responseInterface.error(responseModel.getMessage());
                        BLog.i("Begin", "Classify Failed");
                        BLog.d("Begin", responseModel.getMessage() + " - " + response.code() + "/n" + response.toString());
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow again for projectId/detect_fake/targetId/; the "results" element is handed over as
     * raw JSON for the caller to read.
     */
    public void fakeDetect(String projectId, String targetId, ResponseInterface responseInterface) {
        BLog.i("Begin", "Making Fake Detect Request");
        Request request = getRequest(APIConstants.getFakeDetectUrl(projectId, targetId));
        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    BLog.i("Begin", "Fake Detect Failed");
                    responseInterface.error("Fake Detect Failed");
                    e.printStackTrace();
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) {
                    ResponseModel responseModel = handleResponse(response);
                    // Body could not be parsed
                    if (responseModel == null) {
                        responseInterface.error("Fake Detect Failed");
                        return;
                    }
                    if (responseModel.isSuccess()) {
                        BLog.i("Begin", "Fake Detect Success");
                        BLog.d("Begin", responseModel.getResult() + "");
                        responseInterface.success(responseModel.getResult().getAsJsonObject().get("results"));
                    } else {
                        responseInterface.error(responseModel.getMessage());
                        BLog.i("Begin", "Fake Detect Failed");
                        BLog.d("Begin", responseModel.getMessage() + " - " + response.code() + "/n" + response.toString());
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes no arguments because the path embeds the app id stored in shared preferences, read
     * when this is called.
     */
    public void inference(ResponseInterface responseInterface) {
        BLog.i("Begin", "Making Inference Request");
        Request request = getRequest(APIConstants.getInferenceUrl());
        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    BLog.i("Begin", "Inference Failed");
                    responseInterface.error("Inference Failed");
                    e.printStackTrace();
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) {
                    ResponseModel responseModel = handleResponse(response);
                    // Body could not be parsed
                    if (responseModel == null) {
                        responseInterface.error("Inference Failed");
                        return;
                    }
                    if (responseModel.isSuccess()) {
                        BLog.i("Begin", "Inference Success");
                        BLog.d("Begin", responseModel.getResult() + "");
                        responseInterface.success(responseModel.getResult().getAsJsonObject().get("results"));
                    } else {
                        responseInterface.error(responseModel.getMessage());
                        BLog.i("Begin", "Inference Failed");
                        BLog.d("Begin", responseModel.getMessage() + " - " + response.code() + "/n" + response.toString());
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the embedding under the stored instruction id; failures are only logged, never
     * reported to a caller, and exceptions while queuing are dropped.
     */
    public void postInstructionsEmbedding(JSONObject embeddingJson) {

        BLog.i("Begin", "Making Send Embedding Request");

        Request request = postRequest(APIConstants.getEmbeddingUrl(), embeddingJson.toString());
        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    BLog.i("Begin", "Sending Embedding failed");
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) {
                    try {
                        BLog.i("Begin", "Sending Embedding success");
                        BLog.d("Begin", response.body().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception ignore) {
        }
    }

    /**
     * Returns null when the body cannot be read or does not parse into a ResponseModel, and Gson
     * also yields null for an empty body; every caller checks for null before use.
     */
    ResponseModel handleResponse(Response response) {
        try {
            return new Gson().fromJson(response.body().string(), ResponseModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
