package ai.begin.android.feature.instructions.numerical;

import ai.begin.android.feature.Feature;

/**
 * {@link Feature} which represents numerical values, e.g., integers or floating points
 * The super-class Feature is an identifier of the query key - e.g., for JSON data
 */
public class NumericalFeature extends Feature {

    public double value;

    public NumericalFeature(String Id,
                            double value) {
        // The type label is "Integer" even though the value holds any double.
        super(Id, "Integer");

        this.value = value;

    }

}
