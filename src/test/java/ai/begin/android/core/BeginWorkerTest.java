package ai.begin.android.core;

import ai.begin.android.api.ResponseInterface;
import ai.begin.android.feature.instructions.location.LocationModel;
import ai.begin.android.utils.SharedPrefKeys;
import ai.begin.android.utils.SharedPrefUtils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.BeginServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BeginWorkerTest {
    /**
     * One instruction set, "set-7", version 4, with label lists for user and product. Among user
     * features, age (higher_order 1) comes before nickname (higher_order 2), products are sliced
     * by price, and product interactions map "viewed" to 3 and "liked" to 5.
     */
    static final String INSTRUCTIONS = "{\"instruction_id\": \"set-7\", \"version\": 4,"
            + " \"labels\": {\"user\": [\"premium\"], \"product\": [\"fake\"]},"
            + " \"instructions\": {"
            + "\"user\": [{\"f_id\": \"nickname\", \"instruct\": \"Length\", \"higher_order\": 2},"
            + " {\"f_id\": \"age\", \"instruct\": \"Slice\", \"higher_order\": 1, \"params\": {\"minv\": 0, \"maxv\": 100, \"num_slices\": 4}}],"
            + "\"product\": [{\"f_id\": \"price\", \"instruct\": \"Slice\", \"params\": {\"minv\": 0, \"maxv\": 10, \"num_slices\": 2}}],"
            + "\"interactions\": [{\"instruct\": \"Sequence\", \"_with_object\": \"product\","
            + " \"params\": {\"sequence_map\": {\"viewed\": \"3\", \"liked\": \"5\"}}}]}}";

    Context context;
    BeginServerStub server;
    BeginWorker worker;

    @Before
    public void start() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = BeginServerStub.start("app", JsonParser.parseString(INSTRUCTIONS).getAsJsonObject());
        SharedPrefUtils.setAppUrl(server.url(), context);
        // The constructor also stores the app id and key, as startKeepsAppIdAndKeyInPreferences
        // checks.
        worker = new BeginWorker("app", "key", context);
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    /** Records a user and two products with features, labels and interactions. */
    void record() {
        worker.registerUser("u1");
        worker.registerObject("product", "p1");
        worker.registerObject("product", "p2");
        // These values land in known slices: age 30 is slice 2 of 4 over 0 to 100, and prices 2
        // and 8.5 are slices 1 and 2 of 2 over 0 to 10.
        worker.updateUserNumericalField("age", 30);
        worker.updateUserTextField("nickname", "ada");
        worker.updateObjectNumericalField("product", "p1", "price", 2);
        worker.updateObjectNumericalField("product", "p2", "price", 8.5);
        worker.addLabel("user", "u1", "premium");
        // "vip" is not in the user label list of INSTRUCTIONS, so the posted labels keep only
        // "premium".
        worker.addLabel("user", "u1", "vip");
        worker.addLabel("product", "p2", "fake");
        worker.registerInteraction("product", "liked", "p1");
        worker.registerInteraction("product", "viewed", "p2");
    }

    JsonObject learn() throws InterruptedException {
        record();
        worker.learnFromData();
        return server.awaitEmbeddings(1, 10000);
    }

    /** Waits for the callback, which arrives on OkHttp's thread. */
    static class Reply implements ResponseInterface {
        /**
         * Whichever callback comes first counts this down; results and error are set before the
         * countdown, so they are visible once await returns.
         */
        final CountDownLatch done = new CountDownLatch(1);
        JsonElement results;
        Object error;

        @Override
        public void success(JsonElement results) {
            this.results = results;
            done.countDown();
        }

        @Override
        public void error(Object message) {
            error = message;
            done.countDown();
        }

        Reply await() throws InterruptedException {
            // Fails the test if no callback comes within 10 seconds.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void startKeepsAppIdAndKeyInPreferences() {
        assertEquals("app", SharedPrefUtils.getAppId(context));
        assertEquals("key", PreferenceManager.getDefaultSharedPreferences(context).getString(SharedPrefKeys.APP_SECRET_KEY, ""));
        // getInstance gives the worker constructed in start, and getContext gives the Context
        // passed to it.
        assertSame(worker, BeginWorker.getInstance());
        assertSame(context, worker.getContext());
    }

    @Test
    public void userFeaturesWaitForARegisteredUser() {
        worker.updateUserTextField("nickname", "ada");
        // The update made before registerUser is not recorded: logTest is empty, and the warning
        // is logged under the tag "Begin".
        assertEquals("", worker.logTest());
        assertTrue(ShadowLog.getLogsForTag("Begin").stream().anyMatch(l -> l.msg.equals("You need to register a user first")));

        worker.registerUser("u1");
        worker.updateUserBooleanField("subscribed", true);
        worker.updateUserDateField("birthday", "5", "3", "2020");
        worker.updateLocationField("home", new LocationModel(1.5, 2));
        // logTest writes one "name - value" line per feature. A date appears as day-month-year as
        // it was passed, and a location as latitude then longitude, both doubles, so 2 becomes
        // 2.0.
        String log = worker.logTest();
        assertTrue(log.contains("subscribed - true\n"));
        assertTrue(log.contains("birthday - 5-3-2020\n"));
        assertTrue(log.contains("home - 1.5 - 2.0\n"));
    }

    @Test
    public void objectFeaturesNeedARegisteredObject() {
        worker.registerObject("product", "p1");
        worker.updateObjectTextField("product", "p1", "title", "Cable");
        worker.updateObjectBooleamField("product", "p1", "in_stock", false);
        worker.updateObjectDateField("product", "p1", "released", "1", "9", "2015");
        worker.updateObjectNumericalField("product", "p2", "price", 3);
        worker.updateObjectNumericalField("shop", "s1", "price", 3.5);
        // Only the three p1 updates count; p2 was never registered and neither was the "shop"
        // type, so both of those updates are dropped.
        assertEquals(3, worker.logTest().split("\n").length);
        assertTrue(worker.logTest().contains("released - 1-9-2015\n"));
    }

    @Test
    public void logTestListsUserAndObjectFeatures() {
        worker.registerUser("u1");
        worker.registerObject("product", "p1");
        worker.updateUserNumericalField("age", 30);
        worker.updateObjectNumericalField("product", "p1", "price", 2.5);
        // User features are listed before object features, and numbers print as doubles, so 30
        // shows as 30.0.
        assertEquals("age - 30.0\nprice - 2.5\n", worker.logTest());
    }

    @Test
    public void learnFromDataPostsTheEmbeddings() throws Exception {
        JsonObject posted = learn();
        // version_number carries the instruction set's version, 4.
        assertEquals(4, posted.get("version_number").getAsInt());
        JsonObject embeddings = posted.getAsJsonObject("embeddings");
        JsonObject user = embeddings.getAsJsonObject("user").getAsJsonObject("u1");
        // Age slice 2 comes before nickname length 3 because age has the lower higher_order.
        assertEquals("[2,3]", user.get("embedding").toString());
        assertEquals("[\"premium\"]", user.get("labels").toString());
        JsonObject products = embeddings.getAsJsonObject("product");
        // Price 2, in 2 slices of width 5, is slice 1; price 8.5 is slice 2.
        assertEquals("[1]", products.getAsJsonObject("p1").get("embedding").toString());
        assertEquals("[2]", products.getAsJsonObject("p2").get("embedding").toString());
        assertEquals("[\"fake\"]", products.getAsJsonObject("p2").get("labels").toString());
        JsonObject interactions = embeddings.getAsJsonObject("interactions").getAsJsonObject("u1").getAsJsonObject("product");
        assertEquals("POSITIVE", interactions.getAsJsonObject("p1").get("label").getAsString());
        // "liked" maps to 5, which gives POSITIVE; "viewed" maps to 3.
        assertEquals(3, interactions.getAsJsonObject("p2").get("sentiment").getAsInt());
        assertEquals("set-7", SharedPrefUtils.getInstructionId(context));
    }

    @Test
    public void processFetchedDataPostsOnlyWhenAsked() throws Exception {
        learn();
        worker.updateUserNumericalField("age", 80);
        worker.processFetchedData(false);
        Thread.sleep(300);
        assertEquals(1, server.embeddingPosts());
        worker.processFetchedData(true);
        JsonObject user = server.awaitEmbeddings(2, 10000).getAsJsonObject("embeddings").getAsJsonObject("user");
        // Age 80 now falls in slice 4 (75 to 100), while nickname stays at 3.
        assertEquals("[4,3]", user.getAsJsonObject("u1").get("embedding").toString());
    }

    @Test
    public void pushedInstructionsAreComputedAndSubmitted() throws Exception {
        record();
        Map<String, String> data = new HashMap<>();
        // The message carries a JSON array in its "instructions" value, in the same form as one
        // section of the instruction set.
        data.put("instructions", "[{\"f_id\": \"nickname\", \"instruct\": \"Length\"},"
                + " {\"f_id\": \"age\", \"instruct\": \"Slice\", \"params\": {\"minv\": 0, \"maxv\": 100, \"num_slices\": 4}}]");
        worker.onMessageReceived(data);
        worker.submitUpdates();
        String body = server.awaitFeatures(10000);
        // The features body is keyed by f_id with double values; the body is passed as the
        // assertion message so a failure shows it.
        assertTrue(body, body.contains("\"nickname\":3.0") && body.contains("\"age\":2.0"));
    }

    @Test
    public void recommendPagesTheObjects() throws Exception {
        learn();
        Reply all = new Reply();
        // With no page or limit, both posted products come back in id order.
        worker.recommend("project", "u1", all);
        assertEquals("[\"p1\",\"p2\"]", all.await().results.toString());
        Reply second = new Reply();
        worker.recommend("project", "u1", 1, 2, second);
        assertEquals("[\"p2\"]", second.await().results.toString());
        Reply belowOne = new Reply();
        // Page 0 gives ["p1"], the same as page 1 would.
        worker.recommend("project", "u1", 1, 0, belowOne);
        assertEquals("[\"p1\"]", belowOne.await().results.toString());
    }

    @Test
    public void classifyGivesTheLabels() throws Exception {
        learn();
        Reply reply = new Reply();
        worker.classify("project", "p2", reply);
        // p2's posted labels come back as its classes.
        assertEquals("[\"fake\"]", reply.await().results.toString());
    }

    @Test
    public void fakeDetectGivesTheProbabilities() throws Exception {
        learn();
        Reply reply = new Reply();
        worker.fakeDetect("project", "p2", reply);
        assertEquals(1.0, reply.await().results.getAsJsonObject().get("fake_prob").getAsDouble(), 0);
    }

    @Test
    public void predictEngagementGivesTheSentiment() throws Exception {
        learn();
        Reply reply = new Reply();
        worker.predictEngagement("project", "p1", "u1", reply);
        // predictEngagement takes the object id before the user id; p1 was liked, which maps to 5.
        assertEquals(5, reply.await().results.getAsJsonObject().get("sentiment").getAsInt());
    }

    @Test
    public void inferenceLogsTheProbabilities() throws Exception {
        learn();
        worker.inference();
        // inference has no callback and only logs, so the test polls the log every 100 ms for up
        // to 10 seconds.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("Inference result").isEmpty(); i++) Thread.sleep(100);
        assertEquals("Fake prob: 0.5\nNot fake prob: 0.5", ShadowLog.getLogsForTag("Inference result").get(0).msg);
    }

    @Test
    public void failuresReachError() throws Exception {
        Reply refused = new Reply();
        // A reply with success false reaches error with the server's message, and success is not
        // called, so results stays null.
        worker.classify("project", "nothing", refused);
        assertEquals("Unknown object: nothing", refused.await().error);
        assertNull(refused.results);

        // The stand-in answers a path it doesn't serve with plain text.
        SharedPrefUtils.setAppUrl(server.url() + "elsewhere/", context);
        Reply notJson = new Reply();
        // A new worker is built after each URL change, so the request comes from a worker
        // constructed with that URL saved.
        new BeginWorker("app", "key", context).fakeDetect("project", "p1", notJson);
        // A reply that is not JSON ends in error with the call's own fixed message, not the reply
        // body.
        assertEquals("Fake Detect Failed", notJson.await().error);

        server.stop();
        SharedPrefUtils.setAppUrl(server.url(), context);
        Reply noServer = new Reply();
        new BeginWorker("app", "key", context).recommend("project", "u1", noServer);
        assertEquals("Recommend Failed", noServer.await().error);
    }
}
