/*
 * Runs BeginProcessor directly on a map of features and a JSON instruction list, with no Android
 * host. It checks the order of the embedding entries and how a chain of steps feeds one result
 * into the next.
 */
package ai.begin.android.core;

import ai.begin.android.fcmobject.InstructionModel;
import ai.begin.android.feature.Feature;
import ai.begin.android.feature.instructions.EmbeddingModel;
import ai.begin.android.feature.instructions.location.LocationFeature;
import ai.begin.android.feature.instructions.location.LocationModel;
import ai.begin.android.feature.instructions.text.TextFeature;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class BeginProcessorTest {

    /**
     * Gson turns the JSON into InstructionModel objects, and each entry is read as a double. This
     * also works for int entries, because the int constructor of EmbeddingModel copies the value
     * into the double.
     */
    static double[] run(Map<String, Feature> features, String instructions) {
        ArrayList<EmbeddingModel> embedding = new BeginProcessor(features)
                .process(new Gson().fromJson(instructions, InstructionModel[].class));
        double[] values = new double[embedding.size()];
        for (int i = 0; i < values.length; i++) values[i] = embedding.get(i).getDoubleValue();
        return values;
    }

    @Test
    public void instructionsRunInHigherOrder() {
        Map<String, Feature> features = new HashMap<>();
        features.put("name", new TextFeature("name", "ada 42"));
        // "ada 42" has length 6 and two digits; Length, with higher_order 1, comes first even
        // though it is listed second.
        double[] embedding = run(features, "[{\"f_id\": \"name\", \"instruct\": \"CountDigits\", \"higher_order\": 2},"
                + " {\"f_id\": \"name\", \"instruct\": \"Length\", \"higher_order\": 1}]");
        assertEquals(6d, embedding[0], 0);
        assertEquals(2d, embedding[1], 0);
    }

    @Test
    public void aChainPassesItsTruncatedResultOn() {
        Map<String, Feature> features = new HashMap<>();
        features.put("home", new LocationFeature("home", new LocationModel(0, 0)));
        features.put("work", new LocationFeature("work", new LocationModel(0.0315, 0)));
        // About 3.5 km, passed on as 3, which the sequence map reads as "3.0".
        double[] embedding = run(features, "[{\"f_id\": \"home\", \"instruct\": \"\", \"_chains\": [["
                + "{\"instruct\": \"Sequence\", \"order\": 2, \"params\": {\"sequence_map\": {\"3.0\": \"7\"}}},"
                + "{\"instruct\": \"DistanceFromField\", \"order\": 1, \"params\": {\"field\": \"work\"}}]]}]");
        // DistanceFromField, with order 1, runs before Sequence, with order 2, whatever their
        // listed order, and the whole chain yields a single entry.
        assertEquals(1, embedding.length);
        assertEquals(7d, embedding[0], 0);
        // The processor leaves no "chainResponse" entry behind in the caller's feature map.
        assertFalse(features.containsKey("chainResponse"));
        // A chain of one step is embedded as its step's result.
        embedding = run(features, "[{\"f_id\": \"home\", \"instruct\": \"\", \"_chains\": [["
                + "{\"instruct\": \"DistanceFromField\", \"params\": {\"field\": \"work\"}}]]}]");
        assertEquals(1, embedding.length);
        // Unlike the result passed on in the two-step chain, this value keeps its fraction, so it
        // is checked to within 0.1 of 3.5.
        assertEquals(3.5, embedding[0], 0.1);
        assertFalse(features.containsKey("chainResponse"));
    }
}
