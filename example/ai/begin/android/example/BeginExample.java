package ai.begin.android.example;

import ai.begin.android.api.ResponseInterface;
import ai.begin.android.core.BeginWorker;
import ai.begin.android.feature.instructions.location.LocationModel;
import ai.begin.android.utils.SharedPrefUtils;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.BeginServerStub;

/**
 * The library as an app uses it, with Robolectric as the Android host and the server stand-in in
 * stubs/ as its server. Run it with: mvn -q test -Dtest=BeginExample
 */
@RunWith(RobolectricTestRunner.class)
public class BeginExample {

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to standard output, including the line that inference logs
        // under "Inference result".
        ShadowLog.stream = System.out;
        BeginServerStub server = BeginServerStub.start("example-app",
                JsonParser.parseReader(new FileReader("stubs/instructions.json")).getAsJsonObject());
        Context context = RuntimeEnvironment.getApplication();
        // The URL is stored before the worker is built, the same order the tests use when they
        // point a new worker at another URL.
        SharedPrefUtils.setAppUrl(server.url(), context);

        // Field updates are kept only for a user or object that is already registered, so the
        // registrations come first; the tests show that an update made before registerUser is
        // dropped.
        BeginWorker worker = new BeginWorker("example-app", "example-license", context);
        worker.registerUser("user-1");
        worker.registerObject("product", "p1");
        worker.registerObject("product", "p2");

        worker.updateUserNumericalField("age", 34);
        worker.updateUserDateField("birthday", "15", "6", "1990");
        worker.updateUserTextField("nickname", "ada");
        worker.updateUserBooleanField("subscribed", true);
        // LocationModel takes the latitude first and the longitude second.
        worker.updateLocationField("home", new LocationModel(52.37, 4.90));
        worker.updateLocationField("work", new LocationModel(52.09, 5.12));
        worker.updateUserTextField("country", "NL");

        worker.updateObjectTextField("product", "p1", "title", "Phone 15 Pro");
        worker.updateObjectNumericalField("product", "p1", "price", 79.5);
        // Dates go in as day, month and year strings; logTest shows this one as "1-9-2015".
        worker.updateObjectDateField("product", "p1", "released", "1", "9", "2015");
        worker.updateObjectBooleamField("product", "p1", "in_stock", true);
        worker.updateObjectTextField("product", "p2", "title", "Cable");
        worker.updateObjectNumericalField("product", "p2", "price", 5);
        worker.updateObjectBooleamField("product", "p2", "in_stock", false);

        worker.registerInteraction("product", "viewed", "p1");
        worker.registerInteraction("product", "liked", "p1");
        worker.registerInteraction("product", "viewed", "p2");
        worker.addLabel("user", "user-1", "premium");
        worker.addLabel("product", "p1", "bestseller");
        worker.addLabel("product", "p2", "fake");

        worker.learnFromData();
        System.out.println("Posted: " + server.awaitEmbeddings(1, 10000));

        // Each call waits for its callback before the next call starts, and these calls read
        // results computed from the posted embeddings, so they must follow learnFromData.
        call("recommend", cb -> worker.recommend("project-1", "user-1", cb));
        call("classify", cb -> worker.classify("project-1", "p1", cb));
        call("fakeDetect", cb -> worker.fakeDetect("project-1", "p2", cb));
        call("predictEngagement", cb -> worker.predictEngagement("project-1", "p1", "user-1", cb));

        Map<String, String> message = new HashMap<>();
        // For nickname "ada", Length gives 3; age 34, in 4 slices of 0 to 100 that are 25 wide,
        // falls in slice 2.
        message.put("instructions", "[{\"f_id\": \"nickname\", \"instruct\": \"Length\"}, {\"f_id\": \"age\", \"instruct\": \"Slice\", \"params\": {\"minv\": 0, \"maxv\": 100, \"num_slices\": 4}}]");
        worker.onMessageReceived(message);
        // Posts the features computed from the pushed instructions; awaitFeatures returns the
        // first such body, or null after 10 seconds.
        worker.submitUpdates();
        System.out.println("Submitted: " + server.awaitFeatures(10000));

        worker.inference();
        // inference gives no callback and logs its result later, so a fixed pause lets that log
        // line appear before the run ends.
        Thread.sleep(1000);

        System.out.println("Features:\n" + worker.logTest());
        server.stop();
    }

    interface Call {
        void start(ResponseInterface responseInterface);
    }

    /**
     * Starts a call and waits for its callback, which arrives on OkHttp's thread.
     */
    static void call(String name, Call call) throws InterruptedException {
        // A count of one, so either callback releases the wait.
        CountDownLatch done = new CountDownLatch(1);
        call.start(new ResponseInterface() {
            @Override
            public void success(JsonElement results) {
                System.out.println(name + ": " + results);
                done.countDown();
            }

            @Override
            public void error(Object message) {
                System.out.println(name + " failed: " + message);
                done.countDown();
            }
        });
        // The result of await is ignored, so if no callback comes within 10 seconds the run simply
        // moves on.
        done.await(10, TimeUnit.SECONDS);
    }
}
