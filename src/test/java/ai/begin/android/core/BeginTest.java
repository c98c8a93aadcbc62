/*
 * Fills a Begin directly with a user, a product feature, labels and interactions with four
 * products, then calls processInstructions. It checks the "user", object and "interactions"
 * sections of embeddingObject, including how labels are filtered and how actions map to
 * sentiments.
 */
package ai.begin.android.core;

import ai.begin.android.feature.instructions.numerical.NumericalFeature;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BeginTest {

    @Test
    public void processInstructionsBuildsEachSection() throws Exception {
        // The worker is built first because BeginWorker sets TinyDB's Context, which the library's
        // storage relies on; the instance itself is not needed.
        new BeginWorker("app", "key", RuntimeEnvironment.getApplication());
        Begin begin = new Begin("app", "key");
        begin.setUserId("u1");
        begin.updateUserFeatures(new NumericalFeature("age", 30));
        begin.updateObjectFeatures("product", "p1", new NumericalFeature("price", 8));
        begin.addLabel("user", "u1", "premium");
        begin.addLabel("user", "u1", "vip");
        begin.addLabel("user", "u2", "premium");
        begin.addLabel("product", "p1", "fake");
        begin.updateInteractions("product", "p1", "liked");
        begin.updateInteractions("product", "p2", "shared");
        begin.updateInteractions("product", "p3", "viewed");
        begin.updateInteractions("product", "p4", "unknown");

        // Only "user" has a list of allowed labels, and that list holds "premium" alone.
        Map<String, ArrayList<String>> labels = new HashMap<>();
        labels.put("user", new ArrayList<>(Arrays.asList("premium")));
        begin.processInstructions(JsonParser.parseString("{"
                + "\"user\": [{\"f_id\": \"age\", \"instruct\": \"Slice\", \"params\": {\"minv\": 0, \"maxv\": 100, \"num_slices\": 4}}],"
                + "\"product\": [{\"f_id\": \"price\", \"instruct\": \"Slice\", \"params\": {\"minv\": 0, \"maxv\": 10, \"num_slices\": 2}}],"
                + "\"interactions\": [{\"instruct\": \"Sequence\", \"_with_object\": \"product\","
                + " \"params\": {\"sequence_map\": {\"viewed\": \"3\", \"shared\": \"4\", \"liked\": \"5\"}}}]}").getAsJsonObject(),
                labels, 2, false);

        JSONObject user = begin.embeddingObject.getJSONObject("user").getJSONObject("u1");
        assertEquals("[\"premium\"]", user.getJSONArray("labels").toString());
        // Age 30 in 4 slices of 0 to 100 falls in slice 2 (25 to 50); "vip" is missing from the
        // labels because the list does not include it.
        assertEquals("[2]", user.getJSONArray("embedding").toString());
        // "product" has no label list, so its labels are dropped.
        JSONObject product = begin.embeddingObject.getJSONObject("product").getJSONObject("p1");
        assertEquals("[]", product.getJSONArray("labels").toString());
        // Price 8 in 2 slices of 0 to 10 falls in slice 2 (5 to 10).
        assertEquals("[2]", product.getJSONArray("embedding").toString());

        JSONObject interactions = begin.embeddingObject.getJSONObject("interactions").getJSONObject("u1").getJSONObject("product");
        // Interactions sit under the user id, then the object type, then the object id; each
        // action maps through sequence_map to a sentiment.
        assertEquals("{\"sentiment\":5,\"label\":\"POSITIVE\",\"sent_bin\":2}", interactions.getJSONObject("p1").toString());
        assertEquals("{\"sentiment\":4,\"label\":\"NEUTRAL\",\"sent_bin\":1}", interactions.getJSONObject("p2").toString());
        assertEquals("{\"sentiment\":3,\"label\":\"NEGATIVE\",\"sent_bin\":1}", interactions.getJSONObject("p3").toString());
        // "unknown" has no sequence_map entry, so its sentiment is -1. Across these four cases, 5
        // gives POSITIVE with sent_bin 2, 4 gives NEUTRAL, and 3 or below gives NEGATIVE, all
        // three with sent_bin 1.
        assertEquals("{\"sentiment\":-1,\"label\":\"NEGATIVE\",\"sent_bin\":1}", interactions.getJSONObject("p4").toString());
    }
}
