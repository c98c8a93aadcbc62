/*
 * Stand-in for the library's server, which cannot be reached here. It serves the paths that
 * BeginAPI builds on 127.0.0.1, through OkHttp's MockWebServer (which, unlike the JDK's HttpServer,
 * takes the double slash of "//features/responses"), and answers from the instruction set that it
 * was started with and from what the library posts to it, in the {"success", "message", "result"}
 * envelope.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class BeginServerStub {
    final String appId;
    final JsonObject instructionSet;
    final MockWebServer server = new MockWebServer();
    /**
     * The posted embeddings: section ("user", "interactions", each object type) to id to entry.
     */
    final JsonObject embeddings = new JsonObject();
    int versionNumber;
    int embeddingPosts;
    final List<String> featureBodies = new ArrayList<>();

    BeginServerStub(String appId, JsonObject instructionSet) throws IOException {
        this.appId = appId;
        this.instructionSet = instructionSet;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /**
     * Starts on a free port with the instruction set that GET {appId}/fetch hands out.
     */
    public static BeginServerStub start(String appId, JsonObject instructionSet) throws IOException {
        return new BeginServerStub(appId, instructionSet);
    }

    /**
     * The base URL to save as the library's app URL.
     */
    public String url() {
        return server.url("/").toString();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /**
     * Waits until at least `posts` embedding posts have arrived, then gives the kept embeddings
     * and version_number.
     */
    public synchronized JsonObject awaitEmbeddings(int posts, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (embeddingPosts < posts && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        JsonObject kept = new JsonObject();
        kept.add("embeddings", embeddings.deepCopy());
        kept.addProperty("version_number", versionNumber);
        return kept;
    }

    public synchronized int embeddingPosts() {
        return embeddingPosts;
    }

    /**
     * Waits for the first features post and gives its body as it came, or null.
     */
    public synchronized String awaitFeatures(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (featureBodies.isEmpty() && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return featureBodies.isEmpty() ? null : featureBodies.get(0);
    }

    MockResponse handle(RecordedRequest request) {
        String[] target = request.getPath().split("\\?", 2);
        String[] path = target[0].substring(1).split("/", -1);
        String query = target.length > 1 ? target[1] : "";
        JsonObject reply;
        synchronized (this) {
            String caller = request.getHeader("AppID");
            if (!appId.equals(caller)) {
                reply = fail("Unknown AppID: " + caller);
            } else {
                reply = route(request.getMethod(), path, query, request.getBody().readUtf8());
            }
            notifyAll();
        }
        if (reply == null) return new MockResponse().setResponseCode(404).setBody("No such path");
        return new MockResponse().setBody(reply.toString());
    }

    /**
     * Null for a path that is not served.
     */
    JsonObject route(String method, String[] path, String query, String body) {
        boolean get = method.equals("GET");
        if (get && path.length == 2 && path[1].equals("fetch")) return fetch(path[0]);
        if (!get && path.length == 3 && path[0].isEmpty() && path[1].equals("features") && path[2].equals("responses")) {
            featureBodies.add(body);
            return ok(null);
        }
        if (path.length == 3 && path[0].equals("embeddings")) {
            if (!get && path[2].equals("embedding")) return postEmbedding(path[1], body);
            if (get && path[2].equals("inference")) return inference(path[1]);
        }
        if (!get) return null;
        if (path.length == 3 && path[1].equals("recommend")) return recommend(path[2], query);
        if (path.length == 4 && path[3].isEmpty() && path[1].equals("classify")) return classify(path[2]);
        if (path.length == 4 && path[3].isEmpty() && path[1].equals("detect_fake")) return detectFake(path[2]);
        if (path.length == 4 && path[1].equals("predict_engagement")) return predictEngagement(path[2], path[3]);
        return null;
    }

    JsonObject fetch(String id) {
        if (!id.equals(appId)) return fail("Unknown app id: " + id);
        JsonObject result = new JsonObject();
        JsonArray instructions = new JsonArray();
        instructions.add(instructionSet);
        result.add("instructions", instructions);
        return ok(result);
    }

    JsonObject postEmbedding(String instructionId, String body) {
        if (!instructionId.equals(instructionSet.get("instruction_id").getAsString())) {
            return fail("Unknown instruction id: " + instructionId);
        }
        JsonObject posted;
        try {
            posted = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("The body is not a JSON object");
        }
        // A later post replaces the entries of the same section and id and keeps the others.
        for (Map.Entry<String, JsonElement> section : posted.getAsJsonObject("embeddings").entrySet()) {
            if (!embeddings.has(section.getKey())) embeddings.add(section.getKey(), new JsonObject());
            for (Map.Entry<String, JsonElement> entry : section.getValue().getAsJsonObject().entrySet()) {
                embeddings.getAsJsonObject(section.getKey()).add(entry.getKey(), entry.getValue());
            }
        }
        versionNumber = posted.get("version_number").getAsInt();
        embeddingPosts++;
        return ok(null);
    }

    /**
     * The kept entries of every object: each section but "user" and "interactions".
     */
    List<Map.Entry<String, JsonElement>> objects() {
        List<Map.Entry<String, JsonElement>> objects = new ArrayList<>();
        for (Map.Entry<String, JsonElement> section : embeddings.entrySet()) {
            if (section.getKey().equals("user") || section.getKey().equals("interactions")) continue;
            objects.addAll(section.getValue().getAsJsonObject().entrySet());
        }
        return objects;
    }

    JsonArray labelsOf(String objectId) {
        for (Map.Entry<String, JsonElement> object : objects()) {
            if (object.getKey().equals(objectId)) return object.getValue().getAsJsonObject().getAsJsonArray("labels");
        }
        return null;
    }

    static boolean isFake(JsonArray labels) {
        for (JsonElement label : labels) {
            if (label.getAsString().equals("fake")) return true;
        }
        return false;
    }

    JsonObject recommend(String userId, String query) {
        if (!embeddings.has("user") || !embeddings.getAsJsonObject("user").has(userId)) {
            return fail("Unknown user: " + userId);
        }
        int limit = 0;
        int page = 0;
        for (String pair : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue[0].equals("limit")) limit = Integer.parseInt(nameValue[1]);
            if (nameValue[0].equals("page")) page = Integer.parseInt(nameValue[1]);
        }
        TreeSet<String> ids = new TreeSet<>();
        for (Map.Entry<String, JsonElement> object : objects()) ids.add(object.getKey());
        List<String> sorted = new ArrayList<>(ids);
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * limit; i >= 0 && i < Math.min(page * limit, sorted.size()); i++) {
            results.add(sorted.get(i));
        }
        return results(results);
    }

    JsonObject classify(String objectId) {
        JsonArray labels = labelsOf(objectId);
        if (labels == null) return fail("Unknown object: " + objectId);
        return results(labels);
    }

    JsonObject detectFake(String objectId) {
        JsonArray labels = labelsOf(objectId);
        if (labels == null) return fail("Unknown object: " + objectId);
        return results(probabilities(isFake(labels) ? 1 : 0));
    }

    JsonObject predictEngagement(String userId, String objectId) {
        JsonObject interactions = embeddings.getAsJsonObject("interactions");
        if (interactions != null && interactions.has(userId)) {
            for (Map.Entry<String, JsonElement> type : interactions.getAsJsonObject(userId).entrySet()) {
                JsonObject entry = type.getValue().getAsJsonObject().getAsJsonObject(objectId);
                if (entry != null) return results(entry);
            }
        }
        return fail("No interactions of user " + userId + " with object " + objectId);
    }

    JsonObject inference(String id) {
        if (!id.equals(appId)) return fail("Unknown app id: " + id);
        List<Map.Entry<String, JsonElement>> objects = objects();
        if (objects.isEmpty()) return fail("No embeddings posted");
        int fake = 0;
        for (Map.Entry<String, JsonElement> object : objects) {
            if (isFake(object.getValue().getAsJsonObject().getAsJsonArray("labels"))) fake++;
        }
        return results(probabilities((double) fake / objects.size()));
    }

    static JsonObject probabilities(double fake) {
        JsonObject probabilities = new JsonObject();
        probabilities.addProperty("fake_prob", fake);
        probabilities.addProperty("not_fake_prob", 1 - fake);
        return probabilities;
    }

    static JsonObject results(JsonElement results) {
        JsonObject result = new JsonObject();
        result.add("results", results);
        return ok(result);
    }

    static JsonObject ok(JsonElement result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("message", "");
        if (result != null) reply.add("result", result);
        return reply;
    }

    static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("message", message);
        return reply;
    }
}
