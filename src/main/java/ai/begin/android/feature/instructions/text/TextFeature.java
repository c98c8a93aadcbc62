package ai.begin.android.feature.instructions.text;

import ai.begin.android.feature.Feature;

/**
 * {@link Feature} which represents a text string.
 * The super-class Feature is an identifier of the query key - e.g., for JSON data
 */
public class TextFeature extends Feature {
    public String value;

    public TextFeature(String Id, String value) {
        // The type label is always "String", whatever text the value holds.
        super(Id, "String");

        this.value = value;
    }
}
