/*
 * Computes, for a location feature, the great-circle distance in kilometres to the location held
 * in another feature, which is looked up in the features map given to the constructor under the
 * field named in params. Only the "DistanceFromField" instruction computes a distance; any other
 * instruction gives 0. A null feature gives ERR_NUMBER, and so does any exception, such as a wrong
 * feature type or a missing other field. A null location gives EMPTY_NUMBER.
 */
package ai.begin.android.feature.instructions.location;

import ai.begin.android.fcmobject.Params;
import ai.begin.android.feature.Feature;
import ai.begin.android.feature.instructions.Instruction;

import java.util.Map;

/**
 * Model class for providing instructions for location values
 */
public class LocationInstruction extends Instruction {
    String instruction;
    Map<String, Feature> features;
    Params params;

    @Override
    public Double execute(Feature feature) {
        try {
            if (feature == null) return ERR_NUMBER;
            if (((LocationFeature) feature).value == null) return EMPTY_NUMBER;

            if (instruction.equals("DistanceFromField")) {
                double lat1 = ((LocationFeature) feature).value.getLatitude();
                double lon1 = ((LocationFeature) feature).value.getLongitude();
                // The other field is read from the map at execute time, so the map must hold it by
                // then.
                double lat2 = ((LocationFeature) features.get(params.getField())).value.getLatitude();
                double lon2 = ((LocationFeature) features.get(params.getField())).value.getLongitude();
                return calculationByDistance(lat1, lon1, lat2, lon2);
            } else {
                return 0d;
            }
        } catch (Exception e) {
            return ERR_NUMBER;
        }
    }


    public LocationInstruction(String instruction, Params params, Map<String, Feature> features) {

        this.instruction = instruction;
        this.params = params;
        this.features = features;
    }

    /**
     * Haversine formula: from lat 0, lon 0 to lat 0, lon 1 the angle c is about 0.017453 radians,
     * so the result is about 6373 × 0.017453 ≈ 111.2 km.
     */
    double calculationByDistance(double initialLat, double initialLong,
                                 double finalLat, double finalLong) {

        int R = 6373; // radius of earth in km
        double dLat = toRadians((finalLat - initialLat));
        double dLon = toRadians((finalLong - initialLong));

        initialLat = toRadians(initialLat);
        finalLat = toRadians(finalLat);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(initialLat) * Math.cos(finalLat);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return R * c;
    }

    public double toRadians(double deg) {
        return (deg * (Math.PI / 180));
    }
}
