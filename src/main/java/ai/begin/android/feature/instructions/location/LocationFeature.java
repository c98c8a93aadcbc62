package ai.begin.android.feature.instructions.location;

import ai.begin.android.feature.Feature;

/**
 * {@link Feature} which represents a location.
 * The super-class Feature is an identifier of the query key - e.g., for JSON data
 */
public class LocationFeature extends Feature{
    /**
     * May be null. LocationInstruction returns EMPTY_NUMBER in that case.
     */
    public LocationModel value;

    /**
     * featureID is the id of the key - the data feature of the incoming json
     * @param Id
     * @param value
     */
    public LocationFeature(String Id, LocationModel value) {
        super(Id, "Location");

        this.value = value;
    }
}
